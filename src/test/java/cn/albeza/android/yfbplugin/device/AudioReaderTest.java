package cn.albeza.android.yfbplugin.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import cn.albeza.android.yfbplugin.callback.Recorder;
import standin.CardSetting;

/** The audio-jack readers (BBPOS "bbpos_cjs" and I21 "itron_I21_DEVICE") against their stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AudioReaderTest {

    /**
     * 19 digits; the masked form keeps the first six and last four, so 19 - 6 - 4 = 9 stars, as in
     * "621700*********0123".
     */
    private static final String PAN = "6217001234567890123";
    /**
     * 19 + 1 + 17 = 37 characters; the readers report it with '=' turned into D and an F appended,
     * giving 38 hex digits.
     */
    private static final String TRACK2 = PAN + "=28101010000012345";
    /** Chip data: PAN (5A), track 2 equivalent (57), card sequence number 01 (5F34), cryptogram (9F26). */
    private static final String ICC = "5A0A6217001234567890123F" + "5710" + "6217001234567890123D281010100000"
            + "5F340101" + "9F26081122334455667788";

    /**
     * setup() takes the activity through create, start and resume, so the connect dialog and
     * warnings have a window to attach to.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Stays 0 and card stays null when nothing is reported, which the error tests check.
     */
    private int code;
    private HashMap<String, String> card;

    private final Recorder callback = new Recorder();

    /**
     * The error tests pass an empty track2 and expect a timeout warning; an empty icc gives a card
     * without chip data.
     */
    private static void chooseCard(String track2, String serial, String icc) {
        Properties p = new Properties();
        p.setProperty("pan", PAN);
        p.setProperty("expiry", "2810");
        p.setProperty("track2", track2);
        p.setProperty("track3", "");
        p.setProperty("holder", "LI SI");
        p.setProperty("serial", serial);
        p.setProperty("icc", icc);
        CardSetting.use(p);
    }

    /** Connects the reader as the swipe screen does and runs the main looper until it has answered. */
    @SuppressWarnings("unchecked")
    private void swipe(String device) throws InterruptedException {
        DeviceControl.getInstance().connectDevice(device, "正在连接设备", activity, callback);
        // Each reader has its own manager, so the start call must match the device string just
        // connected.
        if (device.equals("bbpos_cjs")) {
            BbposDeviceManager.getInstance().startSwipe(activity);
        } else {
            SwiperManager.getInstance().startSwipe(activity);
        }
        // Wait is capped at 30 s and stops at the first result or the first alert dialog, so error
        // tests end as soon as the warning shows.
        long end = System.currentTimeMillis() + 30000;
        while (callback.results.isEmpty() && ShadowAlertDialog.getLatestAlertDialog() == null
                && System.currentTimeMillis() < end) {
            // The main looper only runs when idled here; idling delivers posted handler messages
            // and callbacks, and the sleep gives the reader threads time to work.
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // One more idle after the loop, so messages posted along with the result are handled
        // before the asserts.
        ShadowLooper.idleMainLooper();
        // Drains the queue and keeps the last result; if none came, code and card keep their
        // defaults.
        for (Object[] reported; (reported = callback.results.poll()) != null; ) {
            code = (Integer) reported[0];
            card = (HashMap<String, String>) reported[1];
        }
    }

    /** The warning that the message handler shows, or null. */
    private static String warning() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // getMessage gives a CharSequence, so String.valueOf makes it comparable with a String.
        return d == null ? null : String.valueOf(Shadows.shadowOf(d).getMessage());
    }

    @After
    public void tearDown() {
        BbposDeviceManager.getInstance().release();
        SwiperManager.getInstance().stop();
        CardSetting.use(null);
    }

    @Test
    public void bbposSwipeDeliversTheCardOn994() throws Exception {
        // A KSN shorter than 16 characters is taken whole as the device number.
        chooseCard(TRACK2, "88001205", "");
        swipe("bbpos_cjs");
        assertEquals(994, code);
        assertEquals("621700*********0123", card.get("cardNo"));
        assertEquals("6217001234567890123D28101010000012345F", card.get("trackMsg"));
        assertEquals("2810", card.get("expiryDate"));
        assertEquals("88001205", card.get("divNo"));
        assertEquals("bbpos_cjs", card.get("deviceName"));
        // The connect dialog must be gone once the card has been delivered.
        assertNull(DeviceControl.getInstance().dialog);
        assertNull(warning());
    }

    @Test
    public void bbposChipCardTakesTheEmvPath() throws Exception {
        // A 20-character KSN: divNo keeps its first 16 characters and drops the trailing FFFF.
        chooseCard(TRACK2, "8800120500000101FFFF", ICC);
        swipe("bbpos_cjs");
        assertEquals(994, code);
        assertEquals("621700*********0123", card.get("cardNo"));
        assertEquals(ICC, card.get("BBData"));
        // The 5F34 value 01 comes back padded to three digits as "001".
        assertEquals("001", card.get("seq"));
        assertEquals("8800120500000101", card.get("divNo"));
    }

    @Test
    public void bbposErrorReachesTheMessageHandler() throws Exception {
        // With no track the swipe ends in a warning, so only the warning text is checked and card
        // must stay null.
        chooseCard("", "8800120500000101", "");
        swipe("bbpos_cjs");
        assertEquals("刷卡或插卡已超时", warning());
        assertNull(card);
    }

    @Test
    public void i21SwipeDeliversTheCardOn226() throws Exception {
        chooseCard(TRACK2, "8800120500000101", "");
        swipe("itron_I21_DEVICE");
        assertEquals(226, code);
        assertEquals("621700*********0123", card.get("cardNo"));
        assertEquals("6217001234567890123D28101010000012345F", card.get("trackMsg"));
        assertEquals("8800120500000101", card.get("divNo"));
        assertEquals("itron_I21_DEVICE", card.get("deviceName"));
        // A card without chip data carries no seq key at all, not an empty one.
        assertFalse(card.containsKey("seq"));
    }

    @Test
    public void i21ChipCardCarriesItsSequenceAndIcData() throws Exception {
        chooseCard(TRACK2, "8800120500000101", ICC);
        swipe("itron_I21_DEVICE");
        assertEquals(226, code);
        assertEquals("001", card.get("seq"));
        // icMsg may come in lower case, hence toUpperCase before comparing with ICC.
        assertEquals(ICC, card.get("icMsg").toUpperCase());
    }

    @Test
    public void i21ErrorReachesTheMessageHandler() throws Exception {
        chooseCard("", "8800120500000101", "");
        swipe("itron_I21_DEVICE");
        assertEquals("操作超时", warning());
        assertNull(card);
    }

    @Test
    public void bbposSerialShorterThan16IsADeviceNumberError() throws Exception {
        // The same 8-character KSN that the swipe path accepts whole is refused when the device
        // number is asked for on its own.
        chooseCard(TRACK2, "88001205", "");
        DeviceControl.getInstance().connectDevice("bbpos_cjs", "正在连接设备", activity, callback);
        BbposDeviceManager.getInstance().startGetKsn(activity, null);
        Thread.sleep(2500); // the delayed start asks for the KSN
        ShadowLooper.idleMainLooper();
        assertEquals("获取设备编号错误", warning());
        // This failure reaches only the warning dialog, never the callback.
        assertNull(callback.results.poll());
    }

    @Test
    public void autoConfigSavesTheReaderSettings() throws Exception {
        File settings = new File(Environment.getExternalStorageDirectory(),
                "Android/data/com.bbpos.emvswipe.ui/settings.txt");
        for (String found : new String[] {"default", "custom"}) {
            Properties p = new Properties();
            p.setProperty("autoConfig", found);
            CardSetting.use(p);
            // Deleting first makes sure the file read below was written by this run.
            settings.delete();
            BbposDeviceManager.getInstance().startAutoConfig(activity);
            Thread.sleep(2500); // the delayed start runs the auto-config
            ShadowLooper.idleMainLooper();
            // The mode is the assert message, so a failure names which one broke.
            assertEquals(found, "model=robolectric", new String(Files.readAllBytes(settings.toPath())));
        }
    }
}

package cn.albeza.android.yfbplugin.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;

import cn.albeza.android.yfbplugin.callback.Recorder;

import com.cylalix.bluetooth.util.BlueToothConfig;
import com.cylalix.bluetooth.util.BlueToothUtil;
import com.cylalix.bluetoothsdk.ReaderSocketShadow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;
import java.util.Properties;

import standin.CardSetting;
import standin.DayYuReader;
import standin.KeyCipher;
import standin.ReaderOutput;

/** The YPOS_10 reader driven as BluetoothKSNAct drives it, with the stand-in reader on the socket. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ReaderSocketShadow.class)
public class DayYuDeviceTest {

    /**
     * Address passed to open.
     */
    private static final String MAC = "00:11:22:33:44:55";
    /**
     * 32 hex = 16 bytes; the swipe test recomputes the PIN block under this key.
     */
    private static final String PIN_KEY = "0123456789ABCDEFFEDCBA9876543210";
    /** PIN, MAC and track keys, each 16 bytes and a 4-byte check value, as the work-key reply gives them. */
    private static final String WORK_KEYS = PIN_KEY + "00000000" + "1111111122222222333333334444444400000000"
            + "55555555666666667777777788888888" + "00000000";

    private final Recorder screen = new Recorder();
    /**
     * A field, so tests can add or remove entries, as the chip tests do.
     */
    private final Properties card = new Properties();
    private DayYuDevice device;
    private DayYuReader reader;

    @Before
    public void setUp() {
        card.setProperty("pan", "6225880123456789");
        card.setProperty("expiry", "2811");
        card.setProperty("track2", "6225880123456789=28112010000009876");
        card.setProperty("track3", "");
        card.setProperty("pin", "4321");
        card.setProperty("serial", "5500990000001234");
        CardSetting.use(card);
        // a fresh process: Robolectric gives each test a new adapter
        BlueToothConfig.mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Clearing the singleton makes getInstance build a device bound to this test's adapter.
        DayYuDevice.instance = null;
        device = DayYuDevice.getInstance();
        device.init("DAY_YU_DEVICE", RuntimeEnvironment.getApplication(), null, null, screen);
    }

    @After
    public void tearDown() throws Exception {
        device.close();
        // Waits up to 10000 on a still clock for the connection flag to drop, so the next test
        // starts unlinked.
        ReaderSocketShadow.runClock(() -> !BlueToothUtil.ACL_BT_CONN_STATE, 10000, 0);
        // reader is null when a test failed before opening.
        if (reader != null) {
            reader.shutdown();
        }
        ReaderSocketShadow.settle();
        CardSetting.use(null);
        ShadowLooper.idleMainLooper();
    }

    /** The next result, which must have the code; speed 0 keeps the reader stack's clock still. */
    private Object next(int code, int speed) throws Exception {
        // The message names the code when no result came in time.
        assertTrue("no answer " + code, ReaderSocketShadow.runClock(() -> !screen.results.isEmpty(), 20000, speed));
        Object[] result = screen.results.poll();
        // The result value is the message, so an unexpected error text shows.
        assertEquals(result[1] + "", code, result[0]);
        return result[1];
    }

    /** Calls the device off the test thread, so that a reply that never comes fails the wait instead of hanging. */
    private static void inBackground(Runnable call) {
        new Thread(call).start();
    }

    private void open(int type) throws Exception {
        // open waits on the socket, so it runs off the test thread.
        inBackground(() -> device.open(type, MAC, screen));
        assertEquals("success", next(1248, 0));
        reader = new DayYuReader(ReaderSocketShadow.last.getOutputStreamSink(),
                ReaderSocketShadow.last.getInputStreamFeeder());
        reader.start();
    }

    @Test
    public void opensTheChosenReaderAndGivesItsSerial() throws Exception {
        open(DayYuDevice.TYPE_SELECTED);
        inBackground(() -> device.execute(1, "0", null, null, 0, 0, 0, screen));
        assertEquals("5500990000001234", next(1249, 0));
    }

    @Test
    public void defaultOpenLoadsWorkKeysAndASwipeGivesTheCardWithPinAndMac() throws Exception {
        open(DayYuDevice.TYPE_DEFAULT);
        // The shortened key string must be refused with 1254; the full one is then acknowledged on
        // 1251 with an empty value.
        inBackground(() -> device.execute(5, "5500990000001234", null, WORK_KEYS.substring(8), 0, 0, 0, screen));
        next(1254, 0);
        inBackground(() -> device.execute(5, "5500990000001234", null, WORK_KEYS, 0, 0, 0, screen));
        assertEquals("", next(1251, 0));

        inBackground(() -> device.execute(3, "1.50", null, "1.50", 0, 1, 1, screen));
        @SuppressWarnings("unchecked")
        Map<String, String> map = (Map<String, String>) next(1250, 0);
        assertEquals("6225880123456789", map.get("Return_CardNo"));
        // '=' comes back as lower-case d; 16 + 1 + 17 = 34 characters, with no F appended.
        assertEquals("6225880123456789d28112010000009876", map.get("Return_PSAMTrackTwo"));
        assertEquals("2811", map.get("expiryDate"));
        assertEquals("5500990000001234", map.get("Return_PSAMNo"));
        assertEquals("No", map.get("isICcard"));
        // Only the form is checked: 16 lower-case hex digits.
        assertTrue(map.get("abstractK"), map.get("abstractK").matches("[0-9a-f]{16}"));
        // the card's PIN in a format 0 block under the PIN key loaded above
        assertEquals(ReaderOutput.hex(KeyCipher.encrypt(ReaderOutput.bytes(PIN_KEY), KeyCipher.pinBlock("4321", "6225880123456789"))),
                map.get("Return_PSAMPIN").toUpperCase());
    }

    private void openWithAChipCardAndWorkKeys() throws Exception {
        // Set before open; 5F34 01 01 yields the sequence "001" checked below.
        card.setProperty("icc", "9F2608A1B2C3D4E5F60718" + "5F340101");
        open(DayYuDevice.TYPE_SELECTED);
        inBackground(() -> device.execute(5, "5500990000001234", null, WORK_KEYS, 0, 0, 0, screen));
        next(1251, 0);
    }

    @Test
    public void aChipCardGivesItsChipDataAndSequenceNumber() throws Exception {
        openWithAChipCardAndWorkKeys();
        inBackground(() -> device.execute(3, "1.50", null, "1.50", 0, 1, 1, screen));
        @SuppressWarnings("unchecked")
        Map<String, String> map = (Map<String, String>) next(1250, 0);
        assertEquals("Yes", map.get("isICcard"));
        assertEquals("6225880123456789", map.get("Return_CardNo"));
        // The chip data comes back as lower-case hex.
        assertEquals("9f2608a1b2c3d4e5f607185f340101", map.get("Parameter_icMsg"));
        assertEquals("001", map.get("Parameter_seq"));
        assertTrue(String.valueOf(map.get("time")), String.valueOf(map.get("time")).matches("\\d{14}"));
    }

    @Test
    public void aPinEntryThatTimesOutIsOnlyAnError() throws Exception {
        openWithAChipCardAndWorkKeys();
        reader.setPinTimedOut(true);
        inBackground(() -> device.execute(3, "1.50", null, "1.50", 0, 1, 1, screen));
        assertEquals("用户输入超时", next(1254, 0));
        // runClock returns false when nothing arrives within 2000, so no card follows the error.
        assertFalse("card given too", ReaderSocketShadow.runClock(() -> !screen.results.isEmpty(), 2000, 0));

        // Without icc the card has no chip data, and the same timeout must end the swipe path too.
        card.remove("icc");
        inBackground(() -> device.execute(3, "1.50", null, "1.50", 0, 1, 1, screen));
        assertEquals("用户输入超时", next(1254, 0));
        assertFalse("card given too", ReaderSocketShadow.runClock(() -> !screen.results.isEmpty(), 2000, 0));
    }

    @Test
    public void aReaderThatDoesNotAnswerGivesAnError() throws Exception {
        open(DayYuDevice.TYPE_SELECTED);
        reader.setAnswering(false);
        inBackground(() -> device.execute(1, "0", null, null, 0, 0, 0, screen));
        next(1254, 50);
    }
}

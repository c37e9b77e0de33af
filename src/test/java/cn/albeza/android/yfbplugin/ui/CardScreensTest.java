/*
 * Drives the card payment screens on Robolectric, from the start screen through device choice or
 * the reader list, a card read, the PIN keypad and the signature pad, to the result and receipt
 * screens. A fresh Screens is made before each test and stopped after it; it supplies the pay
 * entry, the server and the recorded pay endings. Helpers here fake Bluetooth discovery, list
 * picks, a plugged-in audio reader and a drawn signature. Tests wait on background work with until
 * or by polling files, then read outcomes from toasts, dialogs and the extras of started intents.
 */
package cn.albeza.android.yfbplugin.ui;

import static cn.albeza.android.yfbplugin.Screens.click;
import static cn.albeza.android.yfbplugin.Screens.confirm;
import static cn.albeza.android.yfbplugin.Screens.dialog;
import static cn.albeza.android.yfbplugin.Screens.keypad;
import static cn.albeza.android.yfbplugin.Screens.message;
import static cn.albeza.android.yfbplugin.Screens.nextStarted;
import static cn.albeza.android.yfbplugin.Screens.open;
import static cn.albeza.android.yfbplugin.Screens.until;
import static cn.albeza.android.yfbplugin.ui.PayScreensTest.ORDER;
import static cn.albeza.android.yfbplugin.ui.PayScreensTest.text;
import static cn.albeza.android.yfbplugin.ui.PayScreensTest.tn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import cn.albeza.android.yfbplugin.R;
import cn.albeza.android.yfbplugin.Screens;
import cn.albeza.android.yfbplugin.config.FilePaths;
import cn.albeza.android.yfbplugin.device.DayYuDevice;
import cn.albeza.android.yfbplugin.device.DeviceControl;
import cn.albeza.android.yfbplugin.device.bluetooth.BluetoothKSNAct;
import cn.albeza.android.yfbplugin.signnature.ElectronicSignatureAct;
import com.cylalix.bluetooth.util.BlueToothConfig;
import com.cylalix.bluetoothsdk.ReaderSocketShadow;

import standin.CardSetting;
import standin.DayYuReader;

/** From the start: the audio and Bluetooth readers, the signature and the receipt. */
@RunWith(RobolectricTestRunner.class)
public class CardScreensTest {
    private Screens s;

    @Before
    public void setUp() throws Exception {
        s = new Screens();
        CardSetting.use(null);
    }

    /**
     * Runs after every test, passing or failing, so whatever Screens started ends with the test
     * that made it.
     */
    @After
    public void tearDown() {
        s.stop();
    }

    /** A reader found by the Bluetooth scan of the screen, then the scan's end. */
    private static void found(Activity act, String... names) {
        // Each name becomes a device at its own address whose last byte is 0x50 plus its index, so
        // names 0, 1 and 2 get 44:50, 44:51 and 44:52, and repeated names are still different
        // devices.
        for (int i = 0; i < names.length; i++) {
            BluetoothDevice device = BluetoothAdapter.getDefaultAdapter()
                    .getRemoteDevice(String.format("00:11:22:33:44:%02X", 0x50 + i));
            shadowOf(device).setName(names[i]);
            act.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        }
        act.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        // Idling the main looper lets the registered receivers handle every broadcast before the
        // caller reads the list.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pickRow(Activity act, int row) {
        ListView list = act.findViewById(R.id.terminal_buy_listview);
        // Measure and layout give the list a 480 by 800 size before an adapter row view is built
        // and clicked.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        // Fails with a clear message when the scan listed fewer rows than the index asks for, for
        // example row 0 of an empty list.
        assertTrue("no readers listed", list.getCount() > row);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Start, wallet login screen, its card entry, the device choice with one audio reader found. */
    private SwiperAct swiper(boolean itron) throws Exception {
        s.pay(tn(ORDER));
        open(StartAct.class);
        click(open(LoginAct.class), R.id.login_txt_card);
        DeviceChoiceAct choice = open(DeviceChoiceAct.class);
        found(choice, "YFB-I21");
        // With itron true the found reader's row is picked first, which later shows up as a
        // different device flag on the swiper screen.
        if (itron) {
            pickRow(choice, 0);
            // No Bluetooth link stands behind an itron row: the buyer closes its connect dialog.
            ShadowDialog.getLatestDialog().cancel();
        }
        assertEquals(View.VISIBLE, choice.findViewById(R.id.device_bluetooth_layout).getVisibility());
        click(choice, R.id.device_txt_cjs);
        SwiperAct swiper = open(SwiperAct.class);
        // The reader is plugged in: Android hands the plug to the receiver the screen registered.
        DeviceControl.getInstance().onReceive(swiper,
                new Intent("android.intent.action.HEADSET_PLUG").putExtra("state", 1));
        return swiper;
    }

    private ElectronicSignatureAct swipeAndPin(SwiperAct swiper) {
        click(swiper, R.id.swiper_btn_swiper);
        // The account field fills asynchronously once the card is read, so the wait must come
        // before the PIN is entered.
        until(() -> text(swiper, R.id.swiper_edtxt_acc).length() > 0);
        // Clicking the password field brings up the keypad that keypad then types the PIN into,
        // ending with its done key.
        click(swiper, R.id.swiper_edtxt_pwd);
        keypad(CardSetting.pin(), R.id.id_keypad_done);
        click(swiper, R.id.login_btn_login);
        return open(ElectronicSignatureAct.class);
    }

    @Test
    public void audioReaderShowsTheCardAndTakesThePinToTheSignature() throws Exception {
        SwiperAct swiper = swiper(false);
        // deviceFlagK on the swiper's intent records which reader path the choice screen took;
        // with no row picked this audio flag is expected.
        assertEquals("bbpos_cjs", swiper.getIntent().getStringExtra("deviceFlagK"));
        // Pressing pay before any card is read only raises a toast, leaving the screen in place.
        click(swiper, R.id.login_btn_login);
        assertEquals("请刷卡或插卡", ShadowToast.getTextOfLatestToast());
        ElectronicSignatureAct sign = swipeAndPin(swiper);
        // The card details reach the signature screen as a serializable map in bankinfoK, next to
        // the PIN and the amount as separate extras.
        Map<?, ?> card = (Map<?, ?>) sign.getIntent().getSerializableExtra("bankinfoK");
        assertEquals("bbpos_cjs", card.get("deviceName"));
        assertEquals(CardSetting.pin(), sign.getIntent().getStringExtra("pwdK"));
        assertEquals("12.50", sign.getIntent().getStringExtra("amountK"));
    }

    @Test
    public void theI21AudioReaderIsChosenForAnItronReaderAndShowsTheCard() throws Exception {
        SwiperAct swiper = swiper(true);
        assertEquals("itron_I21_DEVICE", swiper.getIntent().getStringExtra("deviceFlagK"));
        click(swiper, R.id.swiper_btn_swiper);
        until(() -> text(swiper, R.id.swiper_edtxt_acc).length() > 0);
        String pan = CardSetting.pan();
        // The field may show the number grouped with spaces, so spaces are dropped and only the
        // last four digits are compared.
        assertTrue(text(swiper, R.id.swiper_edtxt_acc).replace(" ", "").endsWith(pan.substring(pan.length() - 4)));
    }

    /** Start with the simple pay screen, to the Bluetooth reader screen. */
    private BluetoothKSNAct bluetoothReaders() throws Exception {
        s.pay(tn(ORDER));
        // Only create runs on the start screen from the pending intent, and the layout field is
        // set afterwards, before the simple pay screen is opened.
        StartAct start = Robolectric.buildActivity(StartAct.class, nextStarted()).create().get();
        start.str_layout_simple = "zdb_ipad";
        click(open(SimplePayAct.class), R.id.login_btn_login);
        return open(BluetoothKSNAct.class);
    }

    @Test
    @Config(shadows = ReaderSocketShadow.class)
    public void theYpos10ReaderIsReachedOverItsSocketSignsInAndReadsTheCard() throws Exception {
        // Static reader state is reset first: BlueToothConfig gets the adapter, the device
        // singleton is cleared, and last is emptied so the wait below sees only the socket this
        // test opens.
        BlueToothConfig.mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        DayYuDevice.instance = null;
        ReaderSocketShadow.last = null;
        BluetoothKSNAct ksn = bluetoothReaders();
        found(ksn, "YPOS_10-0001");
        ListView list = ksn.findViewById(R.id.terminal_buy_listview);
        // Unlike pickRow, this click neither lays out the list nor idles the looper; the socket
        // appears on another thread, hence the polling below.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // the stand-in reader at the far end of the socket the screen opens
        for (int i = 0; i < 400 && ReaderSocketShadow.last == null; i++) {
            Thread.sleep(25);
        }
        // The loop waited at most 400 steps of 25 ms, about ten seconds; if no socket came, last
        // is still null and this line fails. The reader writes into what the screen reads and
        // reads what the screen writes.
        DayYuReader reader = new DayYuReader(ReaderSocketShadow.last.getOutputStreamSink(),
                ReaderSocketShadow.last.getInputStreamFeeder());
        reader.start();
        try {
            Map<?, ?> card = cardAtSignature();
            assertEquals(CardSetting.pan(), card.get("Return_CardNo"));
            assertEquals("DAY_YU_DEVICE", card.get("deviceName"));
        } finally {
            // Cleanup runs even after a failed assertion: the device closes first, the socket
            // shadow settles, and only then is the reader thread shut down.
            DayYuDevice.getInstance().close();
            ReaderSocketShadow.settle();
            reader.shutdown();
        }
    }

    private static Map<?, ?> cardAtSignature() {
        return (Map<?, ?>) open(ElectronicSignatureAct.class).getIntent().getSerializableExtra("bankinfoK");
    }

    @Test
    public void bluetoothReaderIsFoundOpenedSignedInAndReadsTheCard() throws Exception {
        BluetoothKSNAct ksn = bluetoothReaders();
        found(ksn, "YPOS_8-0001", "Keyboard");
        pickRow(ksn, 0);
        Map<?, ?> card = cardAtSignature();
        assertEquals(CardSetting.pan(), card.get("Return_CardNo"));
        assertEquals("NEWLAND_DEVICE", card.get("deviceName"));

        // Signed in today: the next payment with that reader asks the POS server for no work key.
        ksn = bluetoothReaders();
        // Stopping the server before the pick turns any request for a work key into a failure, so
        // the card read below must come without one.
        s.server.stop();
        found(ksn, "YPOS_8-0001");
        pickRow(ksn, 0);
        assertEquals(CardSetting.pan(), cardAtSignature().get("Return_CardNo"));
    }

    @Test
    public void aYpos9ReaderIsOpenedSignedInAndReadsTheCard() throws Exception {
        BluetoothKSNAct ksn = bluetoothReaders();
        found(ksn, "YPOS_9-0001");
        pickRow(ksn, 0);
        assertEquals(CardSetting.pan(), cardAtSignature().get("Return_CardNo"));
    }

    @Test
    public void aNewlandReaderChosenOnTheDeviceScreenIsSignedInThenPaysOnTheReaderScreen() throws Exception {
        s.pay(tn(ORDER));
        open(StartAct.class);
        click(open(LoginAct.class), R.id.login_txt_card);
        DeviceChoiceAct choice = open(DeviceChoiceAct.class);
        // Three devices give two rows: the two sharing a name, at addresses 44:50 and 44:51, are
        // listed once.
        found(choice, "YPOS_8-0001", "YPOS_8-0001", "YPOS_9-0002");
        assertEquals(2, ((ListView) choice.findViewById(R.id.terminal_buy_listview)).getCount());
        pickRow(choice, 0);
        // The pick both signs the reader in, shown by the toast, and starts the reader screen with
        // the order and amount carried over.
        Intent paying = nextStarted();
        assertEquals("配置设备成功", ShadowToast.getTextOfLatestToast());
        assertEquals(BluetoothKSNAct.class.getName(), paying.getComponent().getClassName());
        assertEquals(ORDER, paying.getStringExtra("orderIdK"));
        assertEquals("12.50", paying.getStringExtra("amountK"));

        // With the server gone, the same pick ends in the network error dialog, which appears
        // later, so until waits for it.
        s.server.stop();
        pickRow(choice, 0);
        String networkError = RuntimeEnvironment.getApplication().getString(R.string.http_hint_exception);
        until(() -> networkError.equals(message(dialog())));
        assertEquals(networkError, message(dialog()));
    }

    @Test
    public void theM368ReaderSignsInWithItsKeysAndReadsTheCard() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothKSNAct ksn = bluetoothReaders();
        found(ksn, "WisePad M368");
        pickRow(ksn, 0);
        Map<?, ?> card = cardAtSignature();
        assertEquals("BBPOS_WISEPAD_DEVICE", card.get("deviceName"));
        assertEquals(CardSetting.pan(), card.get("Return_CardNo"));
    }

    private static void signOn(ElectronicSignatureAct sign) {
        View pad = ((LinearLayout) sign.findViewById(R.id.write_user_name_space)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        // One stroke on the pad: down at (20, 20), a move to (120, 60) 10 ms later, and up there
        // at 20 ms.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 120, 60, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 120, 60, 0));
    }

    /**
     * Sends the signed payment. The signature picture is written on its own thread meanwhile; the
     * answer is let in once the picture is whole, as on a phone where the answer takes longer.
     */
    private static void payWithSignature(ElectronicSignatureAct sign, int button) throws Exception {
        File dir = new File(FilePaths.SIGNATURE_DIR);
        // Files already in the directory are counted, so only a file added by this payment ends
        // the wait; a missing directory counts as zero.
        int before = dir.exists() ? dir.list().length : 0;
        sign.findViewById(button).performClick();
        // Polls at most 400 times 25 ms, about ten seconds, and returns without failing if the
        // picture never completes, leaving later assertions to fail.
        for (int i = 0; i < 400; i++) {
            File[] pics = dir.listFiles();
            if (pics != null && pics.length > before) {
                byte[] png = Files.readAllBytes(Collections.max(Arrays.asList(pics),
                        Comparator.comparingLong(File::lastModified)).toPath());
                // A whole PNG ends with the IEND chunk type and then its 4-byte CRC, so in a
                // 1000-byte file bytes 992 to 995 must read IEND; files of 12 bytes or fewer are
                // not checked.
                if (png.length > 12 && new String(png, png.length - 8, 4, "ISO-8859-1").equals("IEND")) {
                    return;
                }
            }
            Thread.sleep(25);
        }
    }

    @Test
    public void theSignatureIsAskedForThenPaysAtThePosServer() throws Exception {
        ElectronicSignatureAct sign = swipeAndPin(swiper(false));
        // Paying before anything is drawn only shows a toast.
        click(sign, R.id.login_btn_login);
        assertEquals("请签名", ShadowToast.getTextOfLatestToast());

        signOn(sign);
        payWithSignature(sign, R.id.home_head_right);
        // The result screen carries the bill number the server answered with and shows the
        // merchant name and the card's last four digits.
        SwiperResultAct result = open(SwiperResultAct.class);
        assertEquals("000000000001", result.getIntent().getStringExtra("billNoK"));
        assertEquals("咖啡", text(result, R.id.swip_trade_success_txt_merchantname));
        String pan = CardSetting.pan();
        assertTrue(text(result, R.id.swip_trade_success_txt_cardNo).replace(" ", "").endsWith(pan.substring(pan.length() - 4)));

        // the card number went in posPay.do's query, which the log leaves out
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Checks every log line of the run, so any line holding the full card number fails the
            // test with that line as the message.
            assertFalse(item.msg, item.msg.contains(pan));
        }
    }

    @Test
    public void theReceiptUploadsTheSignatureIsSavedAndEndsWithSuccess() throws Exception {
        ElectronicSignatureAct sign = swipeAndPin(swiper(false));
        signOn(sign);
        payWithSignature(sign, R.id.login_btn_login);
        SwiperResultAct result = open(SwiperResultAct.class);
        String bill = result.getIntent().getStringExtra("billNoK");
        // The signature picture reaches the server under the bill number plus .png asynchronously,
        // so the test waits before checking.
        until(() -> s.server.signatures.containsKey(bill + ".png"));
        assertTrue(s.server.signatures.containsKey(bill + ".png"));

        click(result, R.id.login_btn_login); // the test phone's screen is shorter than the receipt
        // The first press only shows a tip about the small screen; after it is confirmed, a second
        // press finishes the payment.
        AlertDialog tip = dialog();
        assertEquals("您的小屏幕手机已经容纳不下小票信息咯，请手动截屏保存小票信息！", message(tip));
        confirm(tip);
        click(result, R.id.login_btn_login);
        // Two seconds of main-looper time let delayed steps after the second press run before the
        // ending is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(Collections.singletonList("true success"), s.payEnds);
        String pic = result.getIntent().getStringExtra("signPicK");
        // The receipt picture is saved in the signature directory as xiaopiao, then the signPicK
        // extra, then .png.
        assertTrue(new File(FilePaths.SIGNATURE_DIR + "xiaopiao" + pic + ".png").exists());
    }
}

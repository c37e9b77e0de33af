/*
 * Drives two Bluetooth readers as the KSN screen does: open, read the serial, load work keys, then
 * swipe an amount with a PIN. Each reported value is checked against one the test recomputes from
 * its own keys with KeyCipher: the PIN block, the encrypted track and the MAC. Every step waits on
 * the Recorder for a result code, so the steps run in order; codes 736 to 742 come from the first
 * reader and 1504 to 1510 from the pad. Keys are random per test instance, so a match shows the
 * reader used the keys loaded in that test.
 */
package cn.albeza.android.yfbplugin.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static standin.KeyCipher.checkValue;
import static standin.KeyCipher.encrypt;
import static standin.KeyCipher.pinBlock;
import static standin.ReaderOutput.hex;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.security.SecureRandom;
import java.util.Map;
import java.util.Properties;

import cn.albeza.android.yfbplugin.callback.Recorder;
import cn.albeza.android.yfbplugin.util.ByteUtil;
import cn.albeza.android.yfbplugin.util.PrefsUtil;
import standin.CardSetting;

/** The Bluetooth readers as BluetoothKSNAct drives them: open, serial, work key, swipe with PIN. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BluetoothReadersTest {

    /**
     * 19 digits, so the masked forms below keep six, then stars, then four.
     */
    private static final String PAN = "6217001234567890123";
    /**
     * 37 characters; with '=' as D and an F appended it is 38 hex digits, the 19 bytes that
     * hexToBytes gives for the data key to encrypt.
     */
    private static final String TRACK2 = PAN + "=28052201234567890";
    private static final String SERIAL = "5500330000012345";
    private static final String PIN = "802413";
    private static final String ICC = "5A0A" + PAN + "F5F24032805315F3401019F2608A1B2C3D4E5F60718"
            + "9F2701809F100807010103A0A802019F3602004182027C00";
    /**
     * Static, so it keeps counting across tests: the first open uses 00:11:22:33:44:01, the next
     * :02, and so on.
     */
    private static int readerNo;

    private final Recorder callback = new Recorder();
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Three 16-byte keys, new for each test instance, so no expected value can match by chance.
     */
    private final byte[] pinKey = randomKey(), macKey = randomKey(), dataKey = randomKey();

    @Before
    public void chooseCard() {
        // Default card without chip data; chip tests call chooseCard(ICC) again to replace it.
        chooseCard("");
    }

    /**
     * Returns the properties so a test can add a setting such as pinEntry after choosing the card.
     */
    private static Properties chooseCard(String icc) {
        Properties card = new Properties();
        card.setProperty("icc", icc);
        card.setProperty("pan", PAN);
        card.setProperty("track2", TRACK2);
        card.setProperty("pin", PIN);
        card.setProperty("serial", SERIAL);
        CardSetting.use(card);
        return card;
    }

    @After
    public void back() {
        CardSetting.use(null);
    }

    /** A reader at an address not used before, so it holds no work keys yet. */
    private NewlandPosDevice openNewland(Handler ui) throws Exception {
        NewlandPosDevice pos = NewlandPosDevice.getInstance();
        pos.init("NEWLAND_DEVICE", context, ui, null, callback);
        // Open result 736 must report success before the reader is used.
        pos.open(NewlandPosDevice.OPEN_TYPE_EXTENDED, String.format("00:11:22:33:44:%02X", ++readerNo), callback);
        assertEquals("success", callback.await(736));
        return pos;
    }

    private String newlandWorkKey(byte[] pinCheck) {
        // Three fields of 32 hex key plus the first 8 hex of its check value: 3 × 40 = 120
        // characters. The PIN check is a parameter so a test can send a wrong one.
        return hex(pinKey) + hex(pinCheck).substring(0, 8) + hex(macKey) + hex(checkValue(macKey)).substring(0, 8)
                + hex(dataKey) + hex(checkValue(dataKey)).substring(0, 8);
    }

    @Test
    public void newlandSignsUpAndSwipesWithPinAndMac() throws Exception {
        NewlandPosDevice pos = openNewland(null);
        // Command 1 asks for the serial, reported on 737.
        pos.execute(1, "0", null, null, 0, 0, callback);
        String deviceSn = (String) callback.await(737);
        assertEquals(SERIAL, deviceSn);

        // Command 5 loads the work keys for that serial; 739 acknowledges.
        pos.execute(5, deviceSn, null, newlandWorkKey(checkValue(pinKey)), 0, 0, callback);
        callback.await(739);

        // Command 3 swipes 0.01; the card map comes on 738.
        pos.execute(3, "0.01", null, "0.01", 0, 1, callback);
        Map<?, ?> card = (Map<?, ?>) callback.await(738);
        assertEquals(PAN, card.get("Return_CardNo"));
        assertEquals("No", card.get("isICcard"));
        // Format 0 PIN block of PIN and PAN, encrypted under the PIN key loaded above.
        assertEquals(hex(encrypt(pinKey, pinBlock(PIN, PAN))), card.get("Return_PSAMPIN"));
        // Hex of the ASCII on both sides compares the same strings as comparing the values
        // directly.
        assertEquals(hex(hex(encrypt(dataKey, ByteUtil.hexToBytes(TRACK2.replace('=', 'D') + "F"))).getBytes()),
                hex(((String) card.get("Return_PSAMTrackTwo")).getBytes()));
        // The MAC input is these fields joined in this order, with the amount between the PIN
        // block and the time.
        String macData = "" + card.get("Return_PSAMNo") + card.get("Return_PSAMTrackOne") + card.get("Return_PSAMTrackTwo")
                + card.get("Return_PSAMTrackThree") + card.get("Return_PSAMPIN") + "0.01" + card.get("time")
                + card.get("mbsSeqNo");
        // The digest of that text, as bytes, is run through ecbMac under the MAC key.
        assertEquals(ecbMac(macKey, ByteUtil.hexToBytes(MacUtil.digest(macData))), card.get("abstractK"));
        assertEquals("NEWLAND_DEVICE", card.get("deviceName"));
        assertNoCardDataLogged(card);
    }

    @Test
    public void newlandOpensAnotherReaderWhileOneIsConnected() throws Exception {
        // The first reader stays connected while a second opens at a new address.
        openNewland(null);
        NewlandPosDevice pos = openNewland(null);
        pos.execute(1, "0", null, null, 0, 0, callback);
        assertEquals(SERIAL, callback.await(737));
    }

    @Test
    public void newlandWorkKeyWithWrongCheckValueIsAReaderError() throws Exception {
        NewlandPosDevice pos = openNewland(null);
        // The MAC key's check value stands in for the PIN key's, so the load fails with 742 and no
        // 739 is reported.
        pos.execute(5, SERIAL, null, newlandWorkKey(checkValue(macKey)), 0, 0, callback);
        assertEquals("密钥装载失败", callback.await(742));
        assertNull(callback.poll(739));
    }

    @Test
    public void newlandMacFailureIsOnlyAnError() throws Exception {
        // A main-looper handler is passed in so the test can see afterwards whether a success
        // message was queued.
        Handler ui = new Handler(Looper.getMainLooper());
        NewlandPosDevice pos = openNewland(ui);
        // Sent on a reader with no work keys loaded; it must end in error 742 only.
        pos.sendMacRequest("0102030405060708", "data", 0);
        assertEquals("MAC计算失败", callback.await(742));
        assertNull(callback.poll(738));
        // hasMessages(2) looks for a pending message with what = 2 in the handler's queue.
        assertFalse("reported as success too", ui.hasMessages(2));
    }

    @Test
    public void newlandChipCardGoesThroughEmvWithOnlinePin() throws Exception {
        // In ICC, 5A0A holds the 19-digit PAN plus an F pad, 20 hex = 10 bytes; 5F34 01 01 gives
        // sequence "001".
        chooseCard(ICC);
        NewlandPosDevice pos = openNewland(null);
        pos.execute(5, SERIAL, null, newlandWorkKey(checkValue(pinKey)), 0, 0, callback);
        callback.await(739);
        pos.execute(3, "0.01", null, "0.01", 0, 1, callback);
        Map<?, ?> card = (Map<?, ?>) callback.await(738);
        assertEquals("Yes", card.get("isICcard"));
        assertEquals(PAN, card.get("Return_CardNo"));
        assertEquals("001", card.get("Parameter_seq"));
        assertEquals(hex(encrypt(pinKey, pinBlock(PIN, PAN))), card.get("Return_PSAMPIN"));
        // icMsg must begin with the 9F26 cryptogram followed by the 9F27 entry; the value is the
        // failure message.
        assertTrue((String) card.get("Parameter_icMsg"), ((String) card.get("Parameter_icMsg")).startsWith("9F2608A1B2C3D4E5F607189F270180"));
        // the chip card's MAC takes this transaction's time, which goes with the card
        assertTrue(String.valueOf(card.get("time")), String.valueOf(card.get("time")).matches("\\d{14}"));
        // Unlike the magnetic case, the chip card's MAC input has no track one or track three.
        String macData = "" + card.get("Return_PSAMNo") + card.get("Return_PSAMTrackTwo") + card.get("Return_PSAMPIN")
                + "0.01" + card.get("time") + card.get("mbsSeqNo");
        assertEquals(ecbMac(macKey, ByteUtil.hexToBytes(MacUtil.digest(macData))), card.get("abstractK"));
        assertNoCardDataLogged(card);
    }

    /** The log holds no card number, track or PIN block in full. */
    private static void assertNoCardDataLogged(Map<?, ?> card) {
        // Scans every log line ShadowLog captured during the test.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // The encrypted track and PIN block are checked as well as the clear PAN.
            for (Object secret : new Object[] {PAN, card.get("Return_PSAMTrackTwo"), card.get("Return_PSAMPIN")}) {
                assertFalse(item.msg, item.msg.contains(String.valueOf(secret)));
            }
        }
    }

    /** The WisePad with the work keys it keeps, the PIN key's check value given. */
    private void openWisePad(byte[] pinCheck) throws Exception {
        // The pad reads its keys from prefs; here full check values are stored, not cut to 8 hex
        // as for the first reader.
        PrefsUtil.getInstance().putString("device_file", context, "device_key", hex(pinKey) + hex(pinCheck)
                + hex(macKey) + hex(checkValue(macKey)) + hex(dataKey) + hex(checkValue(dataKey)));
        WisePadManager pad = WisePadManager.getInstance();
        pad.init("BBPOS_WISEPAD_DEVICE", context, null, null, callback);
        // Open result 1504 must report success.
        pad.open(WisePadManager.btV2Mode, BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:AA"), callback);
        assertEquals("success", callback.await(1504));
    }

    @Test
    public void wisePadGivesSerialAndSwipesWithPin() throws Exception {
        openWisePad(checkValue(pinKey));
        // Serial comes on 1505, the card on 1506.
        WisePadManager.getInstance().execute(1, "0", null, null, 0, 0, callback);
        assertEquals(SERIAL, callback.await(1505));

        WisePadManager.getInstance().execute(3, "0.01", null, "0.01", 0, 1, callback);
        Map<?, ?> card = (Map<?, ?>) callback.await(1506);
        assertEquals(PAN, card.get("Return_CardNo"));
        assertEquals(SERIAL, card.get("Return_PSAMNo"));
        assertEquals(hex(encrypt(pinKey, pinBlock(PIN, PAN))), card.get("Return_PSAMPIN"));
        // The pad reports the encrypted track as plain hex, same D and F form as above.
        assertEquals(hex(encrypt(dataKey, ByteUtil.hexToBytes(TRACK2.replace('=', 'D') + "F"))), card.get("Return_PSAMTrackTwo"));
        // Only the presence of Parameter_Random is checked.
        assertNotNull(card.get("Parameter_Random"));
        assertEquals("BBPOS_WISEPAD_DEVICE", card.get("deviceName"));
        // Closing leaves the singleton pad shut for the next test.
        WisePadManager.getInstance().close();
    }

    @Test
    public void wisePadKeyWithWrongCheckValueIsAReaderError() throws Exception {
        // A wrong PIN check value: the swipe ends in 1510 and no card.
        openWisePad(checkValue(macKey));
        WisePadManager.getInstance().execute(3, "0.01", null, "0.01", 0, 1, callback);
        assertEquals("输入无效", callback.await(1510));
        assertNull(callback.poll(1506));
        WisePadManager.getInstance().close();
    }

    @Test
    public void wisePadChipCardGoesOnlineAndIsApproved() throws Exception {
        chooseCard(ICC);
        openWisePad(checkValue(pinKey));
        WisePadManager.getInstance().execute(3, "0.01", null, "0.01", 0, 1, callback);
        Map<?, ?> card = (Map<?, ?>) callback.await(1506);
        assertEquals("Yes", card.get("isICcard"));
        // Chip path masks to 16 characters, 6 + 6 stars + 4, even though the PAN has 19 digits.
        assertEquals("621700******0123", card.get("Return_CardNo"));
        assertEquals("001", card.get("Parameter_seq"));
        assertEquals(SERIAL, card.get("Return_TerSerialNo"));
        WisePadManager.getInstance().close();
    }

    @Test
    public void wisePadAskingForThePinOnThePhoneIsCancelled() throws Exception {
        // pinEntry set to phone: the pad must cancel with 1510 and give no card.
        chooseCard(ICC).setProperty("pinEntry", "phone");
        openWisePad(checkValue(pinKey));
        WisePadManager.getInstance().execute(3, "0.01", null, "0.01", 0, 1, callback);
        assertEquals("取消密码", callback.await(1510));
        assertNull(callback.poll(1506));
        WisePadManager.getInstance().close();
    }

    /** UnionPay ECB MAC, given as the hex of its 8 ASCII characters. */
    private static String ecbMac(byte[] key, byte[] data) {
        // Folds the data into 8 bytes: byte i is XORed into position i % 8, so 10 bytes fill 0..7
        // and then fold bytes 8 and 9 into 0 and 1.
        byte[] xor = new byte[8];
        for (int i = 0; i < data.length; i++) {
            xor[i % 8] ^= data[i];
        }
        // The 8 folded bytes become 16 ASCII hex characters.
        byte[] h = hex(xor).getBytes();
        // Encrypts the first 8 characters, then XORs in the last 8.
        byte[] left = encrypt(key, java.util.Arrays.copyOf(h, 8));
        for (int i = 0; i < 8; i++) {
            left[i] ^= h[8 + i];
        }
        // Encrypts again, keeps the first 8 hex characters and returns their ASCII as 16 hex
        // digits.
        return hex(hex(encrypt(key, left)).substring(0, 8).getBytes());
    }

    private static byte[] randomKey() {
        // 16 bytes, a double-length key.
        byte[] k = new byte[16];
        new SecureRandom().nextBytes(k);
        return k;
    }
}

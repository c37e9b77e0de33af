/*
 * Drives the pay screens that need no card reader on Robolectric: the start screen's order
 * look-up, wallet login and payment, the simple pay screen, and quick pay by card details. Each
 * test starts a payment through Screens with a trade string built by tn, opens the screens in
 * order and presses their views. It then checks dialogs, toasts, started intents and the list of
 * pay endings Screens records, such as "true success" or "true cancel". Stopping the server
 * mid-test sends requests down the network error path. A shadow of EncryptUtil lets one test
 * decrypt what quick pay sends.
 */
package cn.albeza.android.yfbplugin.ui;

import static cn.albeza.android.yfbplugin.Screens.click;
import static cn.albeza.android.yfbplugin.Screens.confirm;
import static cn.albeza.android.yfbplugin.Screens.dialog;
import static cn.albeza.android.yfbplugin.Screens.keypad;
import static cn.albeza.android.yfbplugin.Screens.message;
import static cn.albeza.android.yfbplugin.Screens.nextStarted;
import static cn.albeza.android.yfbplugin.Screens.open;
import static cn.albeza.android.yfbplugin.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import javax.crypto.Cipher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.albeza.android.yfbplugin.R;
import cn.albeza.android.yfbplugin.Screens;
import cn.albeza.android.yfbplugin.codec.EncryptUtil;
import cn.albeza.android.yfbplugin.device.MacUtil;
import cn.albeza.android.yfbplugin.device.bluetooth.BluetoothKSNAct;

/** From the start: the order look-up, the simple pay screen, wallet pay and quick pay. */
@RunWith(RobolectricTestRunner.class)
public class PayScreensTest {
    /**
     * The trade number the server answers for, with amount 12.50; most tests here and in
     * CardScreensTest pay it.
     */
    static final String ORDER = "20261217000000000000000000000001";
    private Screens s;

    /**
     * Wraps a trade number in the JSON the start screen reads; for example tn("7") gives
     * {"TradeSn":"7","mode":"1"}.
     */
    static String tn(String tradeNo) {
        return "{\"TradeSn\":\"" + tradeNo + "\",\"mode\":\"1\"}";
    }

    /**
     * The view must be a TextView or a subclass, or the cast throws.
     */
    static String text(Activity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    @Before
    public void setUp() throws Exception {
        s = new Screens();
    }

    @After
    public void tearDown() {
        s.stop();
    }

    private LoginAct login() throws Exception {
        s.pay(tn(ORDER));
        open(StartAct.class);
        return open(LoginAct.class);
    }

    @Test
    public void startLooksTheOrderUpAndOpensTheWalletLogin() throws Exception {
        LoginAct login = login();
        Intent order = login.getIntent();
        // The look-up fills the login screen's intent with merchant, order, name and amount, and
        // the amount is shown with the 元 suffix.
        assertEquals("888000100001", order.getStringExtra("merchantNoK"));
        assertEquals(ORDER, order.getStringExtra("orderIdK"));
        assertEquals("咖啡", order.getStringExtra("merhantNameK"));
        assertEquals("12.50", order.getStringExtra("amountK"));
        assertEquals("12.50元", text(login, R.id.login_txt_amount));
    }

    @Test
    public void leavingTheWalletLoginAsksAndEndsWithCancel() throws Exception {
        LoginAct login = login();
        click(login, R.id.home_head_left);
        AlertDialog ask = dialog();
        assertEquals("是否放弃支付？", message(ask));
        // The negative button dismisses the question; the screen stays and no ending is reported.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(login.isFinishing());
        assertTrue(s.payEnds.isEmpty());

        // The back key raises the same question; confirming it reports a cancel and finishes the
        // screen.
        login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog back = dialog();
        assertEquals("是否放弃支付？", message(back));
        confirm(back);
        assertEquals(Collections.singletonList("true cancel"), s.payEnds);
        assertTrue(login.isFinishing());
    }

    @Test
    public void anUnknownOrderOrABadTnEndsWithFail() throws Exception {
        s.pay(tn("20260000000000000000000000000404"));
        open(StartAct.class);
        AlertDialog unknown = dialog();
        assertEquals("订单不存在", message(unknown));
        confirm(unknown);
        // A trade number the server does not know ends as a failure, not a cancel, once its
        // message is confirmed.
        assertEquals(Collections.singletonList("true fail"), s.payEnds);

        s.pay("TradeSn=" + ORDER);
        open(StartAct.class);
        // A trade string that is not JSON fails too; the earlier dialog is still among the shown
        // ones, so the new one is found by its message.
        AlertDialog bad = (AlertDialog) ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof AlertDialog && "接收数据异常".equals(message((AlertDialog) d)))
                .findFirst().get();
        confirm(bad);
        // Endings accumulate across payments within a test, so two failures are now listed.
        assertEquals(Arrays.asList("true fail", "true fail"), s.payEnds);
    }

    @Test
    public void noAnswerFromThePayServerEndsWithCancel() throws Exception {
        // With the server stopped before the look-up, no answer comes, and unlike an unknown order
        // this ends as a cancel.
        s.server.stop();
        s.pay(tn(ORDER));
        open(StartAct.class);
        AlertDialog d = dialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.http_hint_exception), message(d));
        confirm(d);
        assertEquals(Collections.singletonList("true cancel"), s.payEnds);
    }

    @Test
    public void simplePayGoesToTheBluetoothReaderOrQuickPayOrCancels() throws Exception {
        s.pay(tn(ORDER));
        StartAct start = Robolectric.buildActivity(StartAct.class, nextStarted()).create().get();
        // Only create has run, and the layout field is set after it so the simple pay screen is
        // the one opened next.
        start.str_layout_simple = "zdb_ipad";
        SimplePayAct simple = open(SimplePayAct.class);
        assertEquals("咖啡", text(simple, R.id.login_txt_merchantname));

        click(simple, R.id.login_btn_login);
        // The pay button starts the Bluetooth reader screen with the amount; the quick pay link
        // then starts quick pay.
        Intent reader = nextStarted();
        assertEquals(BluetoothKSNAct.class.getName(), reader.getComponent().getClassName());
        assertEquals("12.50", reader.getStringExtra("amountK"));
        click(simple, R.id.login_txt_quickpay);
        assertEquals(QuickPayAct.class.getName(), nextStarted().getComponent().getClassName());

        // The back key asks too, and its 取消 keeps the buyer on the screen.
        simple.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        simple.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AlertDialog back = dialog();
        assertEquals("是否放弃支付？", message(back));
        back.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(simple.isFinishing());

        click(simple, R.id.home_head_left);
        AlertDialog d = dialog();
        assertEquals("是否放弃支付？", message(d));
        confirm(d);
        assertEquals(Collections.singletonList("true cancel"), s.payEnds);
        assertTrue(simple.isFinishing());
    }

    private WalletAct walletLogin(String acc, String pwd) throws Exception {
        LoginAct login = login();
        type(login, R.id.login_edtxt_acc, acc);
        type(login, R.id.login_edtxt_pwd, pwd);
        click(login, R.id.login_btn_login);
        return open(WalletAct.class);
    }

    private void payByWallet(WalletAct wallet) {
        click(wallet, R.id.wallet_edtxt_pwd);
        keypad("123456", R.id.id_keypad_done);
        // The field holds the typed digits, while the password transformation masks them on
        // screen.
        assertEquals("123456", text(wallet, R.id.wallet_edtxt_pwd));
        assertTrue(((TextView) wallet.findViewById(R.id.wallet_edtxt_pwd)).getTransformationMethod()
                instanceof PasswordTransformationMethod);
        click(wallet, R.id.login_btn_login);
    }

    @Test
    public void walletLoginAndPayEndsWithSuccess() throws Exception {
        // This account and password log in, and the account's name and balance show on the wallet
        // screen.
        WalletAct wallet = walletLogin("13800138000", "123456");
        assertEquals("张三", text(wallet, R.id.wallet_txt_acc_name));
        assertEquals("1000.00元", text(wallet, R.id.wallet_txt_hisbalance));
        payByWallet(wallet);
        AlertDialog d = dialog();
        assertEquals("支付成功", message(d));
        confirm(d);
        assertEquals(Collections.singletonList("true success"), s.payEnds);
    }

    @Test
    public void aWrongLoginOrARefusedWalletPaymentShowsTheServersMessage() throws Exception {
        LoginAct login = login();
        type(login, R.id.login_edtxt_acc, "13800138000");
        type(login, R.id.login_edtxt_pwd, "000000");
        click(login, R.id.login_btn_login);
        AlertDialog wrong = dialog();
        assertEquals("账户或密码错误", message(wrong));
        confirm(wrong);
        // A refused login opens no other screen.
        assertNull(shadowOf(login).getNextStartedActivity());

        WalletAct wallet = walletLogin("13900139000", "654321");
        payByWallet(wallet);
        AlertDialog refused = dialog();
        // A refused payment shows the server's message and reports no ending, so the buyer can
        // still give up later, which reports a cancel.
        assertEquals("余额不足", message(refused));
        confirm(refused);
        assertTrue(s.payEnds.isEmpty());

        click(wallet, R.id.home_head_left);
        AlertDialog giveUp = dialog();
        assertEquals("是否放弃支付？", message(giveUp));
        confirm(giveUp);
        assertEquals(Collections.singletonList("true cancel"), s.payEnds);
    }

    private QuickPayAct quickPay() throws Exception {
        click(login(), R.id.login_txt_quickpay);
        QuickPayAct quick = open(QuickPayAct.class);
        // Fills every field of the form with valid values; tests alter one field to check a
        // refusal.
        type(quick, R.id.quick_edtxt_username, "李雷");
        type(quick, R.id.quick_edtxt_idcard, "11010519491231002X");
        type(quick, R.id.quick_edtxt_cardno, "6222020200112233445");
        type(quick, R.id.quick_edtxt_cvv2, "123");
        type(quick, R.id.quick_edtxt_vailddate, "1230");
        type(quick, R.id.quick_edtxt_phoneno, "13800138000");
        return quick;
    }

    /** EncryptUtil under a key pair of the test's own, so that the test can read what quick pay sends. */
    @Implements(EncryptUtil.class)
    public static class TestKeyEncryptUtil {
        /**
         * Set by the test before quick pay runs; while it is null, encrypt throws a
         * NullPointerException.
         */
        static KeyPair keys;
        /**
         * Holds one entry per encrypt call in call order, either the Base64 ciphertext or null if
         * that call threw; it is static and only appended to.
         */
        static final List<String> sealed = new ArrayList<String>();

        @Implementation
        protected static String encrypt(String data) throws Exception {
            sealed.add(null); // stays null where the chunk can't be encrypted
            // Calls EncryptUtil's two-argument encrypt with the test's public key Base64-encoded,
            // so the matching private key can decrypt each chunk later.
            String chunk = EncryptUtil.encrypt(data, Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
            sealed.set(sealed.size() - 1, chunk);
            return chunk;
        }
    }

    @Test
    @Config(shadows = TestKeyEncryptUtil.class)
    public void quickPayWithAnSmsCodeEndsWithSuccess() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // A fresh 1024-bit RSA pair, set before the form is filled so that every encrypt call uses
        // it.
        generator.initialize(1024);
        TestKeyEncryptUtil.keys = generator.generateKeyPair();
        QuickPayAct quick = quickPay();
        click(quick, R.id.quick_btn_authcode);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Button code = quick.findViewById(R.id.quick_btn_authcode);
        // One second after the request the button reads 59s, so it counts down by seconds and
        // refuses clicks meanwhile.
        assertEquals("59s重新获取", code.getText().toString());
        assertFalse(code.isClickable());

        type(quick, R.id.quick_edtxt_authcode, "123456");
        click(quick, R.id.login_btn_login);
        QuickPayResultAct result = open(QuickPayResultAct.class);
        assertEquals("成功", text(result, R.id.quickpay_txt_tradestate));
        assertEquals("12.50元", text(result, R.id.quickpay_txt_amount));
        click(result, R.id.login_btn_login);
        assertEquals(Collections.singletonList("true success"), s.payEnds);

        // Each chunk of the card data was sent encrypted; decrypted and joined they read the fields and their sign.
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, TestKeyEncryptUtil.keys.getPrivate());
        StringBuilder sent = new StringBuilder();
        for (String chunk : TestKeyEncryptUtil.sealed) {
            assertNotNull(chunk);
            // Each chunk is MIME Base64-decoded, which also accepts line breaks in the text, then
            // decrypted with PKCS1 padding.
            sent.append(new String(rsa.doFinal(Base64.getMimeDecoder().decode(chunk)), StandardCharsets.UTF_8));
        }
        String data = sent.toString();
        // The joined plain text must start with the cvv2 field and hold the name field between
        // ampersands.
        assertTrue(data, data.startsWith("cvv2=123&") && data.contains("&name=李雷&"));
        int sign = data.lastIndexOf("&sign=");
        // The sign is everything after the last "&sign=", six characters long, and must equal
        // MacUtil's MAC of what precedes it; for "a=1&sign=X" the index is 3, the MAC covers "a=1"
        // and the sign is "X".
        assertEquals(MacUtil.calculateMac(data.substring(0, sign)), data.substring(sign + 6));
    }

    @Test
    public void anUnansweredSmsCodeRequestIsReported() throws Exception {
        QuickPayAct quick = quickPay();
        // The server is stopped after the form is filled, so only the code request meets it.
        s.server.stop();
        click(quick, R.id.quick_btn_authcode);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.http_hint_exception), message(dialog()));
    }

    @Test
    public void quickPayRefusesABadFieldBeforeSending() throws Exception {
        QuickPayAct quick = quickPay();
        type(quick, R.id.quick_edtxt_cvv2, "12");
        type(quick, R.id.quick_edtxt_authcode, "123456");
        click(quick, R.id.login_btn_login);
        // A two-digit card verification code is refused with a toast.
        assertEquals("请输入3位卡验证码", ShadowToast.getTextOfLatestToast());
        // Nothing reached the server: the order is still unpaid, so the corrected form pays it.
        type(quick, R.id.quick_edtxt_cvv2, "123");
        click(quick, R.id.login_btn_login);
        // The corrected form reaches the result screen.
        open(QuickPayResultAct.class);
    }
}

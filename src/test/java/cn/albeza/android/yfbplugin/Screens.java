package cn.albeza.android.yfbplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.albeza.android.yfbplugin.device.DeviceControl;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import standin.PayServer;

/**
 * Runs the plug-in as the merchant app and Android would: the pay server stand-in behind the
 * proxy setting, MyIntentService bound with a TN and a callback, and each started screen opened.
 */
public final class Screens {
    public final List<String> payEnds = new ArrayList<String>();
    public PayServer server;

    public final IRemoteServiceCallback callback = new IRemoteServiceCallback.Stub() {
        @Override
        public void payEnd(boolean isEnd, String result) {
            payEnds.add(isEnd + " " + result);
        }
    };

    public Screens() throws Exception {
        DeviceControl.instance = null; // its handlers belong to an earlier test's main looper
        // A phone with a mounted SD card that has room, where signatures and receipts are saved.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory().getPath(), 100000, 100000, 100000);
        server = new PayServer(new File(System.getProperty("standin.payserver", "stubs/payserver.properties")), 0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop();
    }

    /** The merchant app's part: binds MyIntentService and hands it the TN and the callback. */
    public void pay(String tn) throws Exception {
        MyIntentService service = Robolectric.setupService(MyIntentService.class);
        IRemoteService.Stub.asInterface(service.onBind(new Intent())).pay(tn, callback);
    }

    /** Lets the main thread run (answers, timers, reader callbacks) until done holds, for up to 20 s. */
    public static void until(BooleanSupplier done) {
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Intent nextStarted() {
        until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Opens the screen that was started last, which must be a cls. */
    public static <T extends Activity> T open(Class<T> cls) {
        Intent intent = nextStarted();
        assertNotNull("no screen started, expected " + cls.getSimpleName(), intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    public static AlertDialog dialog() {
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    public static String message(AlertDialog dialog) {
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    public static void confirm(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void click(Activity act, int id) {
        act.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void type(Activity act, int id, String text) {
        ((TextView) act.findViewById(id)).setText(text);
    }

    /** Presses the keys of the popup keypad (SecureKeyboard) whose labels spell digits, then its done key. */
    public static void keypad(String digits, int doneId) {
        View pad = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (char c : digits.toCharArray()) {
            withText(pad, String.valueOf(c)).performClick();
        }
        pad.findViewById(doneId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View withText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isClickable()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

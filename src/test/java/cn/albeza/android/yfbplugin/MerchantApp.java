package cn.albeza.android.yfbplugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start (README): the stand-ins and the plug-in under Robolectric, and the merchant app's part,
 * which binds MyIntentService with the TN given as -Dtn and a callback that prints payEnd. Each
 * screen is printed as it opens; the run ends at payEnd or after -Dseconds (default 15).
 */
@RunWith(RobolectricTestRunner.class)
public class MerchantApp {

    @Test
    public void run() throws Exception {
        Screens standIns = new Screens();
        Application app = RuntimeEnvironment.getApplication();
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) {
                System.out.println("screen: " + a.getClass().getSimpleName());
            }
            public void onActivityStarted(Activity a) {
            }
            public void onActivityResumed(Activity a) {
            }
            public void onActivityPaused(Activity a) {
            }
            public void onActivityStopped(Activity a) {
            }
            public void onActivitySaveInstanceState(Activity a, Bundle b) {
            }
            public void onActivityDestroyed(Activity a) {
            }
        });
        // A one-element array, because the anonymous callback can only capture effectively final
        // locals.
        final boolean[] ended = {false};
        MyIntentService service = Robolectric.setupService(MyIntentService.class);
        // Without -Dtn, a default TN is used: JSON holding a trade serial number and mode "1".
        IRemoteService.Stub.asInterface(service.onBind(new Intent())).pay(
                System.getProperty("tn", "{\"TradeSn\":\"20261217000000000000000000000001\",\"mode\":\"1\"}"),
                new IRemoteServiceCallback.Stub() {
                    public void payEnd(boolean isEnd, String result) {
                        System.out.println("payEnd(" + isEnd + ", \"" + result + "\")");
                        ended[0] = true;
                    }
                });
        AlertDialog shown = null;
        // With the default of 15, the deadline is 15000 ms from now.
        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("seconds", 15);
        while (!ended[0] && System.currentTimeMillis() < end) {
            // getNextStartedActivity removes the intent from the queue, so each started screen is
            // built only once.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup();
            }
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // shown remembers the last printed dialog, so a dialog that stays open is not printed
            // again on every 50 ms pass.
            if (dialog != null && dialog != shown && dialog.isShowing()) {
                shown = dialog;
                System.out.println("dialog: " + shadowOf(dialog).getMessage());
            }
            // Runs queued main-thread work, such as server answers, timers and reader callbacks,
            // that the activities posted.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        standIns.stop();
    }
}

/*
 * Shows a title-less dialog with a spinner and a text line built in code. getHandler exposes a
 * main-thread Handler, so background work can replace the text by sending a message whose obj
 * holds it.
 */
package cn.albeza.android.yfbplugin.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中对话框：转圈加提示文字；getHandler() 收到带文字的消息时更新提示
 */
public class LoadingDialog extends Dialog {

    private final TextView messageView;

    /**
     * Bound to the main looper, so messages sent from any thread update the TextView on the UI
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj != null) {
                messageView.setText(msg.obj.toString());
            }
        }
    };

    public LoadingDialog(Context context, boolean cancelable, String msg) {
        super(context);
        // Must come before setContentView, which the platform requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setPadding(30, 30, 30, 30);
        layout.addView(new ProgressBar(context));
        messageView = new TextView(context);
        messageView.setText(msg);
        layout.addView(messageView);
        setContentView(layout);
        setCancelable(cancelable);
    }

    public Handler getHandler() {
        return handler;
    }
}

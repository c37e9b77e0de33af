/*
 * Wraps AlertDialog.Builder in a chainable API: setters forward to the platform builder and return
 * this. build and builder also return this and change nothing. show creates and displays the
 * dialog, and wrap adapts the View.OnClickListener button callbacks.
 */
package cn.albeza.android.yfbplugin.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * 提示对话框，按钮点击交给调用方的View.OnClickListener，点击后对话框关闭
 */
public class AlertDialogBuilder {

    private final AlertDialog.Builder builder;

    public AlertDialogBuilder(Context context) {
        builder = new AlertDialog.Builder(context);
    }

    public AlertDialogBuilder build() {
        return this;
    }

    public AlertDialogBuilder builder() {
        return this;
    }

    public AlertDialogBuilder setTitle(String title) {
        builder.setTitle(title);
        return this;
    }

    public AlertDialogBuilder setMessage(String msg) {
        builder.setMessage(msg);
        return this;
    }

    public AlertDialogBuilder setCancelable(boolean cancelable) {
        builder.setCancelable(cancelable);
        return this;
    }

    public AlertDialogBuilder setPositiveButton(String text, View.OnClickListener listener) {
        builder.setPositiveButton(text, wrap(listener));
        return this;
    }

    public AlertDialogBuilder setNegativeButton(String text, View.OnClickListener listener) {
        builder.setNegativeButton(text, wrap(listener));
        return this;
    }

    public AlertDialog show() {
        return builder.show();
    }

    /**
     * The adapter passes null as the View, so listeners must not use their argument. A null
     * listener is accepted here but throws when its button is clicked.
     */
    private static DialogInterface.OnClickListener wrap(final View.OnClickListener listener) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onClick(null);
            }
        };
    }
}

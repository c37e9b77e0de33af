/*
 * Shows a progress dialog while a Runnable runs on a new background thread, then dismisses the
 * dialog by posting to the supplied Handler. Both public entry points delegate to
 * executeWithProgress and discard any exception it throws; runWithProgress always makes the dialog
 * cancelable, while show lets the caller choose.
 */
package cn.albeza.android.yfbplugin.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

/**
 * 后台任务执行时进度条提示工具类
 */
public abstract class ProgressDialogUtil {
    /**
     * 创建进度条对话框
     *
     * @param context Context
     * @param message 提示信息
     * @return ProgressDialog
     */
    private static ProgressDialog buildProgressDialog(Context context, String message) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setIndeterminate(false);
        progressDialog.setMessage(message);
        return progressDialog;
    }

    public static void runWithProgress(Context context, Handler handler, String message,
                                       Runnable runnable, DialogInterface.OnDismissListener onDismissListener) {
        try {
            executeWithProgress(context, handler, message, runnable, onDismissListener, true);
        } catch (Exception e) {
        }
    }

    public static void show(Context context, Handler handler, String message,
                                                 Runnable runnable, DialogInterface.OnDismissListener onDismissListener, boolean cancelable) {
        try {
            executeWithProgress(context, handler, message, runnable, onDismissListener, cancelable);
        } catch (Exception e) {
        }
    }

    private static void executeWithProgress(Context context, Handler handler, String message,
                                            final Runnable runnable, DialogInterface.OnDismissListener onDismissListener, boolean cancelable) {
        final ProgressDialog progressDialog = buildProgressDialog(context, message);

        progressDialog.setCancelable(cancelable);
        if (onDismissListener != null) {
            // The dismiss listener is attached before show, so it also fires when the user
            // cancels, which, when the dialog is cancelable, can happen while the task is still
            // running.
            progressDialog.setOnDismissListener(onDismissListener);
        }
        progressDialog.show();
        // 在子线程执行任务，完成后回到handler所在线程关闭进度条
        new Thread() {
            @Override
            public void run() {
                runnable.run();
                // The dismissal is posted only after runnable returns, so dismiss and the dismiss
                // listener run on the thread that owns handler; any exception from dismiss is
                // discarded.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            progressDialog.dismiss();
                        } catch (Exception ex) {
                        }
                    }
                });
            }
        }.start();
    }
}

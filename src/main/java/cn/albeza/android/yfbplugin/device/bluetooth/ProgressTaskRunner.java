/*
 * Shows a progress dialog on the caller's thread, runs a task on a new background thread, then
 * posts the dialog's dismissal back through the caller's Handler so it happens on that Handler's
 * thread. Both public entry points go through showAndRunTask. The plain variant always makes the
 * dialog cancelable. Each entry point swallows any exception thrown while building or showing the
 * dialog or starting the thread, so the caller gets no signal that the task never started.
 */
package cn.albeza.android.yfbplugin.device.bluetooth;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

abstract class ProgressTaskRunner {

    private static ProgressDialog createProgressDialog(Context context,
                                                       String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setIndeterminate(false);
        dialog.setMessage(message);
        return dialog;
    }

    /**
     * @param context           调用方Activity
     * @param handler           调用方Activity的Handler，方便run()中和UI交互
     * @param message           对话框显示的文字
     * @param execute           在后台线程执行的任务
     * @param dismissListener   在执行完毕后，dialog消失时的回调
     */
    public static void runWithProgress(Context context, Handler handler, String message, Runnable execute, DialogInterface.OnDismissListener dismissListener) {
        try {
            showAndRunTask(context, handler, message, execute, dismissListener, true);
        } catch (Exception e) {
            return;
        }
    }

    /**
     * @param context           调用方Activity
     * @param handler           调用方Activity的Handler，方便run()中和UI交互
     * @param message           对话框显示的文字
     * @param execute           在后台线程执行的任务
     * @param dismissListener   在执行完毕后，dialog消失时的回调
     * @param cancelable        对话框是否可取消
     */
    public static void runWithProgressCancelable(Context context,
                                                 Handler handler, String message, Runnable execute,
                                                 DialogInterface.OnDismissListener dismissListener,
                                                 boolean cancelable) {
        try {
            showAndRunTask(context, handler, message, execute, dismissListener, cancelable);
        } catch (Exception e) {
            return;
        }
    }

    private static void showAndRunTask(Context context, final Handler handler, String message, final Runnable task, DialogInterface.OnDismissListener dismissListener, boolean cancelable) {
        final ProgressDialog dialog = createProgressDialog(context, message);
        dialog.setCancelable(cancelable);
        if (dismissListener != null) {
            // The listener fires on every dismissal, including the user cancelling a cancelable
            // dialog while the task keeps running in the background.
            dialog.setOnDismissListener(dismissListener);
        }
        dialog.show();
        new Thread() {
            @Override
            public void run() {
                task.run();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The dialog's window may already be gone by the time this runs, for
                            // instance after a cancel or after the Activity finished; any
                            // exception from dismiss is ignored.
                            dialog.dismiss();
                        } catch (Exception e) {
                        }
                    }
                });
            }
        }.start();
    }
}

/*
 * Cancels an AsyncTask and allows its running thread to be interrupted, skipping null or
 * already-cancelled tasks.
 */
package cn.albeza.android.yfbplugin.util;

import android.os.AsyncTask;

/**
 * 后台任务的取消
 */
public class TaskRegistry {

    public static void cancel(AsyncTask<?, ?, ?> task) {
        if (task != null && !task.isCancelled()) {
            task.cancel(true);
        }
    }
}

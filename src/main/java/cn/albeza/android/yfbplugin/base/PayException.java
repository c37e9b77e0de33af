/*
 * Serves two roles. wrap turns any exception into a PayException carrying it as cause. The lazily
 * created singleton from getInstance handles uncaught exceptions: it logs the thread name and
 * stack trace, then passes the exception to the default handler that existed when the singleton
 * was built.
 */
package cn.albeza.android.yfbplugin.base;

import android.content.Context;

import cn.albeza.android.yfbplugin.util.AppLogger;

/**
 * 支付异常：wrap 把其他异常包成 PayException；getInstance 得到的实例作为全局未捕获异常处理器，
 * 记下异常后交给原来的处理器
 */
public class PayException extends Exception implements Thread.UncaughtExceptionHandler {

    private static PayException instance;

    private Thread.UncaughtExceptionHandler defaultHandler;

    private PayException() {
        // Captured only in the private constructor, so instances made through the public cause
        // constructor keep null here and only log.
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    public PayException(Throwable cause) {
        super(cause);
    }

    public static synchronized PayException getInstance(Context context) {
        if (instance == null) {
            instance = new PayException();
        }
        return instance;
    }

    /** The handler only logs, so it keeps no screen's context. */
    public void init(Context context) {
    }

    public static PayException wrap(Exception e) {
        return new PayException(e);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        AppLogger.getInstance().error("未捕获异常 " + thread.getName() + ": " + android.util.Log.getStackTraceString(ex));
        if (defaultHandler != null && defaultHandler != this) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}

/*
 * Sends messages to the Android log under one fixed tag through a single shared instance. log,
 * debug, info and error map to the verbose, debug, info and error levels, and e also logs at error
 * level.
 */
package cn.albeza.android.yfbplugin.util;

import android.util.Log;

/**
 * 日志工具类
 */
public class AppLogger {

    private static final String TAG = "yfbplugin";

    private static final AppLogger INSTANCE = new AppLogger();

    protected AppLogger() {
    }

    public static AppLogger getInstance() {
        return INSTANCE;
    }

    public void log(String msg) {
        Log.v(TAG, msg);
    }

    public void debug(String msg) {
        Log.d(TAG, msg);
    }

    public void info(String msg) {
        Log.i(TAG, msg);
    }

    public void error(String msg) {
        Log.e(TAG, msg);
    }

    public void e(String msg) {
        Log.e(TAG, msg);
    }
}

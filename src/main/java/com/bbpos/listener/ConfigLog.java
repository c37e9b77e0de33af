package com.bbpos.listener;

import android.util.Log;

/**
 * Keeps a record of the reader's auto-configuration results in the log.
 */
final class ConfigLog {

    private static final String TAG = "ConfigLog";

    static void record(String settings) {
        Log.i(TAG, "auto config: " + settings);
    }
}

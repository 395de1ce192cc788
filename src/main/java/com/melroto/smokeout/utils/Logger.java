/*
 * Wraps android.util.Log with one fixed tag and a compile-time switch; while USE_LOGS is false,
 * every level returns before calling Log, so no message is written.
 */
package com.melroto.smokeout.utils;

import android.util.Log;

public class Logger {
    private static final String LOG_TAG = "melroto";

    /**
     * Setting this to true sends all five levels to logcat under LOG_TAG.
     */
    private static final boolean USE_LOGS = false;

    public static void d(final String msg) {
        if (!USE_LOGS) return;
        Log.d(LOG_TAG, msg);
    }

    public static void w(final String msg) {
        if (!USE_LOGS) return;
        Log.w(LOG_TAG, msg);
    }

    public static void e(final String msg) {
        if (!USE_LOGS) return;
        Log.e(LOG_TAG, msg);
    }

    public static void i(final String msg) {
        if (!USE_LOGS) return;
        Log.i(LOG_TAG, msg);
    }

    public static void v(final String msg) {
        if (!USE_LOGS) return;
        Log.v(LOG_TAG, msg);
    }
}

/*
 * Writes to logcat under one fixed tag, or under the caller's tag for the two-argument debug;
 * String.valueOf logs a null message as the text null.
 */
package com.garvevio.opensdk.util;

import android.util.Log;

public class Logger {
    private static final String TAG = "GarveVioOpenSDK";

    public static void log(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}

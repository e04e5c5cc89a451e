/*
 * Writes error-level log lines under the fixed tag "beautician", or under a tag the caller passes.
 */
package com.zaldemex.beautician.util;

import android.util.Log;

/**
 * 日志输出
 */
public class Logger {
    private static final String TAG = "beautician";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}

/*
 * Forwards tag and message unchanged to android.util.Log at debug, info or error level, with an
 * optional Throwable at error level.
 */
package com.vivo.libs.utils;

import android.util.Log;

/**
 * Static log calls of the libs, handed on to android.util.Log.
 */
public class DebugLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}

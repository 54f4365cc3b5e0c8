/*
 * Wraps Log.d so debug messages are written only in builds whose build type is "debug".
 */
package com.vivo.remoteassistance.util;

import android.util.Log;

import com.vivo.remoteassistance.BuildConfig;

public class DebugLog2 {

    /**
     * Evaluated once when the class loads.
     */
    private static final boolean PRINT_LOG = BuildConfig.BUILD_TYPE.equals("debug");

    public static void debug(String tag, String msg) {
        if (PRINT_LOG) {
            Log.d(tag, msg);
        }
    }
}

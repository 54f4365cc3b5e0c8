/*
 * Debug logging helpers: logDebugIf writes "tag : msg", or "null" for a null message, under the
 * UsageData tag only when its flag is true; logDebug always passes false.
 */
package com.vivo.datausage;

import android.util.Log;

public class UsageLog {

    public static void logDebug(String tag, String msg) {
        logDebugIf(tag, msg, false);
    }

    public static void logDebugIf(String tag, String msg, boolean debugEnabled) {
        if (debugEnabled) {
            String message = msg != null ? tag + " : " + msg : "null";
            Log.d("UsageData", message);
        }
    }
}

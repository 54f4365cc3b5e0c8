/*
 * Writes verbose-level messages to the Android log under the tag VncServer.
 */
package com.vivo.remoteassistance;

import android.util.Log;

public class VncLogger {

    public static void logVerbose(String logInfo) {
        Log.v("VncServer", logInfo);
    }
}

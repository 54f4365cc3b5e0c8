/*
 * Prefixes debug messages with the caller's class, method, the BUILD tag and line number, as in
 * "Foo:run:150506-42=>msg", so each log line shows where it came from.
 */
package com.vivo.doctors.network;

import android.util.Log;

public class AppLog {
    private static final String BUILD = "150506";

    private static String buildLogPrefix() {
        String className = "";
        String metodName = "";
        int lineNumber = 0;

        StackTraceElement[] stacktrace = new Throwable().getStackTrace();
        if (stacktrace.length > 2) {
            // Frame 0 is buildLogPrefix and frame 1 is debug, so frame 2 is debug's caller;
            // calling buildLogPrefix through another helper would name the wrong frame.
            StackTraceElement e = stacktrace[2];
            try {
                className = Class.forName(e.getClassName()).getSimpleName();
                metodName = e.getMethodName();
                lineNumber = e.getLineNumber();
            } catch (ClassNotFoundException ex) {

            }
        }

        return className + ":" + metodName + ":" + BUILD + "-" + lineNumber + "=>";
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, buildLogPrefix() + msg);
    }
}

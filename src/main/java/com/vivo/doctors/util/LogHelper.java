/*
 * Builds tags by putting VDS_ in front of a name or a class's simple name, so getTag("Net") gives
 * VDS_Net and any package is dropped. makeTag and a(Class) are aliases of getTag. log, debug and
 * a(String, String) write at debug level, while error and both logError overloads write at error
 * level.
 */
package com.vivo.doctors.util;

import android.util.Log;

/**
 * The app's logger: tags are "VDS_" and a name; messages go to android.util.Log.
 */
public class LogHelper {

    private static final String TAG_PREFIX = "VDS_";

    public static String getTag(String name) {
        return TAG_PREFIX + name;
    }

    public static String getTag(Class<?> cls) {
        return getTag(cls.getSimpleName());
    }

    public static String makeTag(String name) {
        return getTag(name);
    }

    public static String makeTag(Class<?> cls) {
        return getTag(cls);
    }

    public static String a(Class<?> cls) {
        return getTag(cls);
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void a(String tag, String msg) {
        log(tag, msg);
    }

    public static void debug(String tag, String msg) {
        log(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void logError(String tag, String msg) {
        error(tag, msg);
    }

    public static void logError(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}

/*
 * One helper resolves the running app's label through its ApplicationInfo and the PackageManager
 * and returns it as a plain String; no signature is read here.
 */
package com.vivo.upgradelibrary.utils;

import android.content.Context;

public class ApkSignatureUtils {
    /**
     * The label of the running app, as the launcher shows it.
     */
    public static String getApplicationName(Context context) {
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }
}

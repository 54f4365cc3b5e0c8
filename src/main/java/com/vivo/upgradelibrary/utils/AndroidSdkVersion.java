/*
 * Static checks of the running device's API level against fixed thresholds: 26 and up, 24 and up,
 * and below 21.
 */
package com.vivo.upgradelibrary.utils;

import android.os.Build;

public class AndroidSdkVersion {
    public static boolean isUpAndroid8() {
        return Build.VERSION.SDK_INT >= 26;
    }

    public static boolean isUpAndroid7() {
        return Build.VERSION.SDK_INT >= 24;
    }

    public static boolean isBelowAndroid5() {
        return Build.VERSION.SDK_INT < 21;
    }
}

/*
 * Applies a binary patch to an installed APK through a native library that is loaded once, when
 * the class initializes. If the load fails, the failure is logged and patching stays disabled, so
 * applyPatch returns -1 without calling native code.
 */
package com.evmerel.appstore.download;

import com.vivo.upgradelibrary.log.LogPrinter;

public class BspatchApk {
    private static final String TAG = "BspatchApk";
    private static boolean sIsSupportPatch = false;

    static {
        try {
            // The library name is the TAG string, so renaming TAG changes which native library is
            // loaded.
            System.loadLibrary(TAG);
            sIsSupportPatch = true;
        } catch (Throwable e) {
            LogPrinter.print(TAG, "loadLibrary failed, stack:" + e);
            sIsSupportPatch = false;
        }
    }

    private native int applyPatchToOldApk(String oldApkPath, String newApkPath, String patchPath);

    public static boolean isSupportPatch() {
        return sIsSupportPatch;
    }

    public int applyPatch(String oldApkPath, String newApkPath, String patchPath) {
        int result = -1;
        if (isSupportPatch()) {
            try {
                result = applyPatchToOldApk(oldApkPath, newApkPath, patchPath);
            } catch (Throwable e) {
                LogPrinter.print(TAG, "applyPatch error.", e.getMessage());
            }
        }
        return result;
    }
}

/*
 * Static wrappers over UserHandle that tell whether a uid belongs to an app and give its per-user
 * app id.
 */
package com.vivo.datausage;

import android.os.UserHandle;

public class AppUidUtil {
    private static String tag = "AppHandle";

    public static boolean isAppUid(int uid) {
        return UserHandle.isApp(uid);
    }

    public static int getAppId(int uid) {
        return UserHandle.getAppId(uid);
    }
}

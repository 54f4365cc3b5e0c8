/*
 * Keeps this app's package name, version code, version name and APK path in static fields set by
 * the caller. From these and from Build it builds the query parameters of an app or system update
 * request. QueryNetThreadFactory reads the parameters on each query, and the version code when it
 * reports back, so the setters must run before a query starts.
 */
package com.vivo.upgradelibrary.network;

import android.os.Build;

import com.vivo.libs.utils.MdFive;
import com.vivo.upgradelibrary.UpgradeModleConfig;
import com.vivo.upgradelibrary.UpgrageModleHelper;
import com.vivo.upgradelibrary.sharedpreferences.ModifySharedPreferencesManager;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Gathers what the update servers are told about this app and this phone.
 */
public class CollectNetRequestParamsManager {
    public enum RequestType {
        QueryAppUpdateServer, QuerySystemUpdateServer
    }

    /**
     * Name and version name start empty and the version code starts at 0 until set. The APK path
     * starts null, which turns patch parameters off.
     */
    private static String sPackageName = "";
    private static int sVersionCode;
    private static String sVersionName = "";
    private static String sPackageSrcDir;

    public static void setPackageName(String packageName) {
        sPackageName = packageName;
    }

    public static void setVersionCode(int versionCode) {
        sVersionCode = versionCode;
    }

    public static void setVersionName(String versionName) {
        sVersionName = versionName;
    }

    public static void setPackageSrcDir(String packageSrcDir) {
        sPackageSrcDir = packageSrcDir;
    }

    public static String getPackageName() {
        return sPackageName;
    }

    public static int getVersionCode() {
        return sVersionCode;
    }

    /**
     * Runs on a query thread. With patch support the installed APK's MD5 is sent, and kept as
     * "vivo_upgrade_pref_app_self_md5" for checking the patch the server offers.
     */
    static Map<String, String> getRequestParams(RequestType type, int flag) {
        // A LinkedHashMap keeps insertion order, so the URL lists model, system version and
        // Android version first, then the app fields.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("model", Build.MODEL);
        params.put("sysVersion", Build.DISPLAY);
        params.put("androidVer", Build.VERSION.RELEASE);
        // A system update query sends only the three phone fields.
        if (type == RequestType.QuerySystemUpdateServer) {
            return params;
        }
        params.put("pkgName", sPackageName);
        params.put("verCode", String.valueOf(sVersionCode));
        params.put("verName", sVersionName);
        // Sends "1" when the flag has the user-check bit, else "0".
        params.put("userMode", UpgrageModleHelper.containsFlag(flag, UpgrageModleHelper.FLAG_CHECK_BY_USER) ? "1" : "0");
        // Patch parameters need both the flag and a known APK path. Without the path, a
        // patch-capable request goes out as a plain one.
        if (UpgrageModleHelper.containsFlag(flag, UpgrageModleHelper.FLAG_SUPPORT_PATCH_UPDATE) && null != sPackageSrcDir) {
            // Hashes the whole installed APK on every such query. The hash is stored before the
            // request goes out, so the stored value matches what the server was told.
            String md5 = MdFive.calculateMdFive(new File(sPackageSrcDir));
            ModifySharedPreferencesManager.getInstance().get(UpgradeModleConfig.getInstance().PREFERENCES_FILE_NAME)
                    .putString(UpgradeModleConfig.getInstance().PREFERENCES_PROPERITIES.APP_SELF_MD5, md5);
            params.put("patchSup", "1");
            params.put("md5", md5);
        }
        return params;
    }
}

/*
 * Application subclass that, at process start, copies several system properties into static fields
 * so other code can read platform, model, build type and entry flags without querying the
 * properties again. The static helpers check whether a path exists, read a whole text file and
 * compare an Android release string with version 7. The defaults declared below hold until
 * onCreate has run.
 */
package com.vivo.uplog;

import android.app.Application;
import android.os.Build;
import android.os.SystemProperties;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class AppFeature extends Application {
	public static boolean isEngBuild = false;
    private static boolean loggingEnabled = false;
    private static boolean debugEnabled = false;
    private static boolean started = false;
    public static String platform = "MTXXXX";
    public static String deviceModel = "PDXXXX";
    public static String netEntry = "no";
    public static String opEntry = "no";
    public static boolean enabled = true;
    public static String androidVersion = Build.VERSION.RELEASE;
    public static String versionString = androidVersion;

    /** True for "7" on, "10" and later too, whose first character alone sorts below '7'. */
    public static boolean fromVersionSeven(String version) {
        // version must be non-empty because charAt(0) is read first. "6.0" gives false ('6' is
        // below '7' and '.' is not a digit), "8.1" gives true, and "10" gives true through its
        // second digit.
        return version.charAt(0) >= '7' || (version.length() > 1 && Character.isDigit(version.charAt(1)));
    }
    private AppFeature appInstance = null;
    @Override
    public void onCreate() {
        super.onCreate();
        final String tag = "daem_AppFeature";
        Log.d(tag, "i secure onCreate() begin");
        appInstance = this;
        // The entry flags fall back to "no" and the model to "unknown". platform is read without a
        // default, which replaces the placeholder declared above.
        netEntry = SystemProperties.get("ro.vivo.net.entry", "no");
        opEntry = SystemProperties.get("ro.vivo.op.entry", "no");
		platform=SystemProperties.get("ro.vivo.product.platform");
        deviceModel = SystemProperties.get("ro.product.model.bbk", "unknown");
        // Set again on every onCreate, and it reads false before onCreate has run.
        if (SystemProperties.get("ro.build.type").equals("eng")) {
            isEngBuild = true;
        } else {
            isEngBuild = false;
        }

        getApplicationContext();

        Log.d(tag, "i secure onCreate() end");
    }

    public static String getPlatform() {
        return platform;
    }

    public static String getProductModel() {
        return deviceModel;
    }

    public static boolean fileExists(String path) {
        return new File(path).exists();
    }

    /** The file's text without surrounding blanks, or null when it can't be read. */
    public static String readFile(String path) {
        StringBuilder sb = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are joined back with newlines, so lines "a" and "b" come out as "a\nb"
                // once trim removes the final newline.
                sb.append(line).append("\n");
            }
        } catch (IOException e) {
            return null;
        }
        return sb.toString().trim();
    }
}

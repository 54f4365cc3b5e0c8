package com.vivo.doctors.securedaemonservice;

import android.app.Application;
import android.os.SystemProperties;
import android.util.Log;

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
    private AppFeature appInstance = null;
    @Override
    public void onCreate() {
        super.onCreate();
        final String tag = "daem_AppFeature";
        Log.d(tag, "i secure onCreate() begin");
        appInstance = this;
        netEntry = SystemProperties.get("ro.vivo.net.entry", "no");
        opEntry = SystemProperties.get("ro.vivo.op.entry", "no");
		platform=SystemProperties.get("ro.vivo.product.platform");
        deviceModel = SystemProperties.get("ro.product.model.bbk", "unknown");
        if (SystemProperties.get("ro.build.type").equals("eng")) {
            isEngBuild = true;
        } else {
            isEngBuild = false;
        }

        getApplicationContext();

        Log.d(tag, "i secure onCreate() end");
    }
}

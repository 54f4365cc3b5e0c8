/*
 * Collects hardware, build and runtime facts about the device into one flat JSONObject and returns
 * it for each HTTP request. The values come from Build constants, TelephonyManager, display
 * metrics, sysfs CPU entries, and android.os.SystemProperties read through reflection. The helpers
 * never throw. They fall back to a default, a null or 0, and the JSON builder writes whatever they
 * return.
 */
package com.vivo.uplog;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.koushikdutta.async.http.server.AsyncHttpServerRequest;
import com.koushikdutta.async.http.server.AsyncHttpServerResponse;
import com.koushikdutta.async.http.server.HttpServerRequestCallback;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pull hardware and software information
 * 
 */
public class DeviceInfoHandler implements HttpServerRequestCallback {
    private final Context context;
	private Handler handler = null;

    public DeviceInfoHandler(final Context context, final Handler handler) {
        this.context = context;
        this.handler = handler;
    }


    /**
     * Return the CPU core count value
     * 
     * @return The CPU core count value
     */
    public static int getCpuCoreCount() {
        // Stays 1 when the listing fails, for example when listFiles returns null and reading its
        // length throws, which the catch absorbs.
        int res = 1;
        try {
            class CpuDirFilter implements FileFilter {
                @Override
                public boolean accept(File pathname) {
                    // The pattern allows exactly one digit, so only cpu0 through cpu9 are counted
                    // and an entry such as cpu10 is not.
                    if (Pattern.matches("cpu[0-9]", pathname.getName())) {
                        return true;
                    }
                    return false;
                }
            }
            File dir = new File("/sys/devices/system/cpu/");
            File[] files = dir.listFiles(new CpuDirFilter());
            res = files.length;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Calls SystemProperties.getBoolean(key, false) through reflection and returns the boxed
     * result, or null if the lookup or call throws.
     */
    protected static Object getSystemBooleanProperty(String key) {
        Object rc = null;
        try {
            Class<?> clas = Class.forName("android.os.SystemProperties");
            Method methods = clas.getMethod("getBoolean", String.class, boolean.class);
            // getBoolean(String(key), false)
            rc = methods.invoke(clas, key, false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return rc;
    }

    /**
     * Same reflective lookup through SystemProperties.get with default "unknown", so a missing
     * property gives "unknown" while a reflection failure gives null.
     */
    protected static Object getSystemStringProperty(String key) {
        Object rc = null;
        try {
            Class<?> clas = Class.forName("android.os.SystemProperties");

            Method methods = clas.getMethod("get", String.class, String.class);
            // get(String(key), String(def))
            rc = methods.invoke(clas, key, "unknown");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return rc;
    }

    public static JSONObject buildDeviceInfo(Context context) {
        JSONObject jsonDeviceInfo = new JSONObject();
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int width = context.getResources().getDisplayMetrics().widthPixels;
        int height = context.getResources().getDisplayMetrics().heightPixels;
        // The four screen values sent are fractions of the raw pixel size, e.g. 1080x2340 gives
        // screenwidth 270, screenheight 1170, inspectWidth 540 and inspectHeight 780.
        int exceptwidth = width / 4;
        int exceptheight = height / 2;
        int inspectWidth = width / 2;
        int inspectHeight = height / 3;
        try {
            // Status is always 0 here; the key is written before any device value is read.
            jsonDeviceInfo.put("status", 0);
            jsonDeviceInfo.put("bootloader", Build.BOOTLOADER);
            jsonDeviceInfo.put("brand", Build.BRAND);
            jsonDeviceInfo.put("imei", tm.getDeviceId());
            jsonDeviceInfo.put("cpu_abi", Build.CPU_ABI);
            jsonDeviceInfo.put("cpu_abi2", Build.CPU_ABI2);
            jsonDeviceInfo.put("device", Build.DEVICE);
            jsonDeviceInfo.put("board", Build.BOARD);
            jsonDeviceInfo.put("hardware", Build.HARDWARE);
            jsonDeviceInfo.put("host", Build.HOST);
            jsonDeviceInfo.put("id", Build.ID);
            jsonDeviceInfo.put("manufacturer", Build.MANUFACTURER);
            jsonDeviceInfo.put("model", Build.MODEL);
            jsonDeviceInfo.put("product", Build.PRODUCT);
            jsonDeviceInfo.put("radio", Build.getRadioVersion());
            jsonDeviceInfo.put("user", Build.USER);
            // Build.TIME is the build timestamp in milliseconds.
            jsonDeviceInfo.put("time", Build.TIME);

            jsonDeviceInfo.put("sdk_int", Build.VERSION.SDK_INT);
            jsonDeviceInfo.put("version.android", Build.VERSION.RELEASE);
            // With org.json, putting a null value removes the key, so a failed reflective lookup
            // leaves "version.vivo" or "gemini_support" out of the reply.
            jsonDeviceInfo.put("version.vivo", getSystemStringProperty("ro.build.version.bbk"));
            jsonDeviceInfo.put("version.kernel", System.getProperty("os.version"));

            jsonDeviceInfo.put("codename", Build.VERSION.CODENAME);
            jsonDeviceInfo.put("gemini_support", getSystemBooleanProperty("ro.mediatek.gemini_support"));
            jsonDeviceInfo.put("numcores", getCpuCoreCount());
            jsonDeviceInfo.put("cpufrequence", getCpuMaxFreq());
            // Milliseconds since boot, including time spent in deep sleep.
            jsonDeviceInfo.put("elapsedtime", SystemClock.elapsedRealtime());
            jsonDeviceInfo.put("screenwidth", exceptwidth);
            jsonDeviceInfo.put("screenheight", exceptheight);
            jsonDeviceInfo.put("inspectWidth", inspectWidth);
            jsonDeviceInfo.put("inspectHeight", inspectHeight);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonDeviceInfo;
    }

    /**
     * Return the CPU max frequence
     * 
     * @return long type CpuMaxFreq
     */
    public static long getCpuMaxFreq() {
        // Picks the first of cpu0 through cpu7 that has a cpufreq directory and reads that core's
        // cpuinfo_max_freq.
        long cpufreq = 0;
        String fileName = "/sys/devices/system/cpu/cpu0/cpufreq";
        File file = new File(fileName);
        File file1 = new File("/sys/devices/system/cpu/cpu1/cpufreq");
        File file2 = new File("/sys/devices/system/cpu/cpu2/cpufreq");
        File file3 = new File("/sys/devices/system/cpu/cpu3/cpufreq");
        File file4 = new File("/sys/devices/system/cpu/cpu4/cpufreq");
        File file5 = new File("/sys/devices/system/cpu/cpu5/cpufreq");
        File file6 = new File("/sys/devices/system/cpu/cpu6/cpufreq");
        File file7 = new File("/sys/devices/system/cpu/cpu7/cpufreq");
        if (file.exists()) {
            fileName = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq";
        } else if (file1.exists()) {
            fileName = "/sys/devices/system/cpu/cpu1/cpufreq/cpuinfo_max_freq";
        } else if (file2.exists()) {
            fileName = "/sys/devices/system/cpu/cpu2/cpufreq/cpuinfo_max_freq";
        } else if (file3.exists()) {
            fileName = "/sys/devices/system/cpu/cpu3/cpufreq/cpuinfo_max_freq";
        } else if (file4.exists()) {
            fileName = "/sys/devices/system/cpu/cpu4/cpufreq/cpuinfo_max_freq";
        } else if (file5.exists()) {
            fileName = "/sys/devices/system/cpu/cpu5/cpufreq/cpuinfo_max_freq";
        } else if (file6.exists()) {
            fileName = "/sys/devices/system/cpu/cpu6/cpufreq/cpuinfo_max_freq";
        } else if (file7.exists()) {
            fileName = "/sys/devices/system/cpu/cpu7/cpufreq/cpuinfo_max_freq";
        } else {
            // When none of the eight directories exists, a fixed value is returned without reading
            // any file.
            return 1651200;
        }
        BufferedReader cpuMaxFreqFile = null;
        try {
            ProcessBuilder cmd;
            // The file is read through a /system/bin/cat child process, and only the first line of
            // its output is used.
            String[] args = {"/system/bin/cat", fileName};
            cmd = new ProcessBuilder(args);
            Process process = cmd.start();
            cpuMaxFreqFile = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = cpuMaxFreqFile.readLine();
            // An empty output makes readLine return null, and parseLong then throws
            // NumberFormatException, so the method returns 0.
            cpufreq = Long.parseLong(line, 10);
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
        } finally {
            // Only the reader is closed; the child process is not waited on.
            if (cpuMaxFreqFile != null) {
                try {
                    cpuMaxFreqFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return cpufreq;
    }

    /** {@inheritDoc} */
    @Override
    public void onRequest(final AsyncHttpServerRequest request, final AsyncHttpServerResponse response) {
        // The info is rebuilt for every request, so elapsedtime and the CPU values are read fresh
        // each time.
        response.send(buildDeviceInfo(context));
    }
}

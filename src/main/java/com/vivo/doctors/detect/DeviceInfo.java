/*
 * Collects a device snapshot: model and version properties through a getprop shell call, CPU core
 * count and highest max frequency from sysfs, the IMEI, uptime, screen metrics copied from
 * CloudInspectLayout's static fields, and the latest available software version. collectInfo()
 * fills the public fields in one pass and then logs them. The screen values are only meaningful if
 * CloudInspectLayout has already set its statics.
 */
package com.vivo.doctors.detect;

import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.vivo.doctors.ui.CloudInspectLayout;
import com.vivo.net.VersionChecker;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceInfo {

    private final String logTag = "Device";
    private final boolean supported = true;
    public String model;
    public String androidVersion;
    public String romVersion;
    public String productVersion;
    public String softVersion;
    public String latestVersion;
    private final String unknownValue = "unknown";
    /**
     * "0" stands for no device id; collectInfo() replaces it when the telephony service returns
     * one.
     */
    public String imei = "0";
    public int maxFreq = 0;
    public int cpuCount = 0;
    public String uptime = "";
    public int screenWidth = 0;
    public int screenHeight = 0;
    public int screenDpi = 0;

    /**
     * Pads a non-negative value to two digits: 7 gives "07", 12 stays "12".
     */
    private static String zeroCompletion(int i) {
        return (i >= 10) ? String.valueOf(i) : "0" + String.valueOf(i);
    }

    /**
     * Splits a count of seconds into h:mm:ss without wrapping hours, e.g. 3725 gives "1:02:05" and
     * 90061 gives "25:01:01".
     */
    private static String getUptime(long uptime) {
        int s = (int) (uptime % 60);
        int m = (int) (uptime / 60 % 60);
        int h = (int) (uptime / 3600);
        return h + ":" + zeroCompletion(m) + ":" + zeroCompletion(s);
    }

    /**
     * Reads a system property by running getprop through the shell and taking the first output
     * line. A null or blank name, or an empty first line, yields defaultValue.
     */
    public static String getProp(String propName, String defaultValue) {
        if (propName == null || propName.trim().equals("")) {
            return defaultValue;
        }
        String val = defaultValue;
        String value[] = com.vivo.doctors.util.ShellUtils.exec2("getprop " + propName).split("\r\n");
        if (!value[0].equals("")) {
            val = value[0];
        }
        return val;
    }

    public static String getUptime() {
        // elapsedRealtime keeps counting through deep sleep, so this is time since boot including
        // sleep, truncated to whole seconds.
        long ut = SystemClock.elapsedRealtime() / 1000;
        return getUptime(ut);
    }

    public void collectInfo() {
        model = getProp("ro.product.model", unknownValue);
        androidVersion = DeviceInfo.getProp("ro.build.version.release", unknownValue);
        romVersion = DeviceInfo.getProp("ro.vivo.rom.version", unknownValue);
        productVersion = DeviceInfo.getProp("ro.build.version.bbk", unknownValue);
        // softVersion is the last underscore-separated piece only when there are at least three
        // pieces, e.g. "X_Y_Z" gives "Z". With fewer pieces it keeps its earlier value, null on a
        // new object, which also flows into latestVersion below.
        String version_strs[] = productVersion.split("_");
        if (version_strs.length > 2) {
            softVersion = version_strs[version_strs.length - 1];
        }

        maxFreq = readMaxCpuFreq();
        cpuCount = countCpuCores();
        TelephonyManager telephonyManager = SystemServices.getInstance().getTelephonyManager();
        String imeiString = telephonyManager.getDeviceId();
        imei = (imeiString == null) ? "0" : imeiString;

        uptime = getUptime();
        // These are static values owned by the layout class; whatever it holds at this moment is
        // copied.
        screenWidth = CloudInspectLayout.screenWidth;
        screenHeight = CloudInspectLayout.screenHeight;
        screenDpi = CloudInspectLayout.screenDensity;

        /* Without a fetched latest version, the current soft version is used */
        String nowLatestVersion = VersionChecker.fetchVersion();
        if (nowLatestVersion == null || "".equals(nowLatestVersion)) {
            latestVersion = softVersion;
        } else {
            latestVersion = nowLatestVersion;
        }
        logInfo();
    }

    /**
     * Lists /sys/devices/system/cpu and counts entries whose whole name is "cpu" plus one digit.
     * cpu0 to cpu7 count as eight, while "cpufreq", "cpuidle" or a two-digit name such as "cpu10"
     * do not.
     */
    public int countCpuCores() {
        int count = 0;
        String value[] = com.vivo.doctors.util.ShellUtils.exec2("ls /sys/devices/system/cpu").split("\r\n");
        Pattern pat = Pattern.compile("cpu[0-9]");
        for (String s : value) {
            Matcher matcher = pat.matcher(s);
            if (matcher.matches()) {
                count++;
            }
        }
        return count;
    }

    /**
     * 对单个 cpu 的最大频率进行比较筛选，排在最后的就是手机 cpu 最大的频率
     */
    public int readMaxCpuFreq() {
        ArrayList<String> freqList = new ArrayList<String>();
        // Eight slots, one for each of cpu0 to cpu7, start as "0", so cores without a cpufreq
        // directory sort to the front and never win.
        String[] frequency = new String[8];
        for (int i = 0; i < 8; i++) {
            frequency[i] = "0";
        }
        final File file0 = new File("/sys/devices/system/cpu/cpu0/cpufreq");
        final File file1 = new File("/sys/devices/system/cpu/cpu1/cpufreq");
        final File file2 = new File("/sys/devices/system/cpu/cpu2/cpufreq");
        final File file3 = new File("/sys/devices/system/cpu/cpu3/cpufreq");
        final File file4 = new File("/sys/devices/system/cpu/cpu4/cpufreq");
        final File file5 = new File("/sys/devices/system/cpu/cpu5/cpufreq");
        final File file6 = new File("/sys/devices/system/cpu/cpu6/cpufreq");
        final File file7 = new File("/sys/devices/system/cpu/cpu7/cpufreq");

        // Each core's cpuinfo_max_freq, in kHz, is read only if its cpufreq directory exists. The
        // order of the reads does not matter, because the whole array is sorted afterwards.
        if (file1.exists()) {
            frequency[1] = com.vivo.doctors.util.ShellUtils.exec2("cat /sys/devices/system/cpu/cpu1/cpufreq/cpuinfo_max_freq");
            if (frequency[1] != null) {
                freqList.add(frequency[1]);
            }
        }
        if (file2.exists()) {
            frequency[2] = com.vivo.doctors.util.ShellUtils.exec2("cat /sys/devices/system/cpu/cpu2/cpufreq/cpuinfo_max_freq");
            if (frequency[2] != null) {
                freqList.add(frequency[2]);
            }
        }
        if (file0.exists()) {
            frequency[0] = com.vivo.doctors.util.ShellUtils.exec2("cat /sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
            if (frequency[0] != null) {
                freqList.add(frequency[0]);
            }
        }
        if (file3.exists()) {
            frequency[3] = com.vivo.doctors.util.ShellUtils.exec2("cat /sys/devices/system/cpu/cpu3/cpufreq/cpuinfo_max_freq");
            if (frequency[3] != null) {
                freqList.add(frequency[3]);
            }
        }
        if (file4.exists()) {
            frequency[4] = com.vivo.doctors.util.ShellUtils.exec2("cat /sys/devices/system/cpu/cpu4/cpufreq/cpuinfo_max_freq");
            if (frequency[4] != null) {
                freqList.add(frequency[4]);
            }
        }
        if(file5.exists()){
            frequency[5] = com.vivo.doctors.util.ShellUtils.exec2("cat /sys/devices/system/cpu/cpu5/cpufreq/cpuinfo_max_freq");
            if (frequency[5] != null) {
                freqList.add(frequency[5]);
            }
        }
        if(file6.exists()){
            frequency[6] = com.vivo.doctors.util.ShellUtils.exec2("cat /sys/devices/system/cpu/cpu6/cpufreq/cpuinfo_max_freq");
            if (frequency[6] != null) {
                freqList.add(frequency[6]);
            }
        }
        if(file7.exists()){
            frequency[7] = com.vivo.doctors.util.ShellUtils.exec2("cat /sys/devices/system/cpu/cpu7/cpufreq/cpuinfo_max_freq");
            if (frequency[7] != null) {
                freqList.add(frequency[7]);
            }
        }

        int maxCpuFreq = 0;
        if (!file0.exists() && !file1.exists() && !file2.exists() && !file3.exists() && !file4.exists() && !file5.exists() && !file6.exists() && !file7.exists()) {
            //文件都不存在时使用默认值
            maxCpuFreq = 1651200;
        } else {
            // Comparing by trimmed length first and then by text orders plain decimal strings
            // numerically. For example, "998400" sorts before "1651200" because it is shorter, so
            // the highest frequency ends up in slot 7.
            Arrays.sort(frequency, new Comparator<String>() {
                @Override
                public int compare(String a, String b) {
                    String x = a.trim();
                    String y = b.trim();
                    return x.length() != y.length() ? x.length() - y.length() : x.compareTo(y);
                }
            });
            try {
                // Slot 7 is parsed after the sort; a value that is not a number is logged and
                // leaves the result at 0.
                if (frequency[0] != null) {
                    maxCpuFreq = Integer.parseInt(frequency[7].trim());
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return maxCpuFreq;
    }

    /**
     * Each call re-runs countCpuCores() and readMaxCpuFreq() instead of using the fields, so
     * logging costs extra shell commands. The frequency is shown in MHz by dividing the kHz value
     * by 1000, e.g. 1651200 logs as 1651.
     */
    public void logInfo() {
        Log.v(logTag, "model: " + model);
        Log.v(logTag, "androidVersion: " + androidVersion);
        Log.v(logTag, "romVersion: " + romVersion);
        Log.v(logTag, "productVersion: " + productVersion);
        Log.v(logTag, "softVersion: " + softVersion);
        Log.v(logTag, "latestVersion: " + latestVersion);
        Log.v(logTag, "cpu num = " + countCpuCores());
        Log.v(logTag, "cpu max freq: " + readMaxCpuFreq() / 1000 + " MHZ");
        Log.v(logTag, "imei: " + imei);
        Log.v(logTag, "\ufffd\ufffd\ufffd\ufffd\u02b1\ufffd\u48fa " + uptime);
        Log.v(logTag, screenWidth + " * " + screenHeight + "   dpi: " + screenDpi);
    }
}

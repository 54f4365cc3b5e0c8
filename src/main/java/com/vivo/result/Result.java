/*
 * Keeps the report as public fields, with nested holder types for device, storage, SIM and battery
 * data. Fields with an initializer are ready to be appended to or added to. The rest stay null, or
 * false, until the report sets them, so readers check those before use.
 */
package com.vivo.result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The cloud inspection report: DoctorReport fills it, sends it as JSON and ReportActivity shows it.
 * Strings that the report appends to start empty, lists that it adds to start empty.
 */
public class Result {
    public DeviceInfo deviceInfo = new DeviceInfo();
    public HashMap<String, String> ram = new HashMap<String, String>();
    public StorageInfo storageInfo = new StorageInfo();
    /**
     * Starts empty rather than null, so appending a first entry with + gives no leading "null"
     * text. The same holds for autoBootApps and g3_reject.
     */
    public String runningProcess = "";
    public List<AppInfo> installedPkg = new ArrayList<AppInfo>();
    public String autoBootApps = "";
    public List<PermInfo> perms = new ArrayList<PermInfo>();
    public String thirdSecureSoft;
    /**
     * timer, mDataUsage, crashMap and anrMap have no initializer and stay null until assigned.
     */
    public List<TimerInfo> timer;
    public String updateVersion;
    public Sim sim = new Sim();
    public String isRoot;
    public List<PowerInfo> power = new ArrayList<PowerInfo>();
    public Battery battery = new Battery();
    public List<RankingInfo> mDataUsage;
    public String fileCheckResult;
    public String networkBand;
    public String carrier;
    public String touchscreenResult;
    public HashMap<String, Integer> crashMap;
    public HashMap<String, Integer> anrMap;
    public String g3_reject = "";
    public boolean b40;

    public static class DeviceInfo {
        public String model;
        public String imei;
        public String softVersion;
        public String latestVersion;
        public String androidVersion;
        public String ram;
        public String rom;
        public String cpuNum;
        public String cpuMaxFreq;
        public String usedTime;
    }

    public static class StorageInfo {
        public String systemTotalSpace;
        public String systemFreeSpace;
        public String interSdTotalSpace;
        public String interSdFreeSpace;
        public String exterSdTotalSpace;
        public String exterSdFreeSpace;
        public String exterWriteSpeed;
        public String exterReadSpeed;
        public String exterSpeedLow;
        public String dataSpace;
        public String dataFreeSpace;
    }

    public static class AppInfo {
        public String pkgName;
        public String label;
        public String version;
        public float size;
    }

    /**
     * Has no fields, so each entry carries no data of its own.
     */
    public static class TimerInfo {
    }

    public static class PermInfo {
        public String perm;
        public String pkg;
    }

    public static class Sim {
        /**
         * Starts null, even though the Sim that holds it is created with the report.
         */
        public List<String> carrier;
    }

    public static class PowerInfo {
        public String pkgName;
        public String level;
    }

    public static class Battery {
        public String temperature;
        public String level;
        public String health;
        public String cpuTemp;
        public String pcbTemp;
        public String durationString;
        public String hardConsumePercent;
        public String softConsumePercent;
        public String mPowerSavingMode;
        public String chargerStatus;
        /**
         * Both power-usage rankings start empty inside the Battery that is created with the
         * report.
         */
        public List<RankingInfo> mSoftPowerUsage = new ArrayList<RankingInfo>();
        public List<RankingInfo> mhardPowerUsage = new ArrayList<RankingInfo>();
    }

    public static class RankingInfo {
        public String name;
        public String level;
    }
}

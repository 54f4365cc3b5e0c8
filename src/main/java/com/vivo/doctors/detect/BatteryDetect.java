/*
 * Runs the battery step of a scan. detect() posts start, progress and finish messages to the
 * supplied Handler, reads battery level, temperature and health from dumpsys output, and loads
 * per-app and per-hardware power usage. On one specific hardware it also rates the charger, and it
 * gathers a data-usage ranking and turns firewall-rejected uids into app labels. Results stay in
 * public fields for callers to read after detect() returns; rejectedApps is static, so every
 * instance shares and overwrites it. Each run's time is stored in the "scan" preferences under
 * "battery_time" and becomes the progress estimate of the next run.
 */
package com.vivo.doctors.detect;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.provider.Settings;
import android.util.Log;

import com.vivo.datausage.DataUsageRankingLoader;
import com.vivo.datausage.FirewallApi;
import com.vivo.doctors.R;
import com.vivo.power.BatteryUsageLoader;
import com.vivo.power.PowerSavingSetting;
import com.vivo.power.PowerUsageCalculator;
import com.vivo.power.UsageEntry;
import com.vivo.power.UsageLoaderBase;
import com.vivo.result.Result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BatteryDetect implements Detectable {

    private final String logTag = "Battery";
    public String batteryTemperature = "";
    public String cpuTemp = "";
    public String pcbTemp = "";
    public String batteryLevel = "";
    public String health = "";
    final int stateIdle = 0;
    final int stateDone = 1;
    public List<com.vivo.power.UsageEntry> appPowerUsage = new ArrayList<UsageEntry>();
    public List<com.vivo.power.UsageEntry> hardwarePowerUsage = new ArrayList<UsageEntry>();
    public String summary;
    public String notes;
    public String powerSavingText = null;
    public String durationText = "";
    final int sdkVersion = android.os.Build.VERSION.SDK_INT;
    public String chargerStatus = "";
    /**
     * Read once when the class loads and shared by all instances.
     */
    static String platform = android.os.SystemProperties.get("ro.vivo.product.platform");
    private UsageLoaderBase batteryReader = null;
    private DataUsageRankingLoader dataUsage = null;
    public List<Result.RankingInfo> rankingInfos = new ArrayList<Result.RankingInfo>();
    private Context context = SystemServices.getInstance().getContext();
    /**
     * Rebuilt from scratch at each detect() call; being static, it holds the labels of the latest
     * run made by any instance.
     */
    public static List<String> rejectedApps = null;
    private static String firewallUids = null;
    private static FirewallApi.FirewallApp[] appInfos = null;
    /**
     * Set only by the public constructor; detect() posts all its messages here.
     */
    private Handler handler;

    public String extraLabel = "";
    public String extraText = "";
    public int extraCount1 = 0;
    public int extraCount2 = 0;
    public String extraText1 = "";
    public String extraText2 = "";

    private BatteryDetect(){}

    public BatteryDetect(Handler mHandler){
        this.handler = mHandler;
    }

    /**
     * Looks up the display label for a uid by fetching the full firewall app list on every call
     * and scanning all of it. If several entries share the uid, the last one wins. A label that
     * fails to load is logged and skipped, and an empty string is returned when nothing matches.
     */
    private String getAppLabel(int uid){
        String label = "";
        appInfos = FirewallApi.getApps(context.getApplicationContext());
        PackageManager pm = context.getPackageManager();
        for(FirewallApi.FirewallApp app:appInfos){
            try {
                if(app.uid == uid){
                    label = app.info.loadLabel(pm).toString();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        return label;
    }

    @Override
    public void detect() {

        // battery check started
        handler.sendEmptyMessage(23);
        SharedPreferences prefs = SystemServices.getInstance().getContext().getSharedPreferences("scan", Activity.MODE_PRIVATE);
        SharedPreferences.Editor prefsEdit = prefs.edit();
        // The stored value is the estimate written at the end of the previous run; 0, meaning
        // nothing stored yet, marks a first scan, which uses a 500 ms estimate instead.
        long detectTime = prefs.getLong("battery_time",0);
        boolean firstScan = (detectTime > 0) ? false : true;
        ScanProgress progress = new ScanProgress();
        progress.progressStart = 85;
        progress.progressEnd = 80;
        progress.estimatedMillis = (firstScan)? 500 : detectTime;
        // progress estimate for this check
        Message msg = handler.obtainMessage(37, progress);
        handler.sendMessage(msg);
        // Start of the timed section; everything up to the finish message counts toward the next
        // estimate.
        long btime = System.currentTimeMillis();
        readBatteryInfo();
        // Both loaders are used the same way: list 0 feeds appPowerUsage, list 1 feeds
        // hardwarePowerUsage, and the title becomes durationText. Only the implementation differs,
        // with the older loader on SDK 20 and below. sdkVersionCopy is an instance field declared
        // further down but initialized at construction, before any method runs.
        if (sdkVersionCopy <= 20) {
            batteryReader = new BatteryUsageLoader(SystemServices.getInstance().getContext());
            appPowerUsage = batteryReader.getUsageList(0);
            hardwarePowerUsage = batteryReader.getUsageList(1);
            durationText = batteryReader.getTitle();
        } else {
            batteryReader = new PowerUsageCalculator(SystemServices.getInstance().getContext());
            appPowerUsage = batteryReader.getUsageList(0);
            hardwarePowerUsage = batteryReader.getUsageList(1);
            durationText = batteryReader.getTitle();
        }

        /*vivo version*/
        if(!SystemProperties.get("ro.vivo.rom.version").equals("rom_1.0")){
            powerSavingText =  PowerSavingSetting.getPowerSavingText(context);
        }

        // Elsewhere chargerStatus keeps its initial empty string; on this hardware the check can
        // block detect() for five seconds.
        if("PD1619MA".equals(SystemProperties.get("ro.hardware.bbk"))){
            checkCharger();
        }

        logBatteryInfo();
        if(android.os.Build.VERSION.SDK_INT >= 19 ){
            // Below SDK 19 rankingInfos is not touched and keeps its previous contents, an empty
            // list on a new object.
            dataUsage = new DataUsageRankingLoader(MainApplication.getApp());
            dataUsage.start();
            rankingInfos = dataUsage.getRankingList();
        }

        Log.d(logTag, "datausageranking over");

        rejectedApps = new ArrayList<String>();

        // The setting holds uids separated by '|', for example "10052|10087". Each non-empty piece
        // is parsed as an int and mapped to a label; a piece that fails to parse is logged and
        // skipped without stopping the loop. A missing setting leaves rejectedApps empty.
        firewallUids = Settings.System.getString(context.getContentResolver(), "firewall_reject_3g_uids");
        if(firewallUids != null){
            String[] uids = firewallUids.split("\\|");
            if(uids != null && !uids.equals("")){
                for(String uid:uids){
                    if(uid != null && !uid.equals("")){
                        try {
                            String label = getAppLabel(Integer.parseInt(uid));
                            if(label != ""){
                                rejectedApps.add(label);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                }
            }
        }
        // check finished
        handler.sendEmptyMessage(38);

        // One fifth of the elapsed time is stored as the next estimate, e.g. a 2500 ms run stores
        // 500. commit() writes synchronously before detect() returns.
        long now= System.currentTimeMillis();
        long t= (now-btime)/5;
        prefsEdit.putLong("battery_time",t);
        prefsEdit.commit();
    }

    final int sdkVersionCopy = android.os.Build.VERSION.SDK_INT;
    /**
     * Sets chargerStatus from dumpsys battery. Each line is split on ':' and both sides are
     * trimmed, so "  AC powered: true" counts. A standard or non-standard verdict is tried only
     * when both "AC powered" and "present" report true; otherwise the charging_confirm string is
     * used.
     */
    public void checkCharger() {
        String result = null;
        int acPowerOnlineFlag = 0;
        int batteryPresentFlag = 0;
        String value[] = com.vivo.doctors.util.ShellUtils.exec2("dumpsys battery").split("\r\n");
        for (String line : value) {
            String ss[] = line.split(":");
            if (ss.length < 2) continue;
            ss[0] = ss[0].trim();
            ss[1] = ss[1].trim();
            if (ss[0].startsWith("AC powered") && ss[1].equals("true")) {
                acPowerOnlineFlag = 1;
            }
            if (ss[0].startsWith("present") && ss[1].equals("true")) {
                batteryPresentFlag = 1;
            }
        }

        if (acPowerOnlineFlag == 1 && batteryPresentFlag == 1) {
            //检测是否为标准充电器
            SystemClock.sleep(5000);
            result = com.vivo.doctors.util.ShellUtils.exec2("cat /sys/kernel/debug/stm32l011/cable_matched");

            // Output starting with "0" means non-standard. Any other non-null output, an empty
            // string included, counts as standard, and a null result gives the unknown status.
            if (result != null) {
                if (result.startsWith("0")) {
                    chargerStatus = context.getResources().getString(R.string.non_standard_charger);
                } else {
                    chargerStatus = context.getResources().getString(R.string.standard_charger);
                }
            } else {
                chargerStatus = context.getResources().getString(R.string.cloud_inspect_battery_unknown);
            }
        } else {
            chargerStatus = context.getResources().getString(R.string.charging_confirm);
        }
    }

    /**
     * The system entry takes whatever the other entries leave of 100%, e.g. others at "30%" and
     * "20%" give the system "50%". The map starts empty here, so the loop does nothing and the
     * result is a single entry mapping the localized system label to "100%".
     */
    public HashMap<String, String> getUsageMap() {

        HashMap<String, String> usageMap = new HashMap<String, String>();

        String systemName = null;
        int totalPercentage = 0;
        for (Map.Entry<String, String> entry : usageMap.entrySet()) {
            String name = entry.getKey();
            String percentage = entry.getValue();
            if ("Android System".equals(name)
                    || context.getResources().getString(R.string.android_system)
                    .equals(name)) {
                systemName = name;
            } else {
                int p = Integer
                        .parseInt(
                                percentage.replace('%', ' ').trim());
                totalPercentage = totalPercentage + p;
            }
        }
        if (systemName == null) {
            usageMap.put(context.getResources().getString(R.string.android_system), "100%");
        } else {
            usageMap.put(systemName, String.valueOf(100 - totalPercentage) + "%");
        }
        return usageMap;

    }


    /**
     * Fills batteryLevel, batteryTemperature and health from dumpsys battery lines of the form
     * "key: value", matching the key text exactly. health is then turned from its numeric code
     * into a localized string, with 2 meaning good and any code outside 2 to 7 meaning unknown.
     * cpuTemp and pcbTemp are set to the "normal" string; an empty health gives the unknown
     * string.
     */
    public void readBatteryInfo() {
        String value[] = com.vivo.doctors.util.ShellUtils.exec2("dumpsys battery").split("\r\n");
        for (String line : value) {
            String ss[] = line.split(":\\s+");
            if (ss[0].equals("temperature")) {
                // dumpsys reports temperature in tenths of a degree, so 315 becomes 31.5 and is
                // formatted with one decimal in the default locale. A non-numeric value throws out
                // of detect().
                int t = Integer.parseInt(ss[1]);
                float tf = 0.1f * t;
                batteryTemperature = String.format("%.1f", tf);
            }
            if (ss[0].equals("level")) {
                batteryLevel = ss[1];
            }
            if (ss[0].equals("health")) {
                health = ss[1];
            }
        }
        if (health != null && !"".equals(health)) {
            int h = Integer.parseInt(health);
            if (h == 2) {
                //电池健康
                health = context.getResources().getString(R.string.cloud_inspect_battery_good);
            } else if (h == 3) {
                //电池过热
                health = context.getResources().getString(R.string.cloud_inspect_battery_overheat);
            } else if (h == 4) {
                //电池损坏
                health = context.getResources().getString(R.string.cloud_inspect_battery_dead);
            } else if (h == 5) {
                //电池电压过高
                health = context.getResources().getString(R.string.cloud_inspect_battery_overvoltage);
            } else if (h == 6) {
                //电池出现未知错误
                health = context.getResources().getString(R.string.cloud_inspect_battery_unspecified_failure);
            } else if (h == 7) {
                //电池温度太低
                health = context.getResources().getString(R.string.cloud_inspect_battery_cold);
            } else {
                //未知电池状态
                health = context.getResources().getString(R.string.cloud_inspect_battery_unknown);
            }
            //@TODO 无论电池正常与否均认为正常
            batteryTemperature = "1";
            cpuTemp = context.getResources().getString(R.string.normal);
            pcbTemp = context.getResources().getString(R.string.normal);

        } else {
            health = context.getResources().getString(R.string.cloud_inspect_battery_unknown);
        }

    }

    /**
     * Writes the current field values to the verbose log; call it after readBatteryInfo() to see
     * parsed results.
     */
    public void logBatteryInfo() {
        Log.v(logTag, "level: " + batteryLevel + "%");
        Log.v(logTag, "batterytemperature: " + batteryTemperature);
        Log.v(logTag, "cputemp: " + cpuTemp);
        Log.v(logTag, "pcbtemp: " + pcbTemp);
        Log.v(logTag, "health: " + health);
    }
}

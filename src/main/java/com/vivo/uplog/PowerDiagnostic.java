/*
 * Runs the power checks that DiagnosticManager dispatches for codes 401 to 404. Each method sends
 * the handler empty message 2 first, then 3 and 4 after gathering data; it fills the shared result
 * next and sends 5 last, so message 5 always follows the writes to type, done, content and
 * suggestion. Usage lists come from BatteryUsageLoader on SDK 20 and below and from
 * PowerUsageCalculator above that. The two list methods turn each entry into a display name and a
 * percent string, then join them into one space-separated line. checkPowerSave reports the current
 * power-saving mode text.
 */
package com.vivo.uplog;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.SystemProperties;

import com.evmerel.updater.VersionUtils;
import com.vivo.doctors.R;
import com.vivo.power.BatteryUsageLoader;
import com.vivo.power.PowerSavingSetting;
import com.vivo.power.PowerUsageCalculator;
import com.vivo.power.UsageEntry;

import java.util.ArrayList;
import java.util.List;

public class PowerDiagnostic {

    /**
     * Builds a ranking from getUsageList(0) whose joined content holds at most five names.
     */
    public static void checkPowerRank(Context context, Handler handler, DiagnosticManager.DiagnosticResult result, String type) {
        Resources resources = context.getResources();
        handler.sendEmptyMessage(2);
        int sdkInt = Build.VERSION.SDK_INT;
        List<UsageEntry> list = new ArrayList<UsageEntry>();
        List<UsageItem> list2 = new ArrayList<UsageItem>();
        // Read once here and used further down to decide whether percentages are appended to
        // names.
        String versionName = SystemProperties.get("ro.vivo.os.version");
        // SDK 20 and below use BatteryUsageLoader, newer releases PowerUsageCalculator; both are
        // called with the same list argument.
        if (sdkInt <= 20) {
            BatteryUsageLoader mStatsHelper;
            mStatsHelper = new BatteryUsageLoader(context);
            list = mStatsHelper.getUsageList(0);
        } else {
            PowerUsageCalculator mCalculator;
            mCalculator = new PowerUsageCalculator(context);
            list = mCalculator.getUsageList(0);
        }
        UsageItem usageItem;
        for (UsageEntry usageEntry : list) {
            usageItem = new UsageItem();
            usageItem.processName = usageEntry.name;
            PackageManager packageManager = context.getPackageManager();
            // An entry without a uid object keeps the raw name set just above.
            if (usageEntry.uidObj == null) {
            } else {
                int uid = usageEntry.uidObj.getUid();
                // Naming rules: uid 1000 gets the android_system label. A uid with no packages
                // gets the kernel label for uid 0, the mediaserver label when the name is
                // "mediaserver" or the uid is 1013, and otherwise its raw name. A uid with
                // packages gets the phone_service label for uid 1001 and otherwise the application
                // label looked up by usageEntry.packageName.
                if (uid == 1000) {
                    usageItem.processName = context.getResources().getString(R.string.android_system);
                } else if (packageManager.getPackagesForUid(uid) == null) {
                    if (uid == 0) {
                        usageItem.processName = context.getResources().getString(R.string.process_kernel_label);
                    } else if ("mediaserver".equals(usageEntry.name) || uid == 1013) {
                        usageItem.processName = context.getResources().getString(R.string.process_mediaserver_label);
                    } else {
                        usageItem.processName = usageEntry.name;
                    }
                } else {
                    try {
                        ApplicationInfo appInfo = packageManager.getApplicationInfo(usageEntry.packageName, 0);
                        if (uid == 1001) {
                            usageItem.processName = context.getResources().getString(R.string.phone_service);
                        } else {
                            usageItem.processName = appInfo.loadLabel(packageManager).toString();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // One decimal place in the default locale, so a percent of 12.345 becomes "12.3%".
            usageItem.percent = String.format("%.1f", Double.valueOf(1.0 * usageEntry.percent)) + "%";
            list2.add(usageItem);
        }

        handler.sendEmptyMessage(3);
        handler.sendEmptyMessage(4);
        // The result fields are written only after messages 3 and 4 have been sent.
        result.type = type;
        result.done = true;
        //join result
        String resultContent = "";
        int loop = 0;
        for (UsageItem item : list2) {
            String processName = "";
            // For OS versions that VersionUtils.compare ranks above "2.4", each name gets its
            // percent in parentheses, while older versions show names only; in both cases a name
            // equal to the vivo_daemon string is shown as the android_os string.
            if (versionName != null && VersionUtils.compare(versionName, "2.4") > 0) {
                if (resources.getString(R.string.vivo_daemon).equals(item.processName)) {
                    processName = resources.getString(R.string.android_os) + "(" + item.percent + ")";
                } else {
                    processName = item.processName + "(" + item.percent + ")";
                }
            } else {
                if (resources.getString(R.string.vivo_daemon).equals(item.processName)) {
                    processName = resources.getString(R.string.android_os);
                } else {
                    processName = item.processName;
                }
            }
            // Every name is prefixed by a space, so the content begins with one, as in "
            // Phone(30.0%) Screen(12.5%)"; an empty list leaves the content as "".
            resultContent += " " + processName;
            loop++;
            // Stops after the fifth entry, so any later entries are not shown.
            if (loop == 5) break;
        }
        result.content = resultContent;
        result.suggestion = resources.getString(R.string.powerusage_suggest);
        handler.sendEmptyMessage(5);
    }

    /**
     * Uses the same naming and joining as checkPowerRank, but reads getUsageList(1) and has no
     * five-entry limit.
     */
    public static void checkPowerUsageInfo(Context context, Handler handler, DiagnosticManager.DiagnosticResult result, String type) {
        Resources resources = context.getResources();
        handler.sendEmptyMessage(2);
        int sdkInt = Build.VERSION.SDK_INT;
        List<UsageEntry> list = new ArrayList<UsageEntry>();
        List<UsageItem> list2 = new ArrayList<UsageItem>();
        String osVersionInfo = SystemProperties.get("ro.vivo.os.version");
        String versionName = osVersionInfo;
        if (sdkInt <= 20) {
            BatteryUsageLoader mStatsHelper;
            mStatsHelper = new BatteryUsageLoader(context);
            list = mStatsHelper.getUsageList(1);
        } else {
            PowerUsageCalculator mCalculator;
            mCalculator = new PowerUsageCalculator(context);
            list = mCalculator.getUsageList(1);
        }
        UsageItem usageItem;
        for (UsageEntry usageEntry : list) {
            usageItem = new UsageItem();
            usageItem.processName = usageEntry.name;
            PackageManager packageManager = context.getPackageManager();
            if (usageEntry.uidObj == null) {
            } else {
                int uid = usageEntry.uidObj.getUid();
                if (uid == 1000) {
                    usageItem.processName = context.getResources().getString(R.string.android_system);
                } else if (packageManager.getPackagesForUid(uid) == null) {
                    if (uid == 0) {
                        usageItem.processName = context.getResources().getString(R.string.process_kernel_label);
                    } else if ("mediaserver".equals(usageEntry.name) || uid == 1013) {
                        usageItem.processName = context.getResources().getString(R.string.process_mediaserver_label);
                    } else {
                        usageItem.processName = usageEntry.name;
                    }
                } else {
                    try {
                        ApplicationInfo appInfo = packageManager.getApplicationInfo(usageEntry.packageName, 0);
                        if (uid == 1001) {
                            usageItem.processName = context.getResources().getString(R.string.phone_service);
                        } else {
                            usageItem.processName = appInfo.loadLabel(packageManager).toString();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            usageItem.percent = String.format("%.1f", Double.valueOf(1.0 * usageEntry.percent)) + "%";
            list2.add(usageItem);
        }

        handler.sendEmptyMessage(3);
        handler.sendEmptyMessage(4);
        result.type = type;
        result.done = true;
        //join result
        String resultContent = "";
        for (UsageItem item : list2) {
            String processName = "";
            if (versionName != null && VersionUtils.compare(versionName, "2.4") > 0) {
                if (resources.getString(R.string.vivo_daemon).equals(item.processName)) {
                    processName = resources.getString(R.string.android_os) + "(" + item.percent + ")";
                } else {
                    processName = item.processName + "(" + item.percent + ")";
                }
            } else {
                if (resources.getString(R.string.vivo_daemon).equals(item.processName)) {
                    processName = resources.getString(R.string.android_os);
                } else {
                    processName = item.processName;
                }
            }
            // Every entry is appended, so the content grows with the size of the list.
            resultContent += " " + processName;
        }

        result.content = resultContent;
        result.suggestion = resources.getString(R.string.powerusage_suggest);
        handler.sendEmptyMessage(5);
    }

    /**
     * Reports only the loader's title as content and always clears the suggestion.
     */
    public static void checkPowerUsageTitle(Context context, Handler handler, DiagnosticManager.DiagnosticResult result, String type) {

        handler.sendEmptyMessage(2);
        int sdkInt = Build.VERSION.SDK_INT;
        String title = "";
        if (sdkInt <= 20) {
            BatteryUsageLoader mStatsHelper;
            mStatsHelper = new BatteryUsageLoader(context);
            title = mStatsHelper.getTitle();
        } else {
            PowerUsageCalculator mCalculator;
            mCalculator = new PowerUsageCalculator(context);
            title = mCalculator.getTitle();
        }

        handler.sendEmptyMessage(3);
        handler.sendEmptyMessage(4);
        result.type = type;
        result.done = true;
        result.content = title;
        result.suggestion = "";
        handler.sendEmptyMessage(5);
    }

    public static void checkPowerSave(Context context, Handler handler, DiagnosticManager.DiagnosticResult result, String type) {
        Resources resources = context.getResources();
        handler.sendEmptyMessage(2);
        String romVersion = SystemProperties.get("ro.vivo.rom.version");
        String powerSavingText = null;
        // An empty ROM version property skips the lookup, so content is set to null.
        if (!"".equals(romVersion)) {
            powerSavingText = PowerSavingSetting.getPowerSavingText(context);
        }
        handler.sendEmptyMessage(3);
        handler.sendEmptyMessage(4);
        result.type = type;
        result.done = true;
        result.content = powerSavingText;
        // A suggestion is given only when the text equals the power_saving_topspeed_setting
        // string; a null text or any other mode sets it to "".
        if (powerSavingText != null && powerSavingText.equals(resources.getString(R.string.power_saving_topspeed_setting))) {
            result.suggestion = resources.getString(R.string.cloud_inspect_powersaving_suggest);
        } else {
            result.suggestion = "";
        }
        handler.sendEmptyMessage(5);
    }

    /**
     * Holds one entry's display name and formatted percent while the joined content is being
     * built.
     */
    public static class UsageItem {
        public String processName;
        public String percent;
    }
}

/*
 * Builds two diagnostic results: one from the per-app data usage ranking, and one listing the apps
 * whose uids appear in the firewall reject setting. Both checks post progress codes 2, 3, 4 and 5
 * to the Handler in that order while they fill the caller's DiagnosticResult. Each rejected uid is
 * turned into an app label by getAppName, which scans the firewall's app list.
 */
package com.vivo.uplog;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;

import com.vivo.datausage.DataUsageRankingLoader;
import com.vivo.datausage.FirewallApi;
import com.vivo.doctors.R;
import com.vivo.doctors.detect.DoctorReport;
import com.vivo.result.Result;

import java.util.ArrayList;
import java.util.List;

public class DataUsageChecker {

    public static void checkPowerUsage(Context context, Handler handler,
            DiagnosticManager.DiagnosticResult deResult, String category) {
        Resources r = context.getResources();
        handler.sendEmptyMessage(2);
        int mAndroidSdkVersion = Build.VERSION.SDK_INT;
        List<Result.RankingInfo> items = new ArrayList<Result.RankingInfo>();
        // The ranking loader runs only on API 19 and up. On older releases items stays an empty
        // list, so content ends up empty.
        if (mAndroidSdkVersion >= 19) {
            DataUsageRankingLoader rankLoad = new DataUsageRankingLoader(
                    context);
            rankLoad.start();
            items = rankLoad.getRankingList();
        }
        DoctorReport.removeDuplicates(items);
        handler.sendEmptyMessage(3);
        handler.sendEmptyMessage(4);
        deResult.type = category;
        deResult.done = true;
        String content = "";
        if (null != items) {
            String name = "";
            for (Result.RankingInfo info : items) {
                // An entry whose level is "*" is listed by name alone, and other entries get the
                // level in brackets. For example, A with level 2 and B with "*" give "A(2),B,",
                // and the trailing comma is kept here.
                if (!info.level.equals("*")) {
                    name += info.name + "(" + info.level + ")";
                    name += ",";
                } else {
                    name += info.name;
                    name += ",";
                }
            }
            content = name;
        }
        deResult.content = content;
        deResult.suggestion = r.getString(R.string.powerusage_suggest);
        handler.sendEmptyMessage(5);
    }

    public static void checkDataReject(Context context, Handler handler,
            DiagnosticManager.DiagnosticResult deResult, String category) {
        Resources r = context.getResources();
        handler.sendEmptyMessage(2);
        ArrayList<String> forbiddedAppList = new ArrayList<String>();
        String forbiddedUids = Settings.System.getString(context.getContentResolver(),
        		"firewall_reject_3g_uids");
        if (forbiddedUids != null) {
            // The setting holds uids separated by '|', so "10023|10045" gives two uids. A
            // non-numeric entry makes parseInt throw, and that exception is printed and the entry
            // skipped.
            String[] uidList = forbiddedUids.split("\\|");
            if (uidList != null && !uidList.equals("")) {
                for (String uid : uidList) {
                    if (uid != null && !uid.equals("")) {
                        try {
                            String name = getAppName(context, Integer.parseInt(uid));
                            if (name != "") {
                                forbiddedAppList.add(name);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        handler.sendEmptyMessage(3);
        handler.sendEmptyMessage(4);
        deResult.type = category;
        boolean normal = true;
        // This check always reports done as true, and only the content lists the rejected apps.
        deResult.done = normal;
        String name = "";
        for (String app : forbiddedAppList) {
            name += app;
            name += ",";
        }
        // Drops the trailing comma, so "A,B," becomes "A,B". With no apps, name is "" and
        // lastIndexOf returns -1, so nothing is cut.
        int index = name.lastIndexOf(',');
        if (index > 0) {
            name = name.substring(0, index);
        }
        deResult.content = name;
        deResult.suggestion = r.getString(R.string.datareject_suggest);
        handler.sendEmptyMessage(5);
    }

    public static String getAppName(Context context, int targetuid) {
        // Each call fetches the whole firewall app list, so checkDataReject repeats the scan once
        // per uid. The loop does not stop at a match, so the last app with that uid wins. It
        // returns "" when nothing matches, and a failing label lookup is printed and skipped.
        FirewallApi.FirewallApp[] apps = FirewallApi.getApps(context.getApplicationContext());
        String content = "";
        PackageManager packageManager = context.getPackageManager();
        for (FirewallApi.FirewallApp app : apps) {
            try {
                if (app.uid == targetuid) {
                    content = app.info.loadLabel(packageManager).toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return content;
    }

}

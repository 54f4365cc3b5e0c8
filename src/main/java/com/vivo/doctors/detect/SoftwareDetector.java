/*
 * Collects a software snapshot of the device for a scan: user-installed apps, receiver-bearing
 * apps filtered by background-start status, background non-system processes, installed packages
 * from a fixed package list, and per-permission lists of granted packages. It also fetches the
 * latest system version from the update server. detect() drives the whole pass, calling each
 * collector in turn and storing results in public fields (appInfos is static, so every instance
 * shares it). It also posts start, progress and end messages to the Handler, so instances must be
 * built with the Handler constructor before detect() is called. getPackageSize turns the
 * asynchronous package-stats callback into a blocking call by waiting on sizeLock until the inner
 * observer notifies it.
 */
package com.vivo.doctors.detect;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;
import android.util.Log;

import com.vivo.doctors.update.HttpSysUpdater;
import com.vivo.doctors.util.NetworkUtils;
import com.vivo.doctors.util.SystemUtils2;
import com.vivo.result.Result.AppInfo;
import com.vivo.result.Result.TimerInfo;
import com.vivo.services.security.client.VivoPermissionInfo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 软件检测类，实现了应用包检测，第三方应用检测，预装应用检测，运行进程检测，时间节点检测，系统更新检测和权限检测。
 * 该类传递进来一个handler，检测过程中的进度和状态消息发送给该handler。
 */
public class SoftwareDetector implements Detectable {
    /** 安装应用列表 */
    public static List<AppInfo> appInfos = null;
    private final String logTag = "SoftwareDetect";
    private final boolean debugMode = false;
    /** 第三方应用列表 */
    public List<String> thirdPartyPackages = null;
    /** 运行进程列表 */
    public List<ActivityManager.RunningAppProcessInfo> runningProcesses = null;
    private PackageManager packageManager = null;
    private ActivityManager activityManager = null;
    /** 最新系统版本 */
    public String sysUpdateVersion = null;
    /** 权限编码列表 */
    private HashMap<String, Integer> permissionCodes = null;
    /** 权限列表 */
    // permission:packages...
    private HashMap<String, ArrayList<String>> permissionMap = new HashMap<String, ArrayList<String>>();
    /** 系统版本 */
    String osVersion = SystemProperties.get("ro.vivo.os.version");
    /** 已安装的第三方安全应用列表 */
    public List<String> thirdSecureApps = null;
    /** 黑名单列表 */
    private String[] blacklistPackages = new String[]{
            "com.qihoo360.mobilesafe",
            "com.qihoo360.mobilesafe.opti",
            "com.qihoo.antivirus",
            "com.tencent.qqpimsecure",
            "com.ijinshan.mguard",
            "com.ijinshan.kbatterydoctor", "com.ijinshan.duba",
            "com.cleanmaster.security_cn", "com.cleanmaster.mguard_cn",
            "cn.opda.a.phonoalbumshoushou",
            "net.hidroid.himanager",
            "com.anguanjia.safe",
            "cn.com.opda.android.clearmaster",
            "com.lbe.security",
            "com.lenovo.safecenter",
            "com.fractalist.MobileAcceleration", "com.mobileann.MobileAnn", "com.mobileann.MobileAnnforQQ","com.wsandroid.suite", "com.nqmobile.antivirus20",
            "com.ludashi.benchmark",
            "com.qihoo.appstore", "com.wandoujia.phoenix2", "com.baidu.appsearch", "com.tencent.android.qqdownloader", "com.sogou.androidtool",
            "com.ijinshan.ShouJiKong.AndroidDaemon", "com.xiaomi.shop"

    };
    // 应用商店列表
    private String[] appStorePackages = new String[]{"com.qihoo.appstore",
            "com.wandoujia.phoenix2", "com.baidu.appsearch",
            "com.tencent.android.qqdownloader", "com.sogou.androidtool",
            "com.ijinshan.ShouJiKong.AndroidDaemon", "com.xiaomi.shop"};
    /**
     * Filled by detect() from getTimerInfos(), which returns a new empty list.
     */
    public List<TimerInfo> timerInfos = null;
    /**
     * Monitor shared by getPackageSize and PackageSizeObserver.onGetStatsCompleted; the waiting
     * thread and the callback must use this same object for the notification to reach the waiter.
     */
    private Object sizeLock = new Object();
    private Handler handler;

    /**
     * permissionCodes maps each permission name to the numeric code passed to
     * VivoPermissionInfo.getPermissionResult; the codes 0 through 16 each appear once, so no two
     * names query the same result.
     */
    public SoftwareDetector() {
        packageManager = SystemServices.getInstance().getPackageManager();
        activityManager = SystemServices.getInstance().getActivityManager();
        permissionCodes = new HashMap<String, Integer>();
        permissionCodes.put("call_phone", 2);
        permissionCodes.put("send_sms", 0);
        permissionCodes.put("send_mms", 1);
        permissionCodes.put("monitor_call", 3);
        permissionCodes.put("read_contacts", 8);
        permissionCodes.put("read_calllogs", 10);
        permissionCodes.put("read_sms", 4);
        permissionCodes.put("read_mms", 6);
        permissionCodes.put("write_contacts", 9);
        permissionCodes.put("write_calllogs", 11);
        permissionCodes.put("write_sms", 5);
        permissionCodes.put("write_mms", 7);
        permissionCodes.put("access_location", 12);
        permissionCodes.put("access_phoneid", 13);
        permissionCodes.put("camera_image", 14);
        permissionCodes.put("camera_video", 15);
        permissionCodes.put("record_audio", 16);
    }

    /**
     * detect() posts to this handler as its first step, so this is the constructor to use before
     * scanning.
     */
    public SoftwareDetector(Handler handler) {
        this();
        this.handler = handler;
    }

    /**
     * Returns true only when the package declares at least one broadcast receiver; a package the
     * PackageManager cannot find is logged and counts as having none.
     */
    private boolean hasReceivers(String packageName) {
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(packageName,
                    PackageManager.GET_RECEIVERS);

            if (packageInfo != null && packageInfo.receivers != null
                    && packageInfo.receivers.length > 0) {
                return true;
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Builds one AppInfo per non-system installed application. A package that disappears between
     * the listing and getPackageInfo is skipped. If applicationInfo is null, the entry is still
     * added but carries only pkgName. A null versionName becomes "N/A", and size comes from
     * SystemUtils2 rather than from getPackageSize.
     */
    private List<AppInfo> getInstalledAppInfos() {
        List<ApplicationInfo> listApps = packageManager.getInstalledApplications(0);
        List<AppInfo> appInfos = new ArrayList<AppInfo>();
        Iterator<ApplicationInfo> itr = listApps.iterator();
        while (itr.hasNext()) {
            ApplicationInfo tempaInfo = itr.next();
            // 系统应用不算入卸载列表中。
            if ((tempaInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                continue;
            }
            AppInfo appInfo = new AppInfo();
            appInfo.pkgName = tempaInfo.packageName;

            try {
                PackageInfo packageInfo = packageManager.getPackageInfo(tempaInfo.packageName, 0);
                if (packageInfo.applicationInfo != null) {
                    appInfo.label = packageInfo.applicationInfo.loadLabel(packageManager).toString();
                    appInfo.version = (packageInfo.versionName == null ? "N/A" : packageInfo.versionName);
                    appInfo.size = SystemUtils2.getPackageSizeMb(SystemServices.getInstance().getContext(), tempaInfo.packageName);
                }
                appInfos.add(appInfo);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        return appInfos;
    }

    /**
     * Filters the list returned by ActivityManager in place, treating each processName as a
     * package name. After a removal, i is decremented so that the element shifted into slot i is
     * examined next. For example, with [A, B, C], removing A at i=0 sets i to -1, and the loop
     * increment returns it to 0, which now holds B. A process whose name is not a package skips
     * the system check and is judged only by importance.
     */
    private List<ActivityManager.RunningAppProcessInfo> getRunningProcesses() {
        List<ActivityManager.RunningAppProcessInfo> activityProcessInfo = activityManager.getRunningAppProcesses();
        // 对返回的运行进程信息进行过滤，剔除系统进程和常驻进程
        for (int i = 0; i < activityProcessInfo.size(); i++) {
            ActivityManager.RunningAppProcessInfo processInfo = activityProcessInfo.get(i);
            // 排除掉“com.android.phone”等系统进程
            try {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(processInfo.processName, 0);
                if (applicationInfo.flags == ApplicationInfo.FLAG_PERSISTENT
                        || (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                    // The continue avoids a second removal of the same entry by the importance
                    // test below.
                    activityProcessInfo.remove(processInfo);
                    i--;
                    continue;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // 去除非后台应用程序的包
            if (processInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
                activityProcessInfo.remove(processInfo);
                i--;
            }

        }
        return activityProcessInfo;
    }

    /**
     * Obtains the permission manager through its static getVPM(Context) and merges its trusted and
     * monitored app lists. It then rebuilds permissionMap from the merged list. Any reflective or
     * other failure is logged, and whatever was collected up to that point is returned.
     * getPermissionMap ignores the returned list and uses only the side effect on permissionMap.
     */
    private List<VivoPermissionInfo> loadVivoPermissions() {
        List<VivoPermissionInfo> permissionResult = new ArrayList<VivoPermissionInfo>();
        Class<?> vpmCls;

        try {
            vpmCls = Class.forName("com.vivo.services.security.client.VivoPermissionManager");
            Method getVPM = vpmCls.getDeclaredMethod("getVPM", Context.class);
            // getVPM is invoked statically, so the receiver argument passed here is not used by
            // reflection.
            Object vpm = getVPM.invoke(vpmCls, SystemServices.getInstance().getContext());

            Method getTrustedAppList = vpmCls.getDeclaredMethod("getTrustedAppList");
            Method getMonitorAppList = vpmCls.getDeclaredMethod("getMonitorAppList");
            List<VivoPermissionInfo> trustList = (List<VivoPermissionInfo>) getTrustedAppList.invoke(vpm);
            List<VivoPermissionInfo> monitorList = (List<VivoPermissionInfo>) getMonitorAppList.invoke(vpm);

            if (trustList != null) {
                permissionResult.addAll(trustList);
            }
            if (monitorList != null) {
                permissionResult.addAll(monitorList);
            }
            // 赋值权限列表
            permissionMap.clear();
            // Checks every permission name against every package. For "send_sms" (code 0), each
            // VivoPermissionInfo whose getPermissionResult(0) returns 0 has its package name added
            // to the "send_sms" list. A name is mapped to an empty list when no package has it
            // granted.
            Iterator<Map.Entry<String, Integer>> itr = permissionCodes.entrySet().iterator();
            while (itr.hasNext()) {
                Map.Entry<String, Integer> item = itr.next();
                ArrayList<String> packages = new ArrayList<String>();
                Iterator<VivoPermissionInfo> itrVPI = permissionResult.iterator();
                while (itrVPI.hasNext()) {
                    VivoPermissionInfo vpi = itrVPI.next();
                    // 0 表示该权限已被允许
                    if (vpi.getPermissionResult(item.getValue()) == 0) {
                        packages.add(vpi.getPackageName());
                    }
                }
                permissionMap.put(item.getKey(), packages);
            }

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            Log.e(logTag, "getVivoPermissionList reflect error");
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            Log.e(logTag, "getVivoPermissionList reflect error");
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            Log.e(logTag, "getVivoPermissionList reflect error");
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            Log.e(logTag, "getVivoPermissionList reflect error");
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            Log.e(logTag, "getVivoPermissionList reflect error");
        } catch (Exception e) {
            Log.e(logTag, "getVivoPermissionList reflect error" + ":" + e.getMessage());
        }

        return permissionResult;
    }

    /**
     * Returns a fresh empty list on every call, so timerInfos is always empty after detect().
     */
    private List<TimerInfo> getTimerInfos() {

        List<TimerInfo> timerInfos = new ArrayList<TimerInfo>();

        return timerInfos;
    }


    /**
     * Returns the summed cache, data and code size in bytes for user 0. It returns 0 for a null
     * name, for any reflection failure, and when the wait is interrupted before the callback
     * fires.
     */
    public long getPackageSize(String pkgName) {
        long packageSize = 0;
        if (pkgName != null) {
            try {
                Method requestMethod = packageManager.getClass().getDeclaredMethod(
                        "getPackageSizeInfo", String.class, int.class,
                        IPackageStatsObserver.class);
                // 调用 getPackageSizeInfo 方法，需要三个参数：1、需要检测的应用包名；2、用户ID；3、回调
                // 异步调用getPackageSizeInfo完毕后，会回调PackageSizeObserver类中的onGetStatsCompleted方法
                // 直至调用完回调方法onGetStatsCompleted后，该方法的参数pStats中才有值
                PackageSizeObserver observer = new PackageSizeObserver();
                // Invoking and waiting inside one synchronized block means the observer, which
                // needs this lock to notify, can only deliver its notification once this thread
                // has released the monitor in wait().
                synchronized (sizeLock) {
                    requestMethod.invoke(packageManager, pkgName, 0, observer);
                    // 阻塞等待
                    try {
                        sizeLock.wait();
                    } catch (InterruptedException e) {
                        Log.d(logTag, "lock exception ");
                    }
                    packageSize = observer.totalSize;
                }
            } catch (Exception e) {
                Log.e(logTag, "NoSuchMethodException");
                e.printStackTrace();
            }
        }
        return packageSize;
    }

    /**
     * Runs the collectors in a fixed order. getThirdSecureApps reloads appInfos itself, so the
     * earlier assignment is overwritten. getPermissionMap is called only for its effect on
     * permissionMap.
     */
    @Override
    public void detect() {
        // 软件扫描开始
        this.handler.sendEmptyMessage(20);
        Context ctx = SystemServices.getInstance().getContext();
        SharedPreferences scanPref = ctx.getSharedPreferences("scan", Context.MODE_PRIVATE);
        SharedPreferences.Editor scanEditor = scanPref.edit();
        long consumeTime = scanPref.getLong("soft_time", 0);

        ScanProgress progress = new ScanProgress();
        progress.progressStart = 95;
        progress.progressEnd = 90;
        // The previous run's stored value becomes the progress estimate; when there is none, or it
        // is not positive, 500 ms is used.
        progress.estimatedMillis = (consumeTime <= 0) ? 500 : consumeTime;
        // 更新扫描进度
        Message msg = this.handler.obtainMessage(37, progress);
        this.handler.sendMessage(msg);
        long currentTime = System.currentTimeMillis();
        appInfos = getInstalledAppInfos();
        thirdPartyPackages = getThirdPartyAppList();
        runningProcesses = getRunningProcesses();
        thirdSecureApps = getThirdSecureApps();
        getPermissionMap();
        timerInfos = getTimerInfos();
        // Without a network connection, sysUpdateVersion keeps its earlier value, which is null on
        // a new instance.
        if (NetworkUtils.isNetworkAvailable(SystemServices.getInstance().getContext())) {
            checkSystemUpdate();
        }
        // 软件扫描结束
        this.handler.sendEmptyMessage(38);

        // The stored value is the elapsed time divided by 5; a 2000 ms scan stores 400, which the
        // next detect() uses as estimatedMillis.
        long duration = (System.currentTimeMillis() - currentTime) / 5;

        scanEditor.putLong("soft_time", duration);
        scanEditor.commit();
    }

    /**
     * Asks HttpSysUpdater for the update reply and records it in sysUpdateVersion. "n" (latest
     * version) and "e" (server error) are stored as they are. Any other reply is parsed as JSON
     * and its version stored; if parsing throws, the field keeps the value it had before.
     */
    public String checkSystemUpdate() {

        String mResp = HttpSysUpdater.requestUpdate(SystemServices.getInstance().getContext());
        if (null == mResp) {
            Log.d(logTag, "checkSysUpdate mResp == null");
            sysUpdateVersion = "e";
        }

        if ("n".equals(mResp)) {
            Log.d(logTag, "It is the latest system version...");
            sysUpdateVersion = mResp;
        } else if ("e".equals(mResp)) {
            Log.d(logTag, "server error");
            sysUpdateVersion = mResp;
        } else {
            try {
                sysUpdateVersion = HttpSysUpdater.parseJSONObject(mResp).getVersion();
                Log.d(logTag, "msg : " + sysUpdateVersion);
            } catch (Exception e) {
                Log.d(logTag, "checkSysUpdate HttpSysUpdater.parseJSONObject exception");
                e.printStackTrace();
            }

        }

        return sysUpdateVersion;
    }

    /**
     * Looks the package up in the security provider's forbidden-background-start table. It returns
     * true when at least one row matches. A null cursor or any query exception yields false, and
     * the finally block closes the cursor on every path.
     */
    public boolean isForbidBgStart(String packageName) {

        Uri uri = Uri
                .parse("content://com.iqoo.secure.provider.secureprovider/forbidbgstartappslist");
        ContentResolver contentResolver = SystemServices.getInstance().getContext()
                .getContentResolver();
        Cursor cursor = null;
        boolean isExist = false;
        try {
            cursor = contentResolver.query(uri,
                    new String[]{"_id", "pkgname"}, "pkgname=?",
                    new String[]{packageName}, null);

            if (null != cursor) {
                isExist = cursor.getCount() > 0 ? true : false;

            } else {
                Log.i(logTag, " data item is not exist !!!! ");
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor)
                cursor.close();
        }

        return isExist;
    }


    /**
     * 获取第三方应用列表
     */
    public ArrayList<String> getThirdPartyAppList() {
        List<ApplicationInfo> thirdAppsList = getUserInstalledApps();
        Log.i(logTag, "thirdAppsList size is : " + thirdAppsList.size());
        ArrayList<String> lists = new ArrayList<String>();
        ArrayList<String> specialPackages = new ArrayList<String>();

        if (null != thirdAppsList && thirdAppsList.size() > 0) {
            for (ApplicationInfo appinfo : thirdAppsList) {
                if (hasReceivers(appinfo.packageName)) {
                    lists.add(appinfo.packageName);
                    boolean isForbidbBgStart = isForbidBgStart(appinfo.packageName);
                    Log.i(logTag, "pkg name is : " + appinfo.packageName + " ; is exist : " + isForbidbBgStart);
                    if (SystemProperties.get("ro.vivo.rom.version").equals("rom_1.0")) {
                        if (isForbidbBgStart) {
                            specialPackages.add(appinfo.packageName);
                        }
                    } else if (osVersion != null) {
                        if (osVersion.startsWith("OS") || osVersion.equals(""))
                        {
                            if (isForbidbBgStart)
                                specialPackages.add(appinfo.packageName);
                        } else {
                            // The version property is read again and parsed as a float here. For
                            // example, "3.0" passes the test, so an app that is forbidden stays in
                            // the list and one that is allowed is removed.
                            if (Float.parseFloat(SystemProperties.get("ro.vivo.os.version")) >= 2.5) {// 2.5及以上排除未被禁止后台启动的应用程序
                                if (!isForbidbBgStart) {
                                    specialPackages.add(appinfo.packageName);

                                }
                            } else {
                                if (isForbidbBgStart)// 2.5以下排除已被禁止后台启动的应用程序
                                    specialPackages.add(appinfo.packageName);
                            }
                        }
                    }

                }
            }
        }
        lists.removeAll(specialPackages);
        SystemUtils2.removeDuplicates(lists);
        return lists;
    }

    /**
     * Keeps only applications without FLAG_SYSTEM; a null result from the PackageManager becomes
     * an empty list.
     */
    public List<ApplicationInfo> getUserInstalledApps() {
        List<ApplicationInfo> thirdAppsList = packageManager.getInstalledApplications(0);
        List<ApplicationInfo> lists = null;
        if (null == thirdAppsList) {
            return new ArrayList<ApplicationInfo>();
        } else {
            lists = new ArrayList<ApplicationInfo>();
            for (ApplicationInfo appinfo : thirdAppsList) {
                if ((appinfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    lists.add(appinfo);
                }

            }
        }
        return lists;
    }

    /**
     * 获取应用权限列表
     */
    public HashMap<String, ArrayList<String>> getPermissionMap() {
        loadVivoPermissions();
        return permissionMap;
    }

    /**
     * 获取已安装的第三方安全应用列表
     */
    public List<String> getThirdSecureApps() {
        List<String> thirdSecureApps = new ArrayList<String>();
        appInfos = getInstalledAppInfos();
        if (appInfos.size() == 0)
            appInfos = getInstalledAppInfos();
        for (String blackListPkg : blacklistPackages) {
            for (AppInfo ai : appInfos) {
                if (blackListPkg.equals(ai.pkgName)) {
                    thirdSecureApps.add(ai.pkgName);
                }
            }
        }
        return thirdSecureApps;
    }

    /**
     * Receives the asynchronous stats result. It stores the three sizes, sets totalSize to their
     * sum (cache 1, data 2, code 3 gives 6), and wakes every thread waiting on sizeLock.
     */
    private class PackageSizeObserver extends IPackageStatsObserver.Stub {
        public long cacheSize = 0;
        public long dataSize = 0;
        public long codeSize = 0;
        public long totalSize = 0;

        @Override
        public void onGetStatsCompleted(PackageStats pStats, boolean bSucc) {
            synchronized (sizeLock) {
                cacheSize = pStats.cacheSize;
                dataSize = pStats.dataSize;
                codeSize = pStats.codeSize;
                totalSize = cacheSize + dataSize + codeSize;
                sizeLock.notifyAll();
            }
        }

    }

}

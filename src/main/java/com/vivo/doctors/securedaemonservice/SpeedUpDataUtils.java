/*
 * Scans running background packages, drops protected ones, and force-stops the rest to free
 * memory, all through one shared instance. The constructor loads five package lists from XML
 * files, using bundled assets when a file is absent. getProtectedPackages rebuilds the protected
 * home, input-method and wallpaper set and writes it into a content-provider whitelist.
 * getRunningAppEntries merges running processes, tasks, services and recent tasks into
 * runningAppList and totals the releasable memory; killBackgroundApps walks that same list, so it
 * acts on whatever the last scan left there. Static flags in KillAppsService and
 * GetBgAppsNumService let a scan stop early and return null.
 */
package com.vivo.doctors.securedaemonservice;

import android.app.ActivityManager;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;
import android.os.SystemProperties;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.vivo.analysis.VivoCollectData;
import com.vivo.doctors.detect.MainApplication;
import com.vivo.doctors.util.LogHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Each scan leaves its results in instance fields, and the getters at the end read them back, so
 * those values describe only the most recent getRunningAppEntries or readMemInfo call.
 */
public class SpeedUpDataUtils {
    /**
     * Gates the per-package debug logging; it starts true and nothing in this class changes it.
     */
    private static boolean isDebug = true;
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static SpeedUpDataUtils instance = null;
    private Context context;
    private ActivityManager activityManager;
    private PackageManager packageManager;
    private WallpaperManager wallpaperManager;
    /**
     * Filled by initSdkVersion from the constructor; the recent-task and removeTask code compare
     * it against 19 and 22.
     */
    public static int sdkVersion = 0;

    /**
     * writeCollectData passes this fixed id to both getControlInfo and writeData; the caller's own
     * event id goes as the second writeData argument.
     */
    private static String collectEventId = "1066";
    /**
     * getRunningAppEntries clears this list and refills it from the provider only when its flag is
     * false, so with the flag true the list stays empty and no user-whitelisted package is spared.
     */
    public ArrayList<String> speedUpWhiteList = new ArrayList();;
    /**
     * Holds package names and process names side by side, since the filters test both against the
     * same list; getProtectedPackages rebuilds it.
     */
    private ArrayList<String> homePkgs = new ArrayList();
    /**
     * These five lists come from the XML files loaded in the constructor; if one read throws, that
     * list and every list read after it keep the empty initial value.
     */
    private ArrayList<String> secureWhitelistPkgs = new ArrayList();
    private ArrayList<String> firstMemPkgs = new ArrayList();
    private ArrayList<String> scedMemPkgs = new ArrayList();
    private ArrayList<String> multitaskPkgs = new ArrayList();
    private ArrayList<String> delayPkgs = new ArrayList();

    /**
     * Each list is read from this directory plus its file name; when that file does not exist, the
     * bare file name is opened from the app's assets.
     */
    public String configDir = "/data/bbkcore/";
    public String whitelistFileName = "com.iqoo.secure_whitelist.xml";
    public String firstMemFileName = "com.iqoo.secure_firstmem.xml";
    public String scedMemFileName = "com.iqoo.secure_scedmem.xml";
    public String multitaskFileName = "com.iqoo.secure_multitask.xml";
    public String delayFileName = "com.iqoo.secure_delay.xml";

    private boolean isLoaded = false;
    /**
     * Both hold /proc/meminfo figures in kB divided by 1024; readMemInfo fills them.
     */
    private long freeMemSize = 0, totalMemSize = 0;
    /**
     * Counts only the scanned packages that also had a running task or service entry, not every
     * entry in runningAppList.
     */
    private int runningAppCount = 0;
    private int forceStopCount = 0;
    /**
     * Byte total, built from private dirty memory times 1024 or from the APK file size.
     */
    private long releasableMemSize = 0;
    private long killElapsedTime = 0;

    /**
     * Filled by getRunningAppEntries and returned to its caller as the same object, so the next
     * scan clears a list the caller may still hold.
     */
    private ArrayList<TaskInfoParcel> runningAppList = new ArrayList();
    private final Uri tipsShownUri = Uri.parse("content://com.iqoo.secure.provider.secureprovider/speeduptipshowed");
    /**
     * Queried at row _id=1; a hasselected value of 1 lets getForegroundPackage report the
     * foreground app.
     */
    private final Uri foregroundSelectedUri = Uri.parse("content://com.iqoo.secure.provider.secureprovider/forgroundappselected");
    /**
     * Rows carry pkgname, proname and app_type; getProtectedPackages uses type 1 for the home app,
     * 2 for the input method and 3 for the live wallpaper.
     */
    private final Uri speedUpWhitelistUri = Uri.parse("content://com.iqoo.secure.provider.secureprovider/speedupwhitelist");
    private final Uri forbidBgStartUri = Uri.parse("content://com.iqoo.secure.provider.secureprovider/forbidbgstartappslist");
    /**
     * Base activity package of the front task; getForegroundPackage resets it on each call, and
     * killBackgroundApps spares it.
     */
    private String baseAppPkg = null;
    /**
     * Created on first use by writeCollectData.
     */
    private VivoCollectData collectData = null;

    /**
     * Errors while reading the lists are logged and not rethrown, so the instance is always
     * created, possibly with empty lists.
     */
    private SpeedUpDataUtils(Context context) {
        this.context = context;
        activityManager = (ActivityManager) this.context.getSystemService("activity");
        packageManager = this.context.getPackageManager();
        wallpaperManager = WallpaperManager.getInstance(this.context);
        initSdkVersion();
        try {
            secureWhitelistPkgs = readPackageXml(configDir.concat(whitelistFileName), whitelistFileName);
            firstMemPkgs = readPackageXml(configDir.concat(firstMemFileName), firstMemFileName);
            scedMemPkgs = readPackageXml(configDir.concat(scedMemFileName), scedMemFileName);
            multitaskPkgs = readPackageXml(configDir.concat(multitaskFileName), multitaskFileName);
            delayPkgs = readPackageXml(configDir.concat(delayFileName), delayFileName);

        } catch (Exception e) {
            e.printStackTrace();
            Log.i("SpeedUpDataUtils", "message is : " + e.getMessage() + " ; cause is : " + e.getCause());
        }
    }

    /**
     * The context from the first call is kept for good; arguments on later calls are ignored.
     */
    public static SpeedUpDataUtils getInstance(Context context) {

        if (instance == null)
            instance = new SpeedUpDataUtils(context);

        return instance;
    }

    /**
     * Returns the top activity's package of the front task, and also sets baseAppPkg, but only
     * when the provider row says hasselected is 1 or the resource is one of the two system_server
     * values. Example: resource "system_server" with hasselected 0 still reads the front task.
     * With no row, the result is null even for those resources. Any exception, including a null
     * resource inside the try, is swallowed and gives null.
     */
    private String getForegroundPackage(String resource) {
        Log.i("SpeedUpDataUtils", " speedUpResource is : " + resource);
        String foregroundAppName = null;
        baseAppPkg = null;
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(foregroundSelectedUri,
                    new String[]{"_id", "hasselected"},
                    "_id=1", null, null);
            if (cursor != null && cursor.moveToNext()) {
                Log.i("SpeedUpDataUtils", "get databases value is : " + cursor.getInt(1));
                boolean isForegroundSelected = (cursor.getInt(1) == 1);
                if (isForegroundSelected || resource.equals("system_server_pro") || resource.equals("system_server")) {
                    // getRunningTasks(1) returns just the front task; its top activity is what the
                    // user sees and its base activity is where the task began.
                    foregroundAppName = activityManager.getRunningTasks(1).get(0).topActivity.getPackageName();
                    baseAppPkg = activityManager.getRunningTasks(1).get(0).baseActivity.getPackageName();
                    Log.i("SpeedUpDataUtils", "foregroundAppName is : " + foregroundAppName
                            + ", mBaseForApp is : " + baseAppPkg);
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return foregroundAppName;
    }


    /**
     * Removes entries from the recents list in one of two modes. When includeData is true, it
     * removes every task not marked exclude-from-recents, except for one hard-coded package on API
     * 22 and later. When false, it also spares user-whitelisted packages, the foreground package
     * and several hard-coded names.
     */
    private void removeRecentTasks(String resource, String foregroundAppName, boolean includeData) {
        ActivityManager.RecentTaskInfo rti;
        List<ActivityManager.RecentTaskInfo> recentTasks = null;
        int numTasks = 0;

        try {
            // Requests at most 100 entries; if the call throws, numTasks stays 0 and the loop
            // below is skipped.
            recentTasks = activityManager.getRecentTasks(100, 15);
            numTasks = recentTasks.size();
        } catch (Exception e) {
            LogHelper.error("SpeedUpDataUtils", "removeRecentTasks exception: " + e.toString());
        }

        Log.i("SpeedUpDataUtils", "removeRecentTasks numTasks is " + numTasks);
        if (numTasks != 0) {
            for (Iterator<ActivityManager.RecentTaskInfo> i = recentTasks.iterator(); i.hasNext(); ) {
                rti = i.next();
                // Tasks flagged as excluded from recents are not shown there, so they are left
                // alone.
                boolean filter = (rti.baseIntent.getFlags() & Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS) ==
                        Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS;
                if (filter) {
                    continue;
                }

                // A copy of the base intent, pointed at origActivity when one is set, so the
                // package comes from the activity that actually started the task.
                Intent intent = new Intent(rti.baseIntent);
                if (rti.origActivity != null) {
                    intent.setComponent(rti.origActivity);
                }
                if (activityManager != null) {
                    String pkgName = intent.getComponent().getPackageName();
                    Log.i("SpeedUpDataUtils", "pkgName is : " + pkgName);
                    if (!TextUtils.isEmpty(pkgName)) {
                        if (includeData) {

                            if (pkgName.equals("com.iqoo.secure") && sdkVersion >= 22) {
                                Log.i("SpeedUpDataUtils", "this pkg need protected , nothing need to do !" + pkgName);
                            } else {
                                // The flags value only takes effect on builds below 22; see
                                // removeTaskById.
                                removeTaskById(rti.persistentId, 16);
                            }

                        } else if (!speedUpWhiteList.contains(pkgName)
                                && !"com.evmerel.launcher2".equals(pkgName)
                                && (TextUtils.isEmpty(foregroundAppName) || !foregroundAppName.equals(pkgName))
                                && !pkgName.equals("com.iqoo.secure")) {
                            Log.i("SpeedUpDataUtils", "removeRecentTasks exclude white list app pkgName is : " + pkgName);
                            // This package is still logged above, but its task is kept.
                            if ("com.vivo.remoteassistance".equals(pkgName)) {
                                continue;
                            }

                            removeTaskById(rti.persistentId, 16);
                        }
                    }
                }

            }

        }
    }

    /**
     * Rewrites every row of the given app_type to this package and process, so each type works as
     * a single slot. Returns the number of rows changed, or -1 if the provider call throws.
     */
    private int updateSpeedUpWhitelist(String pkgName, String proName, int whitelistType) {
        ContentValues contentValues = new ContentValues();
        ContentResolver contentResolver = context.getContentResolver();
        contentValues.put("pkgname", pkgName);
        contentValues.put("proname", proName);
        contentValues.put("app_type", whitelistType);
        int ret = -1;
        try {
            ret = contentResolver.update(speedUpWhitelistUri,
                    contentValues, "app_type=" + whitelistType, null);
        } catch (Exception ex) {
        }
        Log.i("SpeedUpDataUtils", "update pkgname is : " + pkgName + " and update ret is " + ret);
        return ret;
    }

    /**
     * Builds a map from package name to entry, first from up to 100 running tasks and then from up
     * to 100 running services. Both passes skip home/protected packages, whitelisted packages and
     * packages with no launch intent, so homePkgs and speedUpWhiteList must be filled first. A
     * package found in both passes ends up with the service entry, which has no runningTask.
     */
    private HashMap<String, TaskInfoParcel> getRunningTaskMap() {

        HashMap<String, TaskInfoParcel> taskPkgs = new HashMap();

        List<ActivityManager.RunningTaskInfo> rtis = activityManager.getRunningTasks(100);
        for (ActivityManager.RunningTaskInfo rti : rtis) {
            String packageName = rti.baseActivity.getPackageName();
            Intent intent = packageManager.getLaunchIntentForPackage(packageName);
            if ((homePkgs.contains(packageName))
                    || (speedUpWhiteList.contains(packageName))
                    || (intent == null)) {
                continue;
            }
            TaskInfoParcel taskInfoParcel = new TaskInfoParcel();
            taskInfoParcel.pkgName = packageName;
            taskInfoParcel.isSystemApp = true;
            taskInfoParcel.runningTask = rti;
            if (isDebug) {
                Log.i("SpeedUpDataUtils", " put running task pkg name is : " + packageName);
            }

            taskPkgs.put(packageName, taskInfoParcel);

        }

        List<ActivityManager.RunningServiceInfo> runningServices = activityManager.getRunningServices(100);
        for (ActivityManager.RunningServiceInfo info : runningServices) {
            String pkgName = info.service.getPackageName();
            Intent intent = packageManager.getLaunchIntentForPackage(pkgName);
            // Skips services in persistent processes and services that are only bound (not
            // started) and have no client label, along with the same package filters as the task
            // pass.
            if (((info.flags & ActivityManager.RunningServiceInfo.FLAG_PERSISTENT_PROCESS) != 0)
                    || (!info.started && (info.clientLabel == 0))
                    || (homePkgs.contains(pkgName))
                    || (speedUpWhiteList.contains(pkgName))
                    || (intent == null)) {
                continue;
            }
            TaskInfoParcel taskInfo = new TaskInfoParcel();
            taskInfo.pkgName = pkgName;
            taskInfo.isSystemApp = true;
            if (isDebug) {
                Log.i("SpeedUpDataUtils", "add running service package name is : " + pkgName
                        + " ; service name is : " + info.service.getClassName());
            }

            taskPkgs.put(pkgName, taskInfo);

        }

        return taskPkgs;
    }

    /**
     * Uses the same exclude-from-recents and origActivity handling as removeRecentTasks. When
     * several recent tasks share a package, the one later in the list overwrites the earlier ones
     * in the map.
     */
    private HashMap<String, ActivityManager.RecentTaskInfo> getRecentTaskMap() {
        HashMap<String, ActivityManager.RecentTaskInfo> recentTaskPkgs = new HashMap();
        List<ActivityManager.RecentTaskInfo> recentTasks = null;
        int numTasks = 0;

        ActivityManager.RecentTaskInfo rti;

        try {
            recentTasks = activityManager.getRecentTasks(100, 15);
        } catch (Exception e) {
            LogHelper.error("SpeedUpDataUtils", "exception: " + e.toString());
        }
        numTasks = recentTasks.size();
        if (numTasks == 0) {
            Log.i("SpeedUpDataUtils", "getRecentTasks: there is no recent task.");
        } else {
            Log.i("SpeedUpDataUtils", "load recent task info [bigen] numTasks is " + numTasks);
            for (Iterator<ActivityManager.RecentTaskInfo> i = recentTasks.iterator();
                 i.hasNext(); ) {
                rti = i.next();

                boolean filter = (rti.baseIntent.getFlags() & Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS) ==
                        Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS;
                if (filter) {
                    continue;
                }
                Intent intent = new Intent(rti.baseIntent);
                if (rti.origActivity != null) {
                    intent.setComponent(rti.origActivity);
                }
                if (activityManager != null) {
                    String pkgName = intent.getComponent().getPackageName();
                    if (!TextUtils.isEmpty(pkgName)) {
                        recentTaskPkgs.put(pkgName, rti);
                    }
                }

            }
            Log.i("SpeedUpDataUtils", "load recent task info [end]");
        }

        return recentTaskPkgs;

    }


    /**
     * Rebuilds homePkgs from the default launcher, the default input method and the live
     * wallpaper, adding both package and process names. Along the way it updates each type's
     * whitelist rows when the stored names no longer include the current package.
     * getWhitelistByType never returns null here, so comparing against the stored rows decides
     * whether the update runs.
     */
    public ArrayList<String> getProtectedPackages() {

        if (homePkgs != null) {
            homePkgs.clear();
        }
        ArrayList<String> homeWhitelist = getWhitelistByType(1);
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.HOME");
        intent.addCategory("android.intent.category.DEFAULT");

        PackageManager pm = packageManager;
        ResolveInfo resolveInfo = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY |
                PackageManager.GET_RESOLVED_FILTER);
        if (resolveInfo.activityInfo == null) {
            Log.i("SpeedUpDataUtils", "activityInfo is null , nothing need to do !");
        }
        if (resolveInfo.activityInfo != null) {
            String pkgName = resolveInfo.activityInfo.packageName;
            String processName = resolveInfo.activityInfo.processName;
            Log.i("SpeedUpDataUtils", "get Running launcher is : " + pkgName + " ; process name is : " + processName);

            // When no single default home app is set, resolveActivity resolves to the platform
            // chooser in the "android" package, so every candidate launcher is protected and the
            // whitelist rows are left untouched.
            if (pkgName.equals("android")) {
                //launcher is acore , it evil!
                Log.d("SpeedUpDataUtils", "there is more than one launcher or laucher runs in acore");
                List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY |
                        PackageManager.GET_RESOLVED_FILTER);
                for (int i = 0; i < list.size(); i++) {
                    String laucherName = list.get(i).activityInfo.packageName;
                    String processname = list.get(i).activityInfo.processName;
                    Log.d("SpeedUpDataUtils", "launcher package is = " + laucherName + " ; process name is : " + processname);
                    if (!homePkgs.contains(laucherName)) {
                        homePkgs.add(laucherName);
                    }
                    if (!homePkgs.contains(processname)) {
                        homePkgs.add(processname);
                    }

                }

            } else {

                if ((homeWhitelist != null) && (!homeWhitelist.contains(pkgName))) {
                    updateSpeedUpWhitelist(pkgName, processName, 1);
                } else if (homeWhitelist == null) {
                    insertWhitelist(pkgName, processName, 1);
                }

                if (!homePkgs.contains(pkgName)) {
                    homePkgs.add(pkgName);
                }
                if (!homePkgs.contains(processName)) {
                    homePkgs.add(processName);
                }
            }
        }
        //add the default input method

        ArrayList<String> inputMushodWhitelist = getWhitelistByType(2);
        String defaultLaution = Settings.Secure.getString(context.getContentResolver(),
                "default_input_method");
        String pkgName = null;
        if (!TextUtils.isEmpty(defaultLaution)) {
            // The setting stores a flattened component, "package/class"; the text before the slash
            // is the package. Example: "com.example.ime/.ImeService" gives "com.example.ime". The
            // code expects the slash to be present.
            pkgName = defaultLaution.substring(0, defaultLaution.indexOf("/"));
        }
        Log.i("SpeedUpDataUtils", "default input method service pkgName :  " + defaultLaution
                + " ; inputMethodPkgName string is : " + pkgName);
        if ((inputMushodWhitelist != null) && !inputMushodWhitelist.contains(pkgName)) {
            updateSpeedUpWhitelist(pkgName, pkgName, 2);
        } else if (inputMushodWhitelist == null) {
            insertWhitelist(pkgName, pkgName, 2);
        }

        if (!homePkgs.contains(pkgName)) {
            homePkgs.add(pkgName);
        }


        //get the walpaper
        ArrayList<String> useWallpaperWhitelist = getWhitelistByType(3);
        // getWallpaperInfo returns null for a static image wallpaper, and in that case the stored
        // type-3 rows are deleted.
        WallpaperInfo wallpaperInfo = wallpaperManager.getWallpaperInfo();
        String wallpaperPkgName = null;
        if (wallpaperInfo != null) {
            ServiceInfo service = wallpaperInfo.getServiceInfo();
            wallpaperPkgName = service.packageName;
            String processName = service.processName;
            Log.i("SpeedUpDataUtils", "wall paper pkg name is : " + wallpaperPkgName
                    + " ; process name is : " + processName);
            if ((useWallpaperWhitelist != null) && !useWallpaperWhitelist.contains(wallpaperPkgName)) {
                updateSpeedUpWhitelist(wallpaperPkgName, processName, 3);
            } else if (useWallpaperWhitelist == null) {
                insertWhitelist(wallpaperPkgName, processName, 3);
            }

            if (!homePkgs.contains(wallpaperPkgName)) {
                homePkgs.add(wallpaperPkgName);
            }
            if (!homePkgs.contains(processName)) {
                homePkgs.add(processName);
            }

        } else if (useWallpaperWhitelist != null) {

            deleteWhitelistByType(3);
        }

        return homePkgs;

    }

    /**
     * Returns the package and process names stored for one app_type as a single deduplicated list.
     * It never returns null: the list is empty when the provider has no rows, returns no cursor,
     * or throws.
     */
    public ArrayList<String> getWhitelistByType(int type) {
        Cursor cursor = null;
        ArrayList<String> appShunList = new ArrayList();
        ContentResolver contentResolver = context.getContentResolver();
        try {
            cursor = contentResolver.query(speedUpWhitelistUri,
                    new String[]{"pkgname", "proname"}, "app_type=" + type, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String pkg = cursor.getString(0);
                    String proName = cursor.getString(1);
                    if (isDebug) {
                        Log.d("SpeedUpDataUtils", " pkgName is : " + pkg + " ; proName is : " + proName
                                + " ; appType is : " + type);
                    }

                    if (!appShunList.contains(pkg)) {
                        appShunList.add(pkg);
                    }
                    if (!appShunList.contains(proName)) {
                        appShunList.add(proName);
                    }

                }
            } else {
                Log.i("SpeedUpDataUtils", "special data item is not exist !!!! ");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return appShunList;

    }

    /**
     * Flattens every projected column of every row into one deduplicated list, so each column in
     * the projection must be readable as a string. With a projection of just pkgname, the result
     * is the distinct package names.
     */
    public ArrayList<String> queryPackages(Uri uri, String[] projection, String selection,
                                           String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        ArrayList<String> whiteList = new ArrayList();
        ContentResolver contentResolver = context.getContentResolver();
        try {
            cursor = contentResolver.query(uri, projection, selection, selectionArgs, sortOrder);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    for (int index = 0; index < projection.length; index++) {
                        String pkgName = cursor.getString(index);
                        if (isDebug) {
                            Log.d("SpeedUpDataUtils", "white list apps' pkg Name is : " + pkgName);
                        }

                        if (!whiteList.contains(pkgName)) {
                            whiteList.add(pkgName);
                        }
                    }
                }
            } else {
                Log.i("SpeedUpDataUtils", "no data exists ! ");
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return whiteList;
    }

    /**
     * Expects a root packagenames element holding only item elements, each containing a package
     * name; any other element makes require throw XmlPullParserException to the caller. Example:
     * two items give a two-element list in file order.
     */
    public ArrayList<String> readPackageXml(String xmlPath, String fileName)
            throws IOException, XmlPullParserException {
        ArrayList<String> ret = new ArrayList();
        InputStream fis = null;
        File file = new File(xmlPath);
        if (file.exists()) {
            fis = new FileInputStream(file);
        } else {
            fis = context.getAssets().open(fileName);
        }

        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(fis, "utf-8");
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, null, "packagenames");

        while (parser.nextTag() == XmlPullParser.START_TAG) {
            parser.require(XmlPullParser.START_TAG, null, "item");
            // nextText returns the element's text and normally leaves the parser on the item's
            // END_TAG; the check below moves forward only when it did not.
            ret.add(parser.nextText());
            if (parser.getEventType() != XmlPullParser.END_TAG) {
                parser.nextTag();
            }
            parser.require(XmlPullParser.END_TAG, null, "item");
        }

        if (fis != null) {
            fis.close();
        }
        return ret;
    }

    /**
     * Builds runningAppList from running processes. It first refreshes the protected set and
     * optionally the user whitelist, then gathers task, service and recent-task maps and filters
     * every process through fixed and configured protections. The source value "system_server_pro"
     * or "system_server" strips a further configured list. Returns null when nothing is left or
     * when the abort flags are set; otherwise returns the shared runningAppList.
     */
    public ArrayList<TaskInfoParcel> getRunningAppEntries(boolean contorl, String as) {

        Log.i("SpeedUpDataUtils", "srcPkgName is : " + as + " ; includeWhiteList is : " + contorl);

        runningAppCount = 0;
        releasableMemSize = 0;
        if (speedUpWhiteList != null) {
            speedUpWhiteList.clear();
        }
        if (runningAppList != null) {
            runningAppList.clear();
        }

        ApplicationInfo appInfo = null;
        long releaseRam = 0;
        // Called for its effect on homePkgs; getRunningTaskMap and the process filter below both
        // depend on it being filled before they run.
        getProtectedPackages();

        if (!contorl) {
            speedUpWhiteList = queryPackages(speedUpWhitelistUri, new String[]{"pkgname"}, null, null, null);
        }

        HashMap<String, TaskInfoParcel> taskPkgs = getRunningTaskMap();
        List<ActivityManager.RunningAppProcessInfo> runningAppProcessList = activityManager.getRunningAppProcesses();
        HashMap<String, ActivityManager.RecentTaskInfo> recentTaskPkgs = null;
        if (sdkVersion >= 19) {
            recentTaskPkgs = getRecentTaskMap();
        }

        int length = runningAppProcessList.size();
        ArrayList<String> runningAppPkgName = new ArrayList();
        HashMap<String, TaskInfoParcel> pkgAppInfoMap = new HashMap();
        for (int i = 0; i < length; i++) {

            // When a kill is running (killBgAppFlag 1) and a count is pending (getAppNumFlag 1),
            // the scan sets the count flag to 2 and returns null. The same check repeats between
            // stages, so a scan can stop partway.
            if (KillAppsService.killBgAppFlag == 1 && GetBgAppsNumService.getAppNumFlag == 1) {
                GetBgAppsNumService.getAppNumFlag = 2;
                return null;
            }
            ActivityManager.RunningAppProcessInfo processInfo = runningAppProcessList.get(i);
            // Processes with these two uids, the marked importance reason code, or a name in the
            // protected set are never candidates.
            if ((processInfo.uid == 1001)
                    || (processInfo.uid == 1002)
                    || (processInfo.importanceReasonCode == 1) //"osChartSyncOrInitReason"
                    || homePkgs.contains(processInfo.processName)) {
                continue;

            }

            if (processInfo.processName.equals("com.android.mms")) {

                int protect;
                int default_smsprotect = 0;
                // Settings.System.getInt without a default throws when the setting is missing, so
                // a missing setting reads as 0 and the process is not protected.
                try {
                    protect = Settings.System.getInt(context.getContentResolver(),
                            "sms_process_protecting");
                } catch (Exception ex) {
                    protect = default_smsprotect;
                }

                if (protect == 1) {
                    continue;
                }

            }

            if (processInfo.processName.equals("com.android.bbksoundrecorder")) {
                int smsProtect;
                int defaultSmsProtect = 0;
                try {
                    smsProtect = Settings.System.getInt(context.getContentResolver(),
                            "recording_process_protecting");
                } catch (Exception ex) {
                    smsProtect = defaultSmsProtect;
                }

                if (smsProtect == 1) {
                    continue;
                }

            }

            if (processInfo.processName.equals("com.iqoo.engineermode")) {
                // A property value of "1" or "2" protects this process; when the property is
                // absent it reads "0" and the process is not protected.
                String prop = SystemProperties.get("persist.sys.bbkem", "0");
                String value2 = "1";
                String value3 = "2";
                if ((prop != null) && (prop.equals(value2) || prop.equals(value3))) {

                    continue;

                }

            }

            // For the "system_server_pro" source, any process whose name contains "music" is kept.
            if ((as != null) && as.equals("system_server_pro") &&
                    processInfo.processName.contains("music")) {
                if (isDebug) {
                    Log.d("SpeedUpDataUtils", " remove low mem protect process name is : "
                            + processInfo.processName);
                }
                continue;
            }
            String operator = "CTCC";
            String proprot = "ro.vivo.op.entry";
            String product = "no";
            // The property falls back to "no", so when it is absent it never matches the fixed
            // value and these two processes are not protected.
            if ((operator != null) && operator.equals(SystemProperties.get(proprot, product))) {
                if (processInfo.processName.equals("com.qualcomm.atfwd") ||
                        processInfo.processName.equals("com.qualcomm.telephony")) {
                    continue;
                }

            }
            if (processInfo.processName.equals("com.android.incallui")) {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(context.TELEPHONY_SERVICE);
                // The in-call UI is kept while a call is ringing or off-hook.
                int callStat = telephonyManager.getCallState();
                if ((callStat == TelephonyManager.CALL_STATE_OFFHOOK) || callStat == TelephonyManager.CALL_STATE_RINGING) {
                    continue;
                }
            }
            // A process can host several packages. Each package is dropped if it or the process
            // name is in the secure, protected or user whitelist; otherwise it is recorded once,
            // with the first process seen for it.
            for (int j = 0; j < processInfo.pkgList.length; j++) {
                if (secureWhitelistPkgs.contains(processInfo.pkgList[j])
                        || secureWhitelistPkgs.contains(processInfo.processName)
                        || homePkgs.contains(processInfo.pkgList[j])
                        || homePkgs.contains(processInfo.processName)
                        || speedUpWhiteList.contains(processInfo.pkgList[j])
                        || speedUpWhiteList.contains(processInfo.processName)) {
                    continue;
                }
                if (!runningAppPkgName.contains(processInfo.pkgList[j])) {
                    runningAppPkgName.add(processInfo.pkgList[j]);
                }

                if (!pkgAppInfoMap.containsKey(processInfo.pkgList[j])) {
                    TaskInfoParcel appInfoParcel = new TaskInfoParcel();
                    appInfoParcel.pkgName = processInfo.pkgList[j];
                    appInfoParcel.processInfo = processInfo;
                    pkgAppInfoMap.put(appInfoParcel.pkgName, appInfoParcel);
                }
            }
        }

        if (KillAppsService.killBgAppFlag == 1 && GetBgAppsNumService.getAppNumFlag == 1) {
            GetBgAppsNumService.getAppNumFlag = 2;
            return null;
        }

        if ((as != null) && as.equals("system_server_pro")) {
            int i = 0;
            // The index moves forward only when nothing was removed, because removing an item
            // shifts the next one into the current slot.
            while (i < runningAppPkgName.size()) {
                String pkgName = runningAppPkgName.get(i);
                if (firstMemPkgs.contains(pkgName)
                        || pkgName.contains("music")) {
                    if (isDebug) {
                        Log.d("SpeedUpDataUtils", "runningAppPkgName remove first low mem protect name is : "
                                + runningAppPkgName.get(i));
                    }

                    runningAppPkgName.remove(pkgName);
                    pkgAppInfoMap.remove(pkgName);
                } else {
                    i++;
                }
            }
        }

        if ((as != null) && as.equals("system_server")) {
            int i = 0;
            while (i < runningAppPkgName.size()) {
                String pkgName = runningAppPkgName.get(i);
                if (scedMemPkgs.contains(pkgName)) {
                    if (isDebug) {
                        Log.d("SpeedUpDataUtils", "runningAppPkgName remove second low mem protect name is : "
                                + runningAppPkgName.get(i));
                    }

                    runningAppPkgName.remove(pkgName);
                    pkgAppInfoMap.remove(pkgName);
                } else {
                    i++;
                }
            }
        }
        // Zero candidates gives null rather than an empty list, even though runningAppList was
        // cleared above.
        int numSize = runningAppPkgName.size();

        if (numSize != 0) {

            for (int i = 0; i < numSize; i++) {
                if (KillAppsService.killBgAppFlag == 1 && GetBgAppsNumService.getAppNumFlag == 1) {
                    GetBgAppsNumService.getAppNumFlag = 2;
                    return null;
                }

                String pkgName = runningAppPkgName.get(i);
                try {
                    appInfo = packageManager.getApplicationInfo(pkgName, 0);
                } catch (Exception e) {
                }
                if (appInfo != null) {

                    // Apps flagged persistent are never included.
                    boolean persistentApp = (ApplicationInfo.FLAG_PERSISTENT & appInfo.flags) != 0;
                    if (!persistentApp) {
                        pkgName = appInfo.packageName;
                        TaskInfoParcel processAppInfo = pkgAppInfoMap.get(pkgName);
                        TaskInfoParcel taskAppInfo = taskPkgs.get(pkgName);
                        if (processAppInfo != null) {
                            TaskInfoParcel appInfoParcel = new TaskInfoParcel();
                            appInfoParcel.pkgName = pkgName;
                            appInfoParcel.processInfo = processAppInfo.processInfo;
                            appInfoParcel.appInfo = appInfo;
                            // Only packages that also had a running task or service entry get
                            // counted and get a memory estimate here; the rest are still added,
                            // without either.
                            if (taskAppInfo != null) {
                                appInfoParcel.runningTask = taskAppInfo.runningTask;
                                appInfoParcel.isSystemApp = taskAppInfo.isSystemApp;
                                if (sdkVersion >= 19) {
                                    ActivityManager.RecentTaskInfo recentTask = recentTaskPkgs.get(pkgName);
                                    if (recentTask != null) {
                                        appInfoParcel.recentTask = recentTask;
                                    }
                                }
                                runningAppCount++;

                                if (processAppInfo.processInfo != null) {

                                    int[] pids = new int[1];
                                    pids[0] = processAppInfo.processInfo.pid;
                                    Debug.MemoryInfo[] memoryInfos = activityManager.getProcessMemoryInfo(pids);
                                    // getTotalPrivateDirty reports kB, so multiplying by 1024
                                    // gives bytes. Example: 20480 kB becomes 20,971,520 bytes
                                    // added to releasableMemSize.
                                    releaseRam = memoryInfos[0].getTotalPrivateDirty() * 1024;
                                    appInfoParcel.releaseRam = releaseRam;
                                    releasableMemSize += releaseRam;
                                }

                                // When the process reports no private dirty memory, or no process
                                // is attached, the APK file size is used as the estimate instead.
                                if ((releaseRam <= 0) || (processAppInfo.processInfo == null)) {
                                    releaseRam = new File(appInfo.sourceDir).length();
                                    appInfoParcel.releaseRam = releaseRam;
                                    releasableMemSize += releaseRam;
                                }
                            }

                            if (isDebug) {
                                Log.i("SpeedUpDataUtils", "add pkg name is : " + pkgName + " ; mIsVisible is : "
                                        + appInfoParcel.isSystemApp + " ; mTotalRunningAppsNumber is : " + runningAppCount);
                            }

                            if (KillAppsService.killBgAppFlag == 1 && GetBgAppsNumService.getAppNumFlag == 1) {
                                GetBgAppsNumService.getAppNumFlag = 2;
                                return null;
                            }

                            runningAppList.add(appInfoParcel);
                        }
                    }
                }
            }


            // Only the temporary maps are cleared; the returned list is the shared field.
            if (pkgAppInfoMap != null) {
                pkgAppInfoMap.clear();
            }

            if (taskPkgs != null) {
                taskPkgs.clear();
            }
            if (KillAppsService.killBgAppFlag == 1 && GetBgAppsNumService.getAppNumFlag == 1) {
                GetBgAppsNumService.getAppNumFlag = 2;
                return null;
            }
            return runningAppList;
        }

        return null;

    }

    /**
     * Calls the hidden removeTask method on ActivityManager through reflection: the two-argument
     * form with flags below API 22, and the id-only form from 22 on, where flags is ignored. Any
     * lookup or invoke failure is swallowed silently.
     */
    public void removeTaskById(int id, int flags) {
        Method removeTask = null;
        try {
            Class cls = activityManager.getClass();
            if (sdkVersion < 22) {
                removeTask = cls.getDeclaredMethod("removeTask", new Class[]{Integer.TYPE, Integer.TYPE});
            } else {
                removeTask = cls.getDeclaredMethod("removeTask", new Class[]{Integer.TYPE});
            }
            removeTask.setAccessible(true);
            if (sdkVersion < 22) {
                removeTask.invoke(activityManager, new Object[]{Integer.valueOf(id), Integer.valueOf(flags)});
            } else {
                removeTask.invoke(activityManager, new Object[]{Integer.valueOf(id)});
            }
        } catch (Exception ex) {
        }
    }

    public void writeCollectData(String eventid, long startTime, long endTime, long runtime, int strategy, HashMap<String, String> hashMap) {
        if (collectData == null) {
            collectData = new VivoCollectData(context);
        }
        // Data is written only when getControlInfo returns true for the fixed event id.
        if (collectData.getControlInfo(collectEventId)) {
            collectData.writeData(collectEventId, eventid, startTime, endTime, runtime, strategy, hashMap);
        }
    }

    /**
     * Returns true only when the provider returns a URI for the new row; a null URI or an
     * exception gives false.
     */
    public boolean insertWhitelist(String pkgName, String proName, int appType) {
        ContentValues contentValues = new ContentValues();
        ContentResolver contentResolver = context.getContentResolver();
        contentValues.put("pkgname", pkgName);
        contentValues.put("proname", proName);
        contentValues.put("app_type", appType);
        boolean ret = false;
        try {
            Uri uri = contentResolver.insert(speedUpWhitelistUri, contentValues);
            ret = (uri != null) ? true : false;
            if (isDebug) {
                Log.d("SpeedUpDataUtils", "insert pkgName is : " + pkgName + " and result is : " + ret);
            }
        } catch (Exception ex) {
        }
        return ret;

    }

    /**
     * Returns the number of rows deleted, or -1 when the provider call throws.
     */
    public int deleteWhitelistByType(int type) {
        ContentResolver contentResolver = context.getContentResolver();
        int deleteRet = -1;
        try {
            deleteRet = contentResolver.delete(speedUpWhitelistUri,
                    "app_type=" + type, null);

        } catch (Exception ex) {
        }
        if (isDebug) {
            Log.d("SpeedUpDataUtils", " delete by app type in speed up white list ret is " + deleteRet);
        }

        return deleteRet;

    }


    /**
     * Each /proc/meminfo line splits on whitespace into a label, a kB value and a unit, and index
     * 1 is the number. Example: "MemTotal: 3915776 kB" gives 3915776 / 1024 = 3824 for
     * totalMemSize. freeMemSize is the sum of the next three lines' values divided by 1024.
     */
    public void readMemInfo() {
        totalMemSize = freeMemSize = 0;
        BufferedReader fread = null;
        String meminfo = null;
        long cachedMemSize = 0;
        try {
            FileReader frMem = new FileReader("/proc/meminfo");
            fread = new BufferedReader(frMem, 4096);
            meminfo = fread.readLine();
            String[] numbers3 = meminfo.split("\\s+");
            totalMemSize = Long.valueOf(numbers3[1]).intValue() / 1024;
            // sum the three lines after the total
            for (int i = 0; i < 3; i++) {
                meminfo = fread.readLine();
                String[] numbers1 = meminfo.split("\\s+");
                cachedMemSize += Long.valueOf(numbers1[1]).longValue();

            }
            freeMemSize = Long.valueOf(cachedMemSize).intValue() / 1024;
            fread.close();
            frMem.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Force-stops every entry in runningAppList left by the last getRunningAppEntries, sparing the
     * resource package, the foreground package and the front task's base package. On API 27 and
     * below, a worker thread then cleans recents and records stats; on later versions the work is
     * handed to an external service by intent.
     */
    public void killBackgroundApps(boolean contorl, String resource) {
        Log.i("SpeedUpDataUtils", "includeWhiteList is : "
                + contorl + " ; speedUpResource is : " + resource);
        final long startTime = System.currentTimeMillis();
        killElapsedTime = 0;
        // Must run before the loop, because it also sets baseAppPkg, which the loop checks.
        final String foregroundAppName = getForegroundPackage(resource);
        final boolean includeData = contorl;
        final String speedUpResource = resource;
        // The three-argument getInt returns 0 when the setting is missing, so multitask handling
        // is off by default.
        boolean isMultitask = (1 == Settings.System.getInt(context.getContentResolver(),
                "MultiFloatingTaskEnabled", 0));

        int size = runningAppList.size();
        forceStopCount = 0;
        if (size > 0) {
            int i = 0;
            for (; i < size; i++) {
                String pkgName = runningAppList.get(i).pkgName;
                if (((TextUtils.isEmpty(speedUpResource)) || (!pkgName.equals(speedUpResource))) &&
                        ((TextUtils.isEmpty(foregroundAppName)) || (!pkgName.equals(foregroundAppName))) &&
                        ((TextUtils.isEmpty(baseAppPkg)) || (!pkgName.equals(baseAppPkg)))) {
                    if (isMultitask
                            && (multitaskPkgs.contains(pkgName))) {
                        // Sends a broadcast whose action is tied to this package, then blocks the
                        // calling thread for 700 ms before the force stop. A package in both the
                        // multitask and delay lists is signalled twice and waits 1.4 s.
                        Intent intent = new Intent("android.intent.action.TO_FORCE_STOP_PACKAGE." + pkgName);
                        context.sendBroadcast(intent);
                        try {
                            Thread.sleep(700);
                        } catch (InterruptedException e) {
                            Log.i("SpeedUpDataUtils", "InterruptedException is : " + e.getMessage());
                        }

                    }
                    if (delayPkgs.contains(pkgName)) {
                        Intent intent = new Intent("android.intent.action.TO_FORCE_STOP_PACKAGE." + pkgName);
                        context.sendBroadcast(intent);
                        try {
                            Thread.sleep(700);
                        } catch (InterruptedException e) {
                            Log.i("SpeedUpDataUtils", "InterruptedException is : " + e.getMessage());
                        }

                    }
                    // forceStopPackage is a hidden ActivityManager call reserved for privileged
                    // system callers.
                    activityManager.forceStopPackage(pkgName);

                }
            }

        }

        // Compares against Build.VERSION.SDK_INT directly, not the cached sdkVersion.
        if (Build.VERSION.SDK_INT <= 27) {
            new Thread() {
                @Override
                public void run() {
                    // Runs off the calling thread after all force stops; the elapsed time is
                    // measured from startTime, taken before the foreground lookup.
                    removeRecentTasks(speedUpResource, foregroundAppName, includeData);
                    long endTime = System.currentTimeMillis();
                    long runtime = endTime - startTime;
                    readMemInfo();
                    HashMap<String, String> hashMap = new HashMap<>();
                    // p_count is the running-app count from the last scan, and p_volume is the
                    // freshly read free memory in MB.
                    hashMap.put("p_count", String.valueOf(runningAppCount));
                    hashMap.put("p_volume", String.valueOf(freeMemSize));

                    if (!TextUtils.isEmpty(speedUpResource)) {
                        // Only these two resource values produce a record; any other source is
                        // measured but not written.
                        if (speedUpResource.equals("com.vivo.magic.manager")) {
                            writeCollectData("106633", startTime, endTime, runtime, 1, hashMap);
                        } else if (speedUpResource.equals("com.android.systemui")) {
                            writeCollectData("106634", startTime, endTime, runtime, 1, hashMap);
                        }
                    }
                }
            }.start();
        } else {

            // An explicit-package intent that starts the other package's kill service, passing
            // this app's name and the reserve list as extras.
            Intent intent = new Intent();
            // target the upslide service
            intent.setPackage("com.vivo.upslide");
            // ACTION for start service
            intent.setAction("com.android.KILL_BG_APPS_SERVICE");
            intent.putExtra("PKGNAME", "com.vivo.doctors");
            intent.putExtra("INCLUDEWHITE", false);

            ArrayList<String> reserve_pkgs = new ArrayList<String>();
            reserve_pkgs.add("com.vivo.doctors");
            reserve_pkgs.add("com.vivo.doctors");
            intent.putStringArrayListExtra("reserve_pkgs", reserve_pkgs);
            MainApplication.getApp().getApplicationContext().startService(intent);
        }

    }

    /**
     * Returns the value left by the last readMemInfo, in MB; it stays 0 until that method has run.
     */
    public long getFreeMemSize() {
        Log.i("SpeedUpDataUtils", "mFreeMemSize is : " + freeMemSize);
        return freeMemSize;
    }

    public long getTotalMemSize() {
        Log.i("SpeedUpDataUtils", "mTotalMemSize is : " + totalMemSize);
        return totalMemSize;
    }


    /**
     * Bytes, as totalled by the last getRunningAppEntries.
     */
    public long getReleasableMemSize() {
        Log.i("SpeedUpDataUtils", "mTotalCanBeReleaseRam is : " + releasableMemSize);
        return releasableMemSize;
    }

    public int getRunningAppCount() {
        return runningAppCount;
    }

    /**
     * Returns the same counter as getRunningAppCount.
     */
    public int getRunningAppTotal() {
        return runningAppCount;
    }


    public long getReleasableMemMb() {
        // The byte count is converted to megabytes with the same unit base that Formatter uses
        // on this platform, then rounded; for example 12.5 MB rounds to 13.
        double unit = (Build.VERSION.SDK_INT >= 24) ? 1000.0 : 1024.0;
        // Example: 20,971,520 bytes becomes 20.97 and rounds to 21 on API 24 and later, and
        // becomes exactly 20 with the 1024 base.
        return Math.round(releasableMemSize / (unit * unit));
    }

    /**
     * Copies the platform API level into the static sdkVersion; the constructor calls it before
     * anything compares against that field.
     */
    public void initSdkVersion() {
        try {
            sdkVersion = Integer.valueOf(Build.VERSION.SDK_INT);
        } catch (NumberFormatException numberFormatException) {
            Log.e("SpeedUpDataUtils", "get android SDK version error:"
                    + numberFormatException.toString());
        }
    }
}

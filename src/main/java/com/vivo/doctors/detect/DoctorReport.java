/*
 * Collects the results of a set of device checks into one Result object, uploads it to a server
 * and builds a fixed-width text report from it. A single instance, created lazily by getInstance,
 * holds the context, the resources and the detector objects. runChecks must run first, because it
 * creates the detectors whose fields sendReport reads. sendReport stores the Result, and
 * getReportText later formats that stored Result. Small helpers measure column width and wrap long
 * advice strings, and file helpers write, read and delete report files under the external storage
 * root.
 */
package com.vivo.doctors.detect;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemProperties;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.evmerel.updater.VersionUtils;
import com.vivo.doctors.R;
import com.vivo.doctors.cloud.ReportActivity;
import com.vivo.doctors.ui.CloudInspectLayout;
import com.vivo.doctors.util.LogHelper;
import com.vivo.doctors.util.SystemUtils2;
import com.vivo.net.HttpPostClient;
import com.vivo.net.XorCipher;
import com.vivo.oem.os.SecondaryStorage;
import com.vivo.power.UsageEntry;
import com.vivo.result.Response;
import com.vivo.result.Result;
import com.vivo.tel.common.TelManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DoctorReport {
    private final String tag = LogHelper.makeTag(DoctorReport.class);
    /**
     * Resolved once when the class loads. saveReport, deleteReportFile and readReportFile each put
     * their file directly in this directory and create it if it is absent.
     */
    private static final String storageDir = Environment.getExternalStorageDirectory().getPath();
    /**
     * Shared by the whole process. runChecks empties it at the start of every pass, and nothing in
     * this class adds to it.
     */
    public static Map<String, Integer> eventCounts = new HashMap();
    /**
     * Endpoint for the encrypted POST in sendReport. It is public and non-final, so callers can
     * change the target before a send.
     */
    public static String reportUrl = "https://report.example/phonetest/app/test?model=1";
    /**
     * Holds the singleton. getInstance sets it once and never resets it.
     */
    private static DoctorReport instance = null;
    private Context context;
    public String androidRelease = SystemProperties.get("ro.build.version.release");
    public PackageManager packageManager;
    private List<Detectable> checkers;
    /**
     * Passed as the fallback to SystemProperties.get in getReportText, so a missing property
     * reaches the report as the fallback value.
     */
    private String defaultValue = null;
    private final String normalText;
    private final String abnormalText;
    final Resources resources;
    /**
     * Scratch value for the report row being built. It is a field and is not reset between rows,
     * so a row whose lookup throws prints whatever the previous row left here.
     */
    private String tempValue = null;
    private int netCheckIndex;
    /**
     * Filled from resource arrays in getReportText. The network rows pair each state with the
     * description at the same index.
     */
    private String[] netCheckStates = null;
    private String[] netCheckDescs = null;
    /**
     * Holds the same SDK_INT as sdkInt. getReportText compares this one against API levels 19 and
     * 21.
     */
    final int sdkLevel;
    /**
     * Decided once in the constructor. sendReport and getReportText both branch on it to include
     * or skip the external SD figures.
     */
    public boolean hasExternalSd;
    /**
     * These seven detector fields are created anew on every runChecks call. Each stays null until
     * the first call, so sendReport or getSimInspector before runChecks finds null.
     */
    private HardwareDetector anrCrashMonitor;
    private SoftwareDetector appInspector;
    private StorageDetector systemInspector;
    private BatteryDetect batteryInspector;
    private MiscDetector simInspector;
    private NetDetector netDetector;
    private DevicesDetect hardwareInspector;
    private Result result;
    String platform;
    String osVersion;
    final int sdkInt;
    /**
     * SharedPreferences keys for the network rows in getReportText, taken by the same index as the
     * description array. The entry at index stateCount-1 is read with getString, and the keys
     * before it are read with getInt.
     */
    public static final String[] netCheckKeys = new String[]{"ip", "url", "img_connect_check", "apk_connect_check", "apk_download_check"};
    /**
     * Shared collector that getInstance fills once through collectInfo. sendReport copies its
     * model, version and CPU fields into every Result.
     */
    public static DeviceInfo deviceInfoCollector = new DeviceInfo();
    /**
     * Set by each sendReport to the deviceInfo of the Result it built, so other code can read the
     * latest device figures without a new send.
     */
    public static Result.DeviceInfo lastDeviceInfo = null;
    final int refreshInterval = 60;
    /**
     * Scratch used by getReportText when it turns package names into display labels.
     */
    ApplicationInfo currentAppInfo;

    /**
     * Only getInstance calls this. It reads the context and package manager from SystemServices,
     * so that singleton must be ready first, then caches the normal and abnormal labels and the
     * build properties that later reports print.
     */
    private DoctorReport() {
        this.context = SystemServices.getInstance().getContext();
        this.normalText = this.context.getResources().getString(R.string.normal);
        this.abnormalText = this.context.getResources().getString(R.string.abnormal);
        this.resources = this.context.getResources();
        this.sdkInt = Build.VERSION.SDK_INT;
        this.packageManager = SystemServices.getInstance().getPackageManager();
        this.platform = SystemProperties.get("ro.vivo.product.platform");
        this.osVersion = SystemProperties.get("ro.vivo.os.version");
        this.sdkLevel = Build.VERSION.SDK_INT;
        this.hasExternalSd = SystemUtils2.isSdCardSupported(this.context);
        // Starts empty. runChecks fills it each time it runs.
        this.checkers = new ArrayList();
    }

    // Column width of a string: non-ASCII characters count as two columns.
    public static int displayWidth(String str) {
        // Returns 0 for a null string. Otherwise each char adds one column, and one more if it is
        // non-ASCII. For example "aé" gives 1 + 2 = 3. The padding in getReportText subtracts this
        // width from 20.
        int i = 0;
        if (str != null) {
            char[] chars = str.toCharArray();
            int right = 0;
            while (i < chars.length) {
                right++;
                if (!isAsciiChar(chars[i])) {
                    right++;
                }
                i++;
            }
            // The loop counter is reused as the return value and now holds the column total.
            i = right;
        }
        return i;
    }

    /**
     * Builds the instance on first use and returns the same one afterwards. On that first call it
     * runs init and then deviceInfoCollector.collectInfo, so device info is gathered once per
     * process rather than once per report.
     */
    public static DoctorReport getInstance() {
        if (instance == null) {
            instance = new DoctorReport();
            instance.init();
            deviceInfoCollector.collectInfo();
        }
        return instance;
    }

    /**
     * Keeps the first entry for each name and removes every later entry with an equal name, in
     * place. A null list is ignored. The inner loop walks from the end, so a removal at j never
     * shifts an index it still has to visit. For example names a,b,a,c,b become a,b,c. Each name
     * must be non-null, because equals is called on it.
     */
    public static void removeDuplicates(List<Result.RankingInfo> list) {
        if (list != null) {
            for (int i = 0; i < list.size() - 1; i++) {
                for (int j = list.size() - 1; j > i; j--) {
                    if (list.get(i).name.equals(list.get(j).name)) {
                        list.remove(j);
                    }
                }
            }
        }
    }

    public static boolean isAsciiChar(char c) {
        // A char is unsigned, so integer division by 128 is 0 exactly when the code is below 128.
        // For example 'A' (65) gives 0 and is ASCII, while 'é' (233) gives 1 and is not.
        return c / 128 == 0;
    }

    // Breaks the text every 31 characters and indents each continuation line by ten spaces.
    public static String wrapText(String str) {
        // The case is chosen by length/31. Lengths 0–30 and 155 or more match no case and come
        // back unchanged. Lengths 31–61 get one break, 62–92 two, 93–123 three and 124–154 four.
        // Each break adds "\r\n" plus ten spaces, which is 12 chars, so the output array grows by
        // 12 per break. A null string throws here.
        char[] textArray = str.toCharArray();
        switch (str.toCharArray().length / 31) {
            case 1:
                // Example: a 40-char string yields 52 chars. Chars 0–30 go first, CR and LF at 31
                // and 32, spaces at 33–42, then source chars 31–39 at 43–51. A length of exactly
                // 31 ends with the break and ten trailing spaces.
                char[] charArray = new char[(str.toCharArray().length + 12)];
                for (int i = 0; i < 31; i++) {
                    charArray[i] = textArray[i];
                }
                charArray[31] = '\r';
                charArray[32] = '\n';
                for (int i = 31; i < 41; i++) {
                    charArray[i + 2] = ' ';
                }
                for (int i = 31; i < str.toCharArray().length; i++) {
                    charArray[i + 12] = textArray[i];
                }
                str = String.valueOf(charArray);
                break;
            case 2:
                charArray = new char[(str.toCharArray().length + 24)];
                for (int i = 0; i < 31; i++) {
                    charArray[i] = textArray[i];
                }
                charArray[31] = '\r';
                charArray[32] = '\n';
                for (int i = 31; i < 41; i++) {
                    charArray[i + 2] = ' ';
                }
                for (int i = 31; i < 62; i++) {
                    charArray[i + 12] = textArray[i];
                }
                // The second break sits after 31 + 12 + 31 = 74 output chars. Each later break
                // sits a further 43 chars on (117, 160), and each shifts the remaining text by 12
                // more.
                charArray[74] = '\r';
                charArray[75] = '\n';
                for (int i = 62; i < 72; i++) {
                    charArray[i + 14] = ' ';
                }
                for (int i = 62; i < str.toCharArray().length; i++) {
                    charArray[i + 24] = textArray[i];
                }
                str = String.valueOf(charArray);
                break;
            case 3:
                charArray = new char[(str.toCharArray().length + 36)];
                for (int i = 0; i < 31; i++) {
                    charArray[i] = textArray[i];
                }
                charArray[31] = '\r';
                charArray[32] = '\n';
                for (int i = 31; i < 41; i++) {
                    charArray[i + 2] = ' ';
                }
                for (int i = 31; i < 62; i++) {
                    charArray[i + 12] = textArray[i];
                }
                charArray[74] = '\r';
                charArray[75] = '\n';
                for (int i = 62; i < 72; i++) {
                    charArray[i + 14] = ' ';
                }
                for (int i = 62; i < 93; i++) {
                    charArray[i + 24] = textArray[i];
                }
                charArray[117] = '\r';
                charArray[118] = '\n';
                for (int i = 93; i < 103; i++) {
                    charArray[i + 26] = ' ';
                }
                for (int i = 93; i < str.toCharArray().length; i++) {
                    charArray[i + 36] = textArray[i];
                }
                str = String.valueOf(charArray);
                break;
            case 4:
                charArray = new char[(str.toCharArray().length + 48)];
                for (int i = 0; i < 31; i++) {
                    charArray[i] = textArray[i];
                }
                charArray[31] = '\r';
                charArray[32] = '\n';
                for (int i = 31; i < 41; i++) {
                    charArray[i + 2] = ' ';
                }
                for (int i = 31; i < 62; i++) {
                    charArray[i + 12] = textArray[i];
                }
                charArray[74] = '\r';
                charArray[75] = '\n';
                for (int i = 62; i < 72; i++) {
                    charArray[i + 14] = ' ';
                }
                for (int i = 62; i < 93; i++) {
                    charArray[i + 24] = textArray[i];
                }
                charArray[117] = '\r';
                charArray[118] = '\n';
                for (int i = 93; i < 103; i++) {
                    charArray[i + 26] = ' ';
                }
                for (int i = 93; i < 124; i++) {
                    charArray[i + 36] = textArray[i];
                }
                charArray[160] = '\r';
                charArray[161] = '\n';
                for (int i = 124; i < 134; i++) {
                    charArray[i + 38] = ' ';
                }
                for (int i = 124; i < str.toCharArray().length; i++) {
                    charArray[i + 48] = textArray[i];
                }
                str = String.valueOf(charArray);
                break;
        }
        return str;
    }

    /**
     * Joins the entries with commas. A null or empty list gives "". For example [a, b] builds
     * "a,b," and the last comma is cut, giving "a,b".
     */
    private String joinList(List<String> list) {
        String str = "";
        if (list != null && list.size() >= 1) {
            str = "";
            for (String str2 : list) {
                str2 = str + str2;
                str = str2 + ",";
            }
            // 44 is the char code of ','. Cutting at the last comma removes only the trailing
            // separator that the loop left.
            str = str.substring(0, str.lastIndexOf(44));
        }
        return str;
    }

    /**
     * Locks the instance and then the checker list. It replaces all seven detectors with new ones
     * bound to the given handler, registers them in a fixed order (software, storage, battery,
     * devices, misc, hardware, net) and calls detect on each in that order. It always returns
     * null. Results are read from the detector fields afterwards by sendReport.
     */
    public synchronized Response runChecks(final Handler handler) {
        // Clears the shared counters before the new pass so that values from an earlier run do not
        // carry over.
        eventCounts.clear();
        synchronized (this.checkers) {
            // Without this clear, detectors from earlier passes would stay in the list and run
            // again beside the new ones.
            this.checkers.clear();
            this.anrCrashMonitor = new HardwareDetector(handler);
            this.appInspector = new SoftwareDetector(handler);
            this.systemInspector = new StorageDetector(handler);
            this.simInspector = new MiscDetector(handler);
            this.batteryInspector = new BatteryDetect(handler);
            this.netDetector = new NetDetector(handler);
            this.hardwareInspector = new DevicesDetect(handler);
            addChecker(this.appInspector);
            addChecker(this.systemInspector);
            addChecker(this.batteryInspector);
            addChecker(this.hardwareInspector);
            addChecker(this.simInspector);
            addChecker(this.anrCrashMonitor);
            addChecker(this.netDetector);
            for (Detectable detectable : this.checkers) {
                detectable.detect();
            }
        }
        return null;
    }

    /**
     * Appends without taking the list lock. runChecks calls it while it already holds that lock.
     */
    public void addChecker(Detectable detectable) {
        this.checkers.add(detectable);
    }

    /**
     * Writes str2 to a file named str under storageDir and replaces any existing file of that
     * name. It returns true after the write and close, and false if any exception occurs. getBytes
     * uses the platform default charset.
     */
    public boolean saveReport(String str, String str2) {
        boolean z;
        File file = new File(storageDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        File file2 = new File(file, str);
        if (file2.exists()) {
            Log.w(this.tag, "File exists, delete " + file.getPath() + str);
            file2.delete();
        }
        try {
            file2.createNewFile();
            FileOutputStream fileOutputStream = new FileOutputStream(file2);
            fileOutputStream.write(str2.getBytes());
            fileOutputStream.flush();
            fileOutputStream.close();
            z = true;
        } catch (Exception e) {
            Log.i(this.tag, "Write Failed.");
            e.printStackTrace();
            z = false;
        }
        return z;
    }

    /**
     * Returns the Result stored by the last sendReport, or null if none has run yet. getReportText
     * depends on it being set.
     */
    public Result getResult() {
        return this.result;
    }

    /**
     * Returns null until runChecks has run once.
     */
    public MiscDetector getSimInspector() {
        return this.simInspector;
    }

    /**
     * Runs the whole collection and upload on the calling thread, because sendReport does network
     * I/O directly. It then hands the parsed reply, possibly null, to the application object,
     * where getResponse reads it.
     */
    public void startDetect() {
        ((MainApplication) MainApplication.getApp()).setResponse(sendReport());
    }

    /**
     * Returns whatever startDetect last stored in the application object. It does not contact the
     * server itself.
     */
    public Response getResponse() {
        return ((MainApplication) MainApplication.getApp()).getResponse();
    }

    /**
     * Requires a prior runChecks, because it dereferences the detector fields and NPEs if they are
     * null. It is synchronized on the instance, like runChecks, so the two never overlap. It fills
     * a new Result, stores it, serializes it with Gson, encrypts the JSON and posts it. It then
     * decrypts the reply and parses it into a Response, which is null on any failure. It also
     * saves the plain JSON to an app-private file.
     */
    public synchronized Response sendReport() {
        Gson gson;
        Response response;
        Result result;
        gson = new Gson();
        Result result2 = new Result();
        result2.deviceInfo.model = deviceInfoCollector.model;
        result2.deviceInfo.imei = deviceInfoCollector.imei;
        result2.deviceInfo.softVersion = deviceInfoCollector.softVersion;
        result2.deviceInfo.latestVersion = deviceInfoCollector.latestVersion;
        result2.deviceInfo.androidVersion = deviceInfoCollector.androidVersion;
        // Element 0 of readMemInfo is divided by 1024 twice and rounded to two decimals. For
        // example 3,880,000 gives about 3789.06 and then 3.700. Times 100 that is 370.03, which
        // rounds to 370, and scaling back gives about 3.7.
        float ram = ((float) this.systemInspector.readMemInfo()[0]) / 1024.0f;
        result2.deviceInfo.ram = Float.toString(((float) Math.round((ram / 1024.0f) * 100.0f)) * 0.01f);
        result2.deviceInfo.rom = this.systemInspector.romTotal;
        result2.deviceInfo.cpuNum = Integer.toString(deviceInfoCollector.cpuCount);
        result2.deviceInfo.cpuMaxFreq = Integer.toString(deviceInfoCollector.maxFreq);
        result2.deviceInfo.usedTime = DeviceInfo.getUptime();
        // Published before the rest of the Result is filled. Callers on other threads could see
        // this deviceInfo while the send is still running.
        lastDeviceInfo = result2.deviceInfo;
        result2.ram.put("total", this.systemInspector.ramTotal);
        result2.ram.put("free", this.systemInspector.ramFree);
        result2.storageInfo.systemTotalSpace = this.systemInspector.systemRom;
        result2.storageInfo.systemFreeSpace = this.systemInspector.systemFreeRom;
        result2.storageInfo.interSdTotalSpace = this.systemInspector.internalSd;
        result2.storageInfo.interSdFreeSpace = this.systemInspector.internalFreeSd;
        // Without an external card, both sizes become "0.00" and the speed fields keep whatever
        // the new Result started with. getReportText only reads those fields when hasExternalSd is
        // true.
        if (this.hasExternalSd) {
            result2.storageInfo.exterSdTotalSpace = this.systemInspector.externalSd;
            result2.storageInfo.exterSdFreeSpace = this.systemInspector.externalFreeSd;
            result2.storageInfo.exterWriteSpeed = this.systemInspector.writeSpeed;
            result2.storageInfo.exterReadSpeed = this.systemInspector.readSpeed;
            result2.storageInfo.exterSpeedLow = this.systemInspector.storageWarning;
        } else {
            result2.storageInfo.exterSdTotalSpace = "0.00";
            result2.storageInfo.exterSdFreeSpace = "0.00";
        }
        // The data total reuses the system ROM value. Only the free figure comes from a separate
        // dataFree field.
        result2.storageInfo.dataSpace = this.systemInspector.systemRom;
        result2.storageInfo.dataFreeSpace = this.systemInspector.dataFree;
        // Each process name is appended with a trailing comma. The comma after the last name is
        // then cut below.
        for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : this.appInspector.runningProcesses) {
            result2.runningProcess = result2.runningProcess + runningAppProcessInfo.processName;
            result2.runningProcess = result2.runningProcess + ",";
        }
        // 44 is ','. The cut happens only when a comma is found past index 0, so an empty process
        // list leaves the field as it started.
        int processIndex = result2.runningProcess.lastIndexOf(44);
        if (processIndex > 0) {
            result2.runningProcess = result2.runningProcess.substring(0, processIndex);
        }
        // appInfos is static on SoftwareDetector, so this copies whatever the last software check
        // left there.
        for (Result.AppInfo appInfo : SoftwareDetector.appInfos) {
            result2.installedPkg.add(appInfo);
        }
        // thirdPartyPackages becomes the autoBootApps comma list, which getReportText later splits
        // into auto-boot rows.
        for (String str : this.appInspector.thirdPartyPackages) {
            result2.autoBootApps = result2.autoBootApps + str;
            result2.autoBootApps = result2.autoBootApps + ",";
        }
        int autoBootIndex = result2.autoBootApps.lastIndexOf(44);
        if (autoBootIndex > 0) {
            result2.autoBootApps = result2.autoBootApps.substring(0, autoBootIndex);
        }
        // Builds one PermInfo per permission key, with the package list for that key joined by
        // commas through joinList.
        for (Map.Entry<String, ArrayList<String>> entry : this.appInspector.getPermissionMap().entrySet()) {
            Result.PermInfo permInfo = new Result.PermInfo();
            permInfo.perm = entry.getKey();
            permInfo.pkg = joinList(entry.getValue());
            result2.perms.add(permInfo);
        }
        result2.thirdSecureSoft = joinList(this.appInspector.thirdSecureApps);
        result2.timer = this.appInspector.timerInfos;
        result2.updateVersion = this.appInspector.sysUpdateVersion;
        result2.sim.carrier = this.simInspector.carriers;
        // Encoded as "1" or "0" for the JSON, unlike the report's root row, which reads a system
        // property instead.
        result2.isRoot = this.simInspector.isRoot() ? "1" : "0";
        HashMap<String, String> usageMap = this.batteryInspector.getUsageMap();
        // A null usage map from the battery detector adds no power entries. It does not throw.
        if (usageMap != null) {
            for (Map.Entry<String, String> entry2 : usageMap.entrySet()) {
                Result.PowerInfo powerInfo = new Result.PowerInfo();
                powerInfo.pkgName = entry2.getKey();
                powerInfo.level = entry2.getValue();
                result2.power.add(powerInfo);
            }
        }
        result2.battery.temperature = this.batteryInspector.batteryTemperature;
        result2.battery.level = this.batteryInspector.batteryLevel;
        result2.battery.health = this.batteryInspector.health;
        result2.battery.cpuTemp = this.batteryInspector.cpuTemp;
        result2.battery.pcbTemp = this.batteryInspector.pcbTemp;
        // Each app entry starts with its raw name. Uid 1000 always gets the system label. A uid
        // with no packages gets the kernel label for 0, the media label for the name "mediaserver"
        // or uid 1013, and otherwise keeps the raw name. A uid with packages is looked up by
        // packageName: uid 1001 gets the phone label and any other uid gets the app label. A
        // failed lookup keeps the raw name.
        for (UsageEntry usageEntry : this.batteryInspector.appPowerUsage) {
            Result.RankingInfo rankingInfo = new Result.RankingInfo();
            rankingInfo.name = usageEntry.name;
            PackageManager packageManager = this.context.getPackageManager();
            Log.d(this.tag, "name = " + usageEntry.name + ", pkgName = " + usageEntry.packageName + "__" + usageEntry.uidObj);
            // Entries without a uid object skip all relabeling and keep usageEntry.name.
            if (usageEntry.uidObj != null) {
                int i = usageEntry.uidObj.getUid();
                if (i == 1000) {
                    rankingInfo.name = this.context.getResources().getString(R.string.android_system);
                } else if (packageManager.getPackagesForUid(i) == null) {
                    if (i == 0) {
                        rankingInfo.name = this.context.getResources().getString(R.string.process_kernel_label);
                    } else if ("mediaserver".equals(usageEntry.name) || i == 1013) {
                        rankingInfo.name = this.context.getResources().getString(R.string.process_mediaserver_label);
                    } else {
                        rankingInfo.name = usageEntry.name;
                    }
                } else {
                    try {
                        ApplicationInfo applicationInfo = packageManager.getApplicationInfo(usageEntry.packageName, 0);
                        if (i == 1001) {
                            rankingInfo.name = this.context.getResources().getString(R.string.phone_service);
                        } else {
                            rankingInfo.name = applicationInfo.loadLabel(packageManager).toString();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // The percentage is formatted to one decimal with a percent sign. For example 12.345
            // becomes "12.3%". String.format follows the default locale, so the decimal mark can
            // be a comma.
            rankingInfo.level = String.format("%.1f", new Object[]{Double.valueOf(usageEntry.percent * 1.0d)}) + "%";
            result2.battery.mSoftPowerUsage.add(rankingInfo);
        }
        // Hardware entries are never relabeled. They keep the detector's names and get the same
        // one-decimal percent format.
        for (UsageEntry usageEntry2 : this.batteryInspector.hardwarePowerUsage) {
            Result.RankingInfo rankingInfo2 = new Result.RankingInfo();
            rankingInfo2.name = usageEntry2.name;
            rankingInfo2.level = String.format("%.1f", new Object[]{Double.valueOf(usageEntry2.percent * 1.0d)}) + "%";
            result2.battery.mhardPowerUsage.add(rankingInfo2);
        }
        result2.battery.durationString = this.batteryInspector.durationText;
        result2.battery.hardConsumePercent = this.batteryInspector.summary;
        result2.battery.softConsumePercent = this.batteryInspector.notes;
        result2.battery.mPowerSavingMode = this.batteryInspector.powerSavingText;
        result2.battery.chargerStatus = this.batteryInspector.chargerStatus;
        // This assigns the detector's own list rather than a copy, so removeDuplicates on the next
        // line also edits batteryInspector.rankingInfos in place.
        result2.mDataUsage = this.batteryInspector.rankingInfos;
        removeDuplicates(result2.mDataUsage);
        result2.fileCheckResult = this.hardwareInspector.fileIntegrityResult;
        result2.networkBand = this.hardwareInspector.detail;
        result2.carrier = this.hardwareInspector.extraText2;
        result2.touchscreenResult = this.hardwareInspector.touchscreenResult;
        result2.crashMap = this.anrCrashMonitor.crashCounts;
        result2.anrMap = this.anrCrashMonitor.anrCounts;
        // rejectedApps is static on BatteryDetect. It is joined the same way as the other lists,
        // and the trailing comma is cut below.
        for (String str2 : BatteryDetect.rejectedApps) {
            result2.g3_reject = result2.g3_reject + str2;
            result2.g3_reject = result2.g3_reject + ",";
        }
        int lastIndexOf = result2.g3_reject.lastIndexOf(44);
        if (lastIndexOf > 0) {
            result2.g3_reject = result2.g3_reject.substring(0, lastIndexOf);
        }
        result2.b40 = true;
        // Stored before any network step, so getResult and getReportText work even when the upload
        // or the reply parsing fails.
        this.result = result2;
        String str3 = "";
        String toJson = gson.toJson(result2);
        String str4 = "";
        // If encryption throws, str3 stays "" and the POST still goes out with an empty body.
        XorCipher xorCipher = new XorCipher();
        try {
            str3 = xorCipher.encrypt(toJson);
            Log.d(this.tag, "enStr is " + str3);
        } catch (Exception e2) {
            Log.d(this.tag, "xf Exception e is " + e2.toString());
            e2.printStackTrace();
        }
        Log.d(this.tag, "send data to server...");
        String post = HttpPostClient.post(reportUrl, str3);
        Log.d(this.tag, "response is " + post);
        String str5 = str4;
        // A reply equal to "Error" is treated as failure and is not decrypted. str5 then stays "",
        // and Gson turns an empty string into a null Response.
        if (!"Error".equals(post)) {
            try {
                str5 = xorCipher.decrypt(post);
                Log.d(this.tag, "unStr is " + str5);
            } catch (Exception e22) {
                Log.d(this.tag, "doctor Exception is " + e22.toString());
                e22.printStackTrace();
            }
        }
        Log.d(this.tag, "response from server: " + str5);
        // Malformed decrypted text is also mapped to null, so callers must handle a null Response
        // in every failure path.
        try {
            response = gson.fromJson(str5, Response.class);
        } catch (JsonSyntaxException e3) {
            Log.e(this.tag, "JsonSyntaxException: parse from the server response");
            response = null;
        }
        Log.v(this.tag, "json string size = " + toJson.length());
        try {
            // Mode 0 is Context.MODE_PRIVATE. It overwrites json.txt in the app's private files
            // directory with the unencrypted JSON of this Result.
            FileOutputStream openFileOutput = SystemServices.getInstance().getContext().openFileOutput("json.txt", 0);
            BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(openFileOutput));
            bufferedWriter.write(toJson);
            bufferedWriter.flush();
            bufferedWriter.close();
        } catch (IOException e32) {
            e32.printStackTrace();
        }
        // The JSON is parsed back here only for the verbose logs below. The method still returns
        // the server Response, not this copy.
        result = gson.fromJson(toJson, Result.class);
        Log.v(this.tag, "androidVersion = " + result.deviceInfo.androidVersion);
        Log.v(this.tag, "model = " + result.deviceInfo.model);
        for (Map.Entry entry3 : result.ram.entrySet()) {
            Log.v(this.tag, ((String) entry3.getKey()) + " = " + ((String) entry3.getValue()));
        }
        Log.v(this.tag, "runningProcess = " + result.runningProcess);
        return response;
    }

    /**
     * Requires a stored Result. The CPU rows before the try call getResult().deviceInfo and would
     * throw without one. Each row is ten spaces, a label padded to 20 columns, ten spaces, ':',
     * ten spaces and the value, ending in CRLF. A label wider than 20 columns makes the padding
     * index negative and throws.
     */
    public synchronized String getReportText() {
        StringBuilder builder;
        String[] spaces;
        String indent;
        String separator;
        builder = new StringBuilder(1024);
        // spaces[n] holds exactly n spaces for n from 0 to 20. It serves as padding, indexed by 20
        // minus the label's displayWidth.
        spaces = new String[]{"", " ", "  ", "   ", "    ", "     ", "      ", "       ", "        ", "         ", "          ", "           ", "            ", "             ", "              ", "               ", "                ", "                 ", "                  ", "                   ", "                    "};
        indent = spaces[10];
        separator = spaces[10] + ":" + spaces[10];
        // The title line is indented 10 + 20 + 5 = 35 spaces.
        builder.append("\r\n" + indent + spaces[20] + spaces[5] + this.resources.getString(R.string.vivo_doctor_report) + "\r\n");
        builder.append(indent + "============================================================\r\n");
        builder.append(indent + this.resources.getString(R.string.device_info) + "\r\n");
        builder.append(indent + "------------------------------------------------------------\r\n");
        builder.append(indent + this.resources.getString(R.string.mobile_type) + spaces[20 - displayWidth(this.resources.getString(R.string.mobile_type))] + separator + SystemProperties.get("ro.product.model", this.defaultValue) + "\r\n");
        builder.append(indent + this.resources.getString(R.string.android_version) + spaces[20 - displayWidth(this.resources.getString(R.string.android_version))] + separator + SystemProperties.get("ro.build.version.release", this.defaultValue) + "\r\n");
        builder.append(indent + this.resources.getString(R.string.cpu_type) + spaces[20 - displayWidth(this.resources.getString(R.string.cpu_type))] + separator + SystemProperties.get("ro.vivo.product.platform", this.defaultValue) + "\r\n");
        // Integer division first and then division by 1000.0. For example a cpuMaxFreq of
        // "2000000" gives 2000 and then "2.0", printed as "2.0 GHz x" followed by the core count.
        int parseInt = Integer.parseInt(getResult().deviceInfo.cpuMaxFreq) / 1000;
        int cpuCores = Integer.parseInt(getResult().deviceInfo.cpuNum);
        builder.append(indent + this.resources.getString(R.string.cpu_frequency) + spaces[20 - displayWidth(this.resources.getString(R.string.cpu_frequency))] + separator + String.format("%.1f", new Object[]{Double.valueOf(((double) parseInt) / 1000.0d)}) + " GHz x " + cpuCores + " " + this.resources.getString(R.string.core) + "\r\n");
        WindowManager windowManager = (WindowManager) this.context.getSystemService("window");
        DisplayMetrics displayMetrics = this.context.getResources().getDisplayMetrics();
        // getRealMetrics reports the full display size without subtracting system decorations, and
        // its width and height feed the resolution row.
        windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
        parseInt = displayMetrics.widthPixels;
        int i = displayMetrics.heightPixels;
        LogHelper.log(this.tag, "widthPixels is " + parseInt + " heightPixels is " + i);
        builder.append(indent + this.resources.getString(R.string.screen_resolution) + spaces[20 - displayWidth(this.resources.getString(R.string.screen_resolution))] + separator + parseInt + " x " + i + "\r\n");
        builder.append(indent + this.resources.getString(R.string.software_version) + spaces[20 - displayWidth(this.resources.getString(R.string.software_version))] + separator + SystemProperties.get("ro.vivo.product.version", this.defaultValue) + "\r\n");
        TelephonyManager telephonyManager = (TelephonyManager) this.context.getSystemService("phone");
        // This row is built before the try block, so any exception from the telephony call reaches
        // the caller instead of giving a partial report.
        builder.append(indent + this.resources.getString(R.string.imei) + spaces[20 - displayWidth(this.resources.getString(R.string.imei))] + separator + telephonyManager.getDeviceId() + "\r\n");
        // From here on, an exception stops the remaining sections. The catch below only prints the
        // trace, so the report is returned cut short but still closed by the final rule.
        try {
            builder.append(indent + "------------------------------------------------------------\r\n");
            builder.append(indent + this.resources.getString(R.string.system_stab) + "\r\n");
            builder.append(indent + "------------------------------------------------------------\r\n");
            int cpuResult;
            if (!(this.result.anrMap == null || this.result.anrMap.isEmpty())) {
                parseInt = 0;
                for (Map.Entry<String, Integer> entry : this.result.anrMap.entrySet()) {
                    String appName = entry.getKey();
                    i = entry.getValue().intValue();
                    // Skips entries whose key is this app's name, the OS label or the literal
                    // helper name, so these never appear in the report. Rows are numbered from 1
                    // in the map's iteration order.
                    if (!(this.resources.getString(R.string.app_name).equals(appName) || this.resources.getString(R.string.android_os).equals(appName) || "DoctorsHelper".equals(appName))) {
                        this.tempValue = appName + "(" + i + this.resources.getString(R.string.cloud_inspect_times) + ")";
                        parseInt++;
                        builder.append(indent + this.resources.getString(R.string.cloud_inspect_anr) + parseInt + spaces[20 - displayWidth(this.resources.getString(R.string.cloud_inspect_anr) + (parseInt + 1))] + separator + this.tempValue + "\r\n");
                    }
                }
            }
            if (!(this.result.crashMap == null || this.result.crashMap.isEmpty())) {
                parseInt = 0;
                for (Map.Entry<String, Integer> entry2 : this.result.crashMap.entrySet()) {
                    String appName = entry2.getKey();
                    i = entry2.getValue().intValue();
                    if (!(this.resources.getString(R.string.app_name).equals(appName) || this.resources.getString(R.string.android_os).equals(appName) || "DoctorsHelper".equals(appName))) {
                        this.tempValue = appName + "(" + i + this.resources.getString(R.string.cloud_inspect_times) + ")";
                        parseInt++;
                        builder.append(indent + this.resources.getString(R.string.cloud_inspect_crash) + parseInt + spaces[20 - displayWidth(this.resources.getString(R.string.cloud_inspect_crash) + (parseInt + 1))] + separator + this.tempValue + "\r\n");
                    }
                }
            }
            // The advice line is added when either map has entries, even if every entry was
            // filtered out above.
            if (!(this.result.anrMap == null || this.result.anrMap.isEmpty()) || !(this.result.crashMap == null || this.result.crashMap.isEmpty())) {
                builder.append(indent + wrapText(this.resources.getString(R.string.cloud_inspect_crash_anr_suggest)) + "\r\n");
            }
            // These preferences also hold the network check keys read further down. For CPU and
            // RAM, only a stored 1 counts as normal, and a missing key reads as 0 and shows the
            // abnormal label.
            SharedPreferences prefs = this.context.getSharedPreferences("cpuramstab", 0);
            cpuResult = prefs.getInt("cpu", 0);
            parseInt = prefs.getInt("ram", 0);
            this.tempValue = cpuResult == 1 ? this.normalText : this.abnormalText;
            builder.append(indent + this.resources.getString(R.string.cpu_stab) + spaces[20 - displayWidth(this.resources.getString(R.string.cpu_stab))] + separator + this.tempValue + "\r\n");
            this.tempValue = parseInt == 1 ? this.normalText : this.abnormalText;
            builder.append(indent + this.resources.getString(R.string.ram_stab) + spaces[20 - displayWidth(this.resources.getString(R.string.ram_stab))] + separator + this.tempValue + "\r\n");
            // The root row reads the system property directly and not the isRoot value that
            // sendReport stored in the Result.
            if (SystemProperties.get("persist.sys.is_root").equals("1")) {
                this.tempValue = this.resources.getString(R.string.is_root);
            } else {
                this.tempValue = this.resources.getString(R.string.no_root);
            }
            builder.append(indent + this.resources.getString(R.string.root_or_no) + spaces[20 - displayWidth(this.resources.getString(R.string.root_or_no))] + separator + this.tempValue + "\r\n");
            if (SystemProperties.get("persist.sys.is_root").equals("1")) {
                builder.append(indent + wrapText(this.resources.getString(R.string.root_suggest)) + "\r\n");
            }
            File file = new File("/system/bin/richk");
            // The integrity row appears only on API 21 or later and only when that binary exists
            // on the device.
            if (this.sdkLevel >= 21 && file.exists()) {
                this.tempValue = this.result.fileCheckResult;
                builder.append(indent + this.resources.getString(R.string.cloud_inspect_check_fileintegrity) + spaces[20 - displayWidth(this.resources.getString(R.string.cloud_inspect_check_fileintegrity))] + separator + this.tempValue + "\r\n");
            }
            this.tempValue = this.result.updateVersion;
            // Values "e" and "n", in any case, and null all suppress the update row. The null test
            // comes last, and equalsIgnoreCase(null) returns false, so null is still reached
            // safely.
            if (!("e".equalsIgnoreCase(this.tempValue) || "n".equalsIgnoreCase(this.tempValue) || this.tempValue == null)) {
                builder.append(indent + this.resources.getString(R.string.cloud_inspect_check_updater) + spaces[20 - displayWidth(this.resources.getString(R.string.cloud_inspect_check_updater))] + separator + this.tempValue + "\r\n");
            }
            // Free system space above 200 is shown plainly. At or below it, the row gets the
            // low-space mark and advice. Free space is divided by 1024 for GB, so "150" prints
            // "0.15 GB" with the mark. A null value throws and ends the sections.
            if (Float.parseFloat(this.result.storageInfo.systemFreeSpace) > 200.0f) {
                builder.append(indent + this.resources.getString(R.string.system_space_info) + spaces[20 - displayWidth(this.resources.getString(R.string.system_space_info))] + separator + this.result.storageInfo.systemTotalSpace + " / " + String.format("%.2f", new Object[]{Float.valueOf(Float.parseFloat(this.result.storageInfo.systemFreeSpace) / 1024.0f)}) + " GB\r\n");
            } else {
                builder.append(indent + this.resources.getString(R.string.system_space_info) + spaces[20 - displayWidth(this.resources.getString(R.string.system_space_info))] + separator + this.result.storageInfo.systemTotalSpace + " / " + String.format("%.2f", new Object[]{Float.valueOf(Float.parseFloat(this.result.storageInfo.systemFreeSpace) / 1024.0f)}) + " GB(" + this.resources.getString(R.string.cloud_inspect_systemspacelow) + ")\r\n");
                builder.append(indent + wrapText(this.resources.getString(R.string.cloud_inspect_systemspacelow_suggest)) + "\r\n");
            }
            // Emulated external storage is labeled as internal storage. Otherwise the same
            // internal SD figures are shown under the phone-disk label.
            if (Environment.isExternalStorageEmulated()) {
                builder.append(indent + this.resources.getString(R.string.storage_info) + spaces[20 - displayWidth(this.resources.getString(R.string.storage_info))] + separator + this.result.storageInfo.interSdTotalSpace + " / " + String.format("%.2f", new Object[]{Float.valueOf(Float.parseFloat(this.result.storageInfo.interSdFreeSpace) / 1024.0f)}) + " GB\r\n");
            } else {
                builder.append(indent + this.resources.getString(R.string.mobile_udisk_info) + spaces[20 - displayWidth(this.resources.getString(R.string.mobile_udisk_info))] + separator + this.result.storageInfo.interSdTotalSpace + " / " + String.format("%.2f", new Object[]{Float.valueOf(Float.parseFloat(this.result.storageInfo.interSdFreeSpace) / 1024.0f)}) + " GB\r\n");
            }
            // Free RAM above 50 is shown plainly. At or below it, the low-memory mark and advice
            // are added. Free RAM is divided by 1024 for the GB figure.
            if (Float.parseFloat(this.result.ram.get("free")) > 50.0f) {
                builder.append(indent + this.resources.getString(R.string.memory_info) + spaces[20 - displayWidth(this.resources.getString(R.string.memory_info))] + separator + this.result.ram.get("total") + " / " + String.format("%.2f", new Object[]{Float.valueOf(Float.parseFloat(this.result.ram.get("free")) / 1024.0f)}) + " GB\r\n");
            } else {
                builder.append(indent + this.resources.getString(R.string.memory_info) + spaces[20 - displayWidth(this.resources.getString(R.string.memory_info))] + separator + this.result.ram.get("total") + " / " + String.format("%.2f", new Object[]{Float.valueOf(Float.parseFloat(this.result.ram.get("free")) / 1024.0f)}) + " GB(" + this.resources.getString(R.string.cloud_inspect_memorylow) + ")\r\n");
                builder.append(indent + wrapText(this.resources.getString(R.string.cloud_inspect_memorylow_suggest)) + "\r\n");
            }
            // Each auto-boot package gets a numbered row with its app label. If a lookup fails,
            // the row shows the previous tempValue. Padding is computed with "1" as the number, so
            // every row uses a one-digit width.
            if (!this.result.autoBootApps.equals("")) {
                String[] autoBootPkgs = ReportActivity.splitList(this.result.autoBootApps);
                if (autoBootPkgs.length != 0) {
                    for (parseInt = 0; parseInt < autoBootPkgs.length; parseInt++) {
                        try {
                            this.currentAppInfo = this.packageManager.getApplicationInfo(autoBootPkgs[parseInt], 0);
                            this.tempValue = this.currentAppInfo.loadLabel(this.packageManager).toString();
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        builder.append(indent + this.resources.getString(R.string.auto_boot_software) + (parseInt + 1) + spaces[20 - displayWidth(this.resources.getString(R.string.auto_boot_software) + "1")] + separator + this.tempValue + "\r\n");
                    }
                    builder.append(indent + wrapText(this.resources.getString(R.string.autoboot_suggest)) + "\r\n");
                }
            }
            // The list is split before the emptiness check, but rows are only written when the
            // string is non-empty. The advice appears only when more than one package is listed.
            String[] securePkgs = ReportActivity.splitList(this.result.thirdSecureSoft);
            if (!this.result.thirdSecureSoft.equals("")) {
                for (parseInt = 0; parseInt < securePkgs.length; parseInt++) {
                    try {
                        this.currentAppInfo = this.packageManager.getApplicationInfo(securePkgs[parseInt], 0);
                        this.tempValue = this.currentAppInfo.loadLabel(this.packageManager).toString();
                    } catch (PackageManager.NameNotFoundException e2) {
                        e2.printStackTrace();
                    }
                    builder.append(indent + this.resources.getString(R.string.third_secure_software) + (parseInt + 1) + spaces[20 - displayWidth(this.resources.getString(R.string.third_secure_software) + "1")] + separator + this.tempValue + "\r\n");
                }
                if (securePkgs.length > 1) {
                    builder.append(indent + wrapText(this.resources.getString(R.string.thirdsecure_suggest)) + "\r\n");
                }
            }
            builder.append(indent + "------------------------------------------------------------\r\n");
            builder.append(indent + this.resources.getString(R.string.network_check) + "\r\n");
            builder.append(indent + "------------------------------------------------------------\r\n");
            this.netCheckStates = this.context.getResources().getStringArray(R.array.net_check_state);
            this.netCheckDescs = this.context.getResources().getStringArray(R.array.net_check_des);
            // Every state index except the last comes from getInt, with 0 for a missing key, and
            // selects a string from the state array. The stored index must stay inside that array.
            for (parseInt = 0; parseInt < this.netCheckStates.length - 1; parseInt++) {
                this.netCheckIndex = prefs.getInt(netCheckKeys[parseInt], 0);
                builder.append(indent + this.netCheckDescs[parseInt] + spaces[20 - displayWidth(this.netCheckDescs[parseInt])] + separator + this.netCheckStates[this.netCheckIndex] + "\r\n");
            }
            // The last entry is stored as text rather than as a state index.
            String string = prefs.getString(netCheckKeys[parseInt], null);
            builder.append(indent + this.netCheckDescs[parseInt] + spaces[20 - displayWidth(this.netCheckDescs[parseInt])] + separator + string + "\r\n");
            builder.append(indent + "------------------------------------------------------------\r\n");
            builder.append(indent + this.resources.getString(R.string.mobile_heat) + "\r\n");
            builder.append(indent + "------------------------------------------------------------\r\n");
            // The battery temperature row always prints the normal label. It does not print the
            // measured batteryTemperature value.
            builder.append(indent + this.resources.getString(R.string.battery_temperature) + spaces[20 - displayWidth(this.resources.getString(R.string.battery_temperature))] + separator + this.context.getResources().getString(R.string.normal) + "\r\n");
            builder.append(indent + this.resources.getString(R.string.cpu_temperature) + spaces[20 - displayWidth(this.resources.getString(R.string.cpu_temperature))] + separator + this.result.battery.cpuTemp + "\r\n");
            builder.append(indent + this.resources.getString(R.string.pcb_temperature) + spaces[20 - displayWidth(this.resources.getString(R.string.pcb_temperature))] + separator + this.result.battery.pcbTemp + "\r\n");
            builder.append(indent + wrapText(this.resources.getString(R.string.cloud_inspect_temprature_suggest)) + "\r\n");
            builder.append(indent + "------------------------------------------------------------\r\n");
            builder.append(indent + this.resources.getString(R.string.power_usage) + "\r\n");
            builder.append(indent + "------------------------------------------------------------\r\n");
            int i3;
            if (this.result.battery.mSoftPowerUsage != null) {
                i3 = 0;
                for (Result.RankingInfo rankingInfo : this.result.battery.mSoftPowerUsage) {
                    i3++;
                    builder.append(indent + this.resources.getString(R.string.software_powerusage_ranking) + i3 + spaces[20 - displayWidth(this.resources.getString(R.string.software_powerusage_ranking) + "1")] + separator);
                    // When osVersion is null or VersionUtils ranks it at or below "2.4", only
                    // names are printed. Newer versions also show the percentage. An entry named
                    // as the daemon label is shown under the OS label instead. The hardware loop
                    // below follows the same version rule and the same five-row cap.
                    if (this.osVersion == null || VersionUtils.compare(this.osVersion, "2.4") <= 0) {
                        if (rankingInfo.name.equals(this.resources.getString(R.string.vivo_daemon))) {
                            builder.append(this.resources.getString(R.string.android_os) + "\r\n");
                        } else {
                            builder.append(rankingInfo.name + "\r\n");
                        }
                    } else if (rankingInfo.name.equals(this.resources.getString(R.string.vivo_daemon))) {
                        builder.append(this.resources.getString(R.string.android_os) + "(" + rankingInfo.level + ")\r\n");
                    } else {
                        builder.append(rankingInfo.name + "(" + rankingInfo.level + ")\r\n");
                    }
                    // Only the top five entries are listed.
                    if (i3 >= 5) {
                        break;
                    }
                }
            }
            if (this.result.battery.mhardPowerUsage != null) {
                i3 = 0;
                for (Result.RankingInfo rankingInfo2 : this.result.battery.mhardPowerUsage) {
                    i3++;
                    builder.append(indent + this.resources.getString(R.string.hardware_powerusage_ranking) + i3 + spaces[20 - displayWidth(this.resources.getString(R.string.hardware_powerusage_ranking) + "1")] + separator);
                    if (this.osVersion == null || VersionUtils.compare(this.osVersion, "2.4") <= 0) {
                        builder.append(rankingInfo2.name + "\r\n");
                    } else {
                        builder.append(rankingInfo2.name + "(" + rankingInfo2.level + ")\r\n");
                    }
                    if (i3 >= 5) {
                        break;
                    }
                }
            }
            builder.append(indent + wrapText(this.resources.getString(R.string.powerusage_suggest)) + "\r\n");
            builder.append(indent + this.resources.getString(R.string.battery_used) + spaces[20 - displayWidth(this.resources.getString(R.string.battery_used))] + separator + this.result.battery.durationString + "\r\n");
            if (this.result.battery.mPowerSavingMode != null) {
                builder.append(indent + this.resources.getString(R.string.cloud_inspect_powersavingmode) + spaces[20 - displayWidth(this.resources.getString(R.string.cloud_inspect_powersavingmode))] + separator + this.result.battery.mPowerSavingMode + "\r\n");
                if (this.result.battery.mPowerSavingMode.equals(this.resources.getString(R.string.power_saving_topspeed_setting))) {
                    builder.append(indent + wrapText(this.resources.getString(R.string.cloud_inspect_powersaving_suggest)) + "\r\n");
                }
            }
            // The data section appears only on API 19 or later. Its heading depends on whether
            // slot 0 or slot 1 reports an inserted SIM.
            if (this.sdkLevel >= 19) {
                builder.append(indent + "------------------------------------------------------------\r\n");
                if (TelManager.getInstance().isSimInserted(this.context, 0) || TelManager.getInstance().isSimInserted(this.context, 1)) {
                    builder.append(indent + this.resources.getString(R.string.data_control) + "\r\n");
                } else {
                    builder.append(indent + this.resources.getString(R.string.no_simcard_data_control) + "\r\n");
                }
                builder.append(indent + "------------------------------------------------------------\r\n");
                if (this.result.mDataUsage != null) {
                    i3 = 0;
                    for (Result.RankingInfo rankingInfo22 : this.result.mDataUsage) {
                        i3++;
                        builder.append(indent + this.resources.getString(R.string.data_usage) + i3 + spaces[20 - displayWidth(this.resources.getString(R.string.data_usage) + "1")] + separator);
                        // A level of "*" prints the name alone. Unlike the power lists, this list
                        // is not capped at five rows.
                        if (rankingInfo22.level.equals("*")) {
                            builder.append(rankingInfo22.name + "\r\n");
                        } else {
                            builder.append(rankingInfo22.name + "(" + rankingInfo22.level + ")\r\n");
                        }
                    }
                }
                builder.append(indent + wrapText(this.resources.getString(R.string.datausage_suggest)) + "\r\n");
                // Rejected apps are printed by package name as stored, with no label lookup, each
                // numbered from 1.
                String[] rejectedApps = ReportActivity.splitList(this.result.g3_reject);
                if (!this.result.g3_reject.equals("")) {
                    for (i3 = 0; i3 < rejectedApps.length; i3++) {
                        this.tempValue = rejectedApps[i3];
                        builder.append(indent + this.resources.getString(R.string.data_reject) + (i3 + 1) + spaces[20 - displayWidth(this.resources.getString(R.string.data_reject) + "1")] + separator + this.tempValue + "\r\n");
                    }
                    builder.append(indent + wrapText(this.resources.getString(R.string.datareject_suggest)) + "\r\n");
                }
            }
            builder.append(indent + "------------------------------------------------------------\r\n");
            builder.append(indent + this.resources.getString(R.string.cloud_inspect_device_check) + "\r\n");
            builder.append(indent + "------------------------------------------------------------\r\n");
            // Only one status is shown. A total at or below 0 means no card, or a broken one when
            // the secondary storage state is "unmountable". Otherwise free/total/1024 below 0.05
            // means low space: free 1000 with total 32 gives about 0.031. Next a "YES" speed flag
            // means a slow card. Otherwise free GB over total is shown.
            if (this.hasExternalSd) {
                i3 = 0;
                parseInt = 0;
                if (Float.parseFloat(this.result.storageInfo.exterSdTotalSpace) <= 0.0d) {
                    parseInt = 1;
                    if ("unmountable".equals(SecondaryStorage.getSecondaryStorageState())) {
                        this.tempValue = this.resources.getString(R.string.broken_card);
                    } else {
                        this.tempValue = this.resources.getString(R.string.no_card);
                    }
                } else if (Float.valueOf(this.result.storageInfo.exterSdFreeSpace).floatValue() / Float.valueOf(this.result.storageInfo.exterSdTotalSpace).floatValue() / 1024.0f < 0.05d) {
                    i3 = 1;
                    this.tempValue = this.resources.getString(R.string.sd_card_free_small);
                } else if ("YES".equals(this.result.storageInfo.exterSpeedLow)) {
                    this.tempValue = this.resources.getString(R.string.sd_card_speed_low);
                } else {
                    this.tempValue = String.format("%.2f", new Object[]{Float.valueOf(Float.parseFloat(this.result.storageInfo.exterSdFreeSpace) / 1024.0f)}) + " / " + this.result.storageInfo.exterSdTotalSpace + " GB";
                }
                builder.append(indent + this.resources.getString(R.string.sd_card) + spaces[20 - displayWidth(this.resources.getString(R.string.sd_card))] + separator + this.tempValue + "\r\n");
                if (i3 != 0) {
                    builder.append(indent + wrapText(this.resources.getString(R.string.sd_card_free_small_suggest)) + "\r\n");
                }
                // The speed advice depends only on the flag, so it can follow a row that shows the
                // low-space status.
                if ("YES".equals(this.result.storageInfo.exterSpeedLow)) {
                    builder.append(indent + wrapText(this.resources.getString(R.string.sd_card_speed_low_suggest)) + "\r\n");
                }
                if (parseInt != 0) {
                    builder.append(indent + wrapText(this.resources.getString(R.string.sd_card_broken_suggest)) + "\r\n");
                }
            }
            // A wear level of 0 and of -1 each select a different uncertain text, and any other
            // value selects the certain text. getEmmcWearLevel is called up to twice.
            if (ReportActivity.getEmmcWearLevel() == 0) {
                this.tempValue = this.resources.getString(R.string.cloud_inspect_emmc_relative_uncertain);
            } else if (-1 == ReportActivity.getEmmcWearLevel()) {
                this.tempValue = this.resources.getString(R.string.cloud_inspect_emmc_uncertain);
            } else {
                this.tempValue = this.resources.getString(R.string.cloud_inspect_emmc_certain);
            }
            builder.append(indent + this.resources.getString(R.string.cloud_inspect_check_emmc) + spaces[20 - displayWidth(this.resources.getString(R.string.cloud_inspect_check_emmc))] + separator + this.tempValue + "\r\n");
            builder.append(indent + wrapText(this.resources.getString(R.string.cloud_inspect_emmc_suggest)) + "\r\n");
        } catch (Exception e22) {
            e22.printStackTrace();
        }
        // Always appended, even after the catch, so a cut-short report still ends with the closing
        // rule.
        builder.append(indent + "============================================================\r\n");
        return builder.toString();
    }

    /**
     * The report file name comes from a string resource. The directory is created if missing even
     * though the method only deletes, and a missing file is silently ignored.
     */
    public void deleteReportFile() {
        String string = this.context.getResources().getString(R.string.cloud_inspect_txtreport);
        File file = new File(storageDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        file = new File(file, string);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Returns a fixed error text when the report path is missing or is not a regular file, and
     * returns null on an I/O error. readLine drops the line endings, so CRLF lines written from
     * getReportText come back joined with "\n".
     */
    public String readReportFile() {
        String str = null;
        String string = this.context.getResources().getString(R.string.cloud_inspect_txtreport);
        File file = new File(storageDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        file = new File(file, string);
        if (!file.exists()) {
            return "error, diagnosereport is not exist";
        }
        if (!file.isFile()) {
            return "error, diagnosereport is not a file";
        }
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new FileReader(file));
            StringBuffer stringBuffer = new StringBuffer();
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                }
                stringBuffer.append(readLine + "\n");
            }
            str = stringBuffer.toString();
        } catch (IOException e) {
            System.err.println("File Error!");
        } finally {
            if (bufferedReader != null) {
                try {
                    // Closed in finally, so the reader is released whether the read finished or
                    // threw.
                    bufferedReader.close();
                } catch (IOException iOException) {
                    iOException.printStackTrace();
                }
            }
        }
        return str;
    }

    public int getInspectFlag() {
        // Delegates to CloudInspectLayout's static flag. This class keeps no copy of the value.
        return CloudInspectLayout.getInspectFlag();
    }

    /**
     * Has no body. getInstance calls it once, right after construction and before device info is
     * collected.
     */
    public void init() {
    }
}

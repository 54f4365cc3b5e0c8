/*
 * Builds a read-only device health report from the shared detection Result, shows it as an
 * expandable list, and saves it as XML when the user presses Back. onCreate first loads the
 * resource strings the builders read, then buildDeviceInfo and buildReportData fill two parallel
 * lists, groups and groupChildren, where entry i of one is the header for entry i of the other.
 * Each build method appends rows to its own list field, and rows with only a title act as
 * suggestion lines. ReportAdapter reads both lists directly, and the Back key starts reportThread,
 * which walks the same lists and writes report.xml into the app's private files.
 */
package com.vivo.doctors.cloud;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.FileUtils;
import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmerel.updater.VersionUtils;
import com.vivo.doctors.R;
import com.vivo.doctors.datareport.AppLifecycleReporter;
import com.vivo.doctors.detect.DoctorReport;
import com.vivo.doctors.detect.SystemServices;
import com.vivo.doctors.util.LogHelper;
import com.vivo.doctors.util.StatusBarUtils;
import com.vivo.doctors.util.SystemUtils2;
import com.vivo.oem.os.SecondaryStorage;
import com.vivo.result.Result;
import com.vivo.tel.common.TelManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class ReportActivity extends AppCompatActivity {
    /**
     * Tag used by both LogHelper and Log calls in this activity.
     */
    private final String logTag = LogHelper.a(ReportActivity.class);

    Toolbar toolbar;
    TextView toolbarTitle;
    Resources resources;

    final int intervalSeconds = 60;
    private Context context;
    private ExpandableListView expandableListView;
    private ReportAdapter reportAdapter;
    private int counter = 0;

    /**
     * Holds the last integer read in buildNetworkCheck. That integer is used as an index into
     * netCheckStates, so a stored value outside that array's range ends the loop through the catch
     * block.
     */
    private int netCheckState;
    /**
     * These three strings are loaded in onCreate before any build method runs. Field initializers
     * and the constructor run before onCreate, so the strings are null until then.
     */
    private String abnormalString;
    private String normalString;
    private String unknownString = null;

    /**
     * Taken from the SystemServices singleton when the activity object is constructed, before
     * onCreate. It opens the "cpuramstab" preferences read by buildSystemStability and
     * buildNetworkCheck.
     */
    public Context detectContext = SystemServices.getInstance().getContext();

    public String androidVersion = SystemProperties.get("ro.build.version.release");

    /**
     * Resolves package names from the auto-boot and security-software lists to their display
     * labels.
     */
    public PackageManager packageManager = SystemServices.getInstance().getPackageManager();

    /**
     * Read once at construction. It decides whether the file-integrity row (21 and up) and the
     * data-usage group (19 and up) appear.
     */
    final int sdkVersion = Build.VERSION.SDK_INT;

    String platformName = SystemProperties.get("ro.vivo.product.platform");

    String osVersion = SystemProperties.get("ro.vivo.os.version");

    /**
     * Set in onCreate from SystemUtils2. When it is false, buildStorageInfo adds no SD card rows
     * at all.
     */
    public boolean hasExternalSd = false;

    ApplicationInfo appInfo;
    /**
     * Both are assigned only in buildDeviceInfo. writeReportXml formats reportDate with
     * dateFormat, so it relies on buildDeviceInfo having run, and the time in the file matches the
     * time shown on screen.
     */
    SimpleDateFormat dateFormat = null;
    Date reportDate = null;

    private String[] netCheckStates = null;
    private String[] netCheckDescs = null;

    /**
     * Splits the comma-separated package and app lists in Result. For example, "a.b,c.d" gives two
     * entries. String.split drops trailing empty strings, so "a.b," also gives one entry, but an
     * empty middle field is kept.
     */
    public static String[] splitList(String list) {
        return list.split(",");
    }

    /**
     * The order matters: buildNetworkCheck reads key i with description i. Every key except the
     * one at index netCheckStates.length - 1 is read as an int, and that last one is read as a
     * string.
     */
    public static final String[] checkKeys = {"ip", "url", "img_connect_check", "apk_connect_check",
            "apk_download_check"};

    /**
     * Device rows are collected here and attached to groupChildren as the first group, because
     * onCreate calls buildDeviceInfo before buildReportData.
     */
    ArrayList<ReportActivity.ReportItem> deviceItems = new ArrayList<ReportActivity.ReportItem>();

    /**
     * Returns 1 for normal, 0 for aging and -1 for worn. Each sysfs value is judged only by its
     * last two characters, compared as strings by character code. Any worn signal returns at once;
     * only after all three pass do the aging checks run. For example, a life-time value ending in
     * "0A" is below "0B" but at least "0A", so it yields 0. If all three files are missing or
     * unreadable, each string is empty, every check is skipped and the result is 1.
     */
    public static int getEmmcWearLevel() {
        int normal = 1;
        int aging = 0;
        int worn = -1;
        int result = normal;
        String sEmmcPreEol = readEmmcPreEol();
        String sLifeTimeEstA = readLifeTimeEstA();
        String sLifeTimeEstB = readLifeTimeEstB();

        // check if eMMC is worn out
        if (!sEmmcPreEol.equals("") && sEmmcPreEol.length() >= 2) {
            // A pre-EOL tail of "03" or higher, for example a value ending in "03", counts as
            // worn.
            String preEol = sEmmcPreEol.substring(sEmmcPreEol.length() - 2, sEmmcPreEol.length());
            if (preEol != null && preEol.compareTo("03") >= 0) {
                return worn;
            }
        }
        // Either life-time estimate at "0B" or above also counts as worn, checked before the
        // softer aging test below.
        if (!sLifeTimeEstA.equals("") && sLifeTimeEstA.length() >= 2) {
            String EstA = sLifeTimeEstA.substring(sLifeTimeEstA.length() - 2, sLifeTimeEstA.length());
            if (EstA != null && EstA.compareTo("0B") >= 0) {
                return worn;
            }
        }
        if (!sLifeTimeEstB.equals("") && sLifeTimeEstB.length() >= 2) {
            String EstB = sLifeTimeEstB.substring(sLifeTimeEstB.length() - 2, sLifeTimeEstB.length());
            if (EstB != null && EstB.compareTo("0B") >= 0) {
                return worn;
            }
        }

        // check if eMMC is aging
        if (!sLifeTimeEstA.equals("") && sLifeTimeEstA.length() >= 2) {
            // Type A or type B at "0A" or above lowers the result to aging. Both write the same
            // value, so reaching the threshold in either one is enough.
            String EstA = sLifeTimeEstA.substring(sLifeTimeEstA.length() - 2, sLifeTimeEstA.length());
            if (EstA != null && EstA.compareTo("0A") >= 0) {
                result = aging;
            }
        }

        if (!sLifeTimeEstB.equals("") && sLifeTimeEstB.length() >= 2) {
            String EstB = sLifeTimeEstB.substring(sLifeTimeEstB.length() - 2, sLifeTimeEstB.length());
            if (EstB != null && EstB.compareTo("0A") >= 0) {
                result = aging;
            }
        }
        return result;
    }

    /*
     * read eMMC PRE_EOL_INFO
     */
    public static String readEmmcPreEol() {
        // The eMMC sysfs node is tried first and the UFS node second, so on a device with both,
        // the eMMC value is the one used. Returns "" if neither exists or a read fails. The 0
        // limit given to FileUtils.readTextFile reads the whole file, and trim removes the
        // trailing newline so the last two characters are the value itself.
        String emmcPreEol = "";
        try {
            if (new File("/sys/block/mmcblk0/device/dev_left_time").exists()) {
                emmcPreEol = FileUtils.readTextFile(new File("/sys/block/mmcblk0/device/dev_left_time"), 0, null).trim();
            } else if (new File("/sys/ufs/PreEOLInfo").exists()) {
                emmcPreEol = FileUtils.readTextFile(new File("/sys/ufs/PreEOLInfo"), 0, null).trim();
            }
        } catch (IOException io) {
            io.printStackTrace();
        }
        return emmcPreEol;
    }

    /*
     * read eMMC DEVICE_LIFE_TIME_EST_TYP_A
     */
    public static String readLifeTimeEstA() {
        // Uses the same eMMC-then-UFS order and the same empty-string result on absence or failure
        // as readEmmcPreEol, here for life-time estimate A.
        String lifeTimeEstA = "";
        try {
            if (new File("/sys/block/mmcblk0/device/dev_left_time_a").exists()) {
                lifeTimeEstA = FileUtils.readTextFile(new File("/sys/block/mmcblk0/device/dev_left_time_a"), 0, null).trim();
            } else if (new File("/sys/ufs/DeviceLifeTimeEstA").exists()) {
                lifeTimeEstA = FileUtils.readTextFile(new File("/sys/ufs/DeviceLifeTimeEstA"), 0, null).trim();
            }
        } catch (IOException io) {
            io.printStackTrace();
        }
        return lifeTimeEstA;
    }

    /*
     * read eMMC DEVICE_LIFE_TIME_EST_TYP_B
     */
    public static String readLifeTimeEstB() {
        // Same lookup and fallback as readLifeTimeEstA, for estimate B.
        String lifeTimeEstB = "";
        try {
            if (new File("/sys/block/mmcblk0/device/dev_left_time_b").exists()) {
                lifeTimeEstB = FileUtils.readTextFile(new File("/sys/block/mmcblk0/device/dev_left_time_b"), 0, null).trim();
            } else if (new File("/sys/ufs/DeviceLifeTimeEstB").exists()) {
                lifeTimeEstB = FileUtils.readTextFile(new File("/sys/ufs/DeviceLifeTimeEstB"), 0, null).trim();
            }
        } catch (IOException io) {
            io.printStackTrace();
        }
        return lifeTimeEstB;
    }

    /**
     * Created in the constructor, so it is bound to the looper of the thread that builds the
     * activity. On message refreshMessage it tells reportAdapter to redraw from the current lists.
     */
    private Handler uiHandler;
    private final int refreshMessage = 1;

    /**
     * A single Thread object that exists as long as the activity does. onKeyDown starts it, which
     * keeps the file write off the UI thread. A Thread can be started only once, so a second start
     * throws IllegalThreadStateException, and onKeyDown catches it.
     */
    private Thread reportThread = new Thread(new Runnable() {
        @Override
        public void run() {
            writeReportXml();
        }
    });

    /**
     * Serializes the report into an in-memory StringWriter first, so report.xml is opened only
     * after the whole document has been built. Any failure, including a missing dateFormat, is
     * printed and leaves the previous file untouched.
     */
    private void writeReportXml() {
        StringWriter xmlWriter = new StringWriter();

        try {
            XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
            XmlSerializer xmlSerializer = xmlPullParserFactory.newSerializer();
            xmlSerializer.setOutput(xmlWriter);
            xmlSerializer.startDocument("utf-8", true);

            // The document shape is report > timetext, then one groupitem per header with a name
            // attribute. Each groupitem holds childitem elements whose name attribute is the row
            // title and whose text is the row state.
            xmlSerializer.startTag(null, "report");

            xmlSerializer.startTag(null, "timetext");
            xmlSerializer.text(dateFormat.format(reportDate));
            xmlSerializer.endTag(null, "timetext");

            // groups and groupChildren share the same index, so groupChildren.get(group) is the
            // row list for the header being written.
            for (int group = 0; group < groups.size(); group++) {
                xmlSerializer.startTag(null, "groupitem");
                xmlSerializer.attribute(null, "name", groups.get(group).title);

                for (int item = 0; item < groupChildren.get(group).size(); item++) {
                    // Rows with a null title, and rows whose title begins with the
                    // cloud_inspect_remark string, are left out of the file but stay on screen.
                    if ((groupChildren.get(group).get(item).title != null)
                            && (!groupChildren.get(group).get(item).title
                            .startsWith(this.getResources().getString(
                                    R.string.cloud_inspect_remark)))) {
                        xmlSerializer.startTag(null, "childitem");
                        xmlSerializer.attribute(null, "name",
                                groupChildren.get(group).get(item).title);
                        // Suggestion rows keep ReportItem's default state of six spaces, so those
                        // spaces are written as the element text. Only an explicit null becomes
                        // empty text.
                        xmlSerializer
                                .text(groupChildren.get(group).get(item).state == null
                                        ? "" : groupChildren.get(group).get(item).state);
                        xmlSerializer.endTag(null, "childitem");
                    }
                }
                xmlSerializer.endTag(null, "groupitem");
            }
            xmlSerializer.endTag(null, "report");
            xmlSerializer.endDocument();

            // MODE_PRIVATE replaces any earlier report.xml in the app's files directory. Closing
            // the BufferedWriter also closes the stream underneath it.
            FileOutputStream reportOut = openFileOutput("report.xml",
                    MODE_PRIVATE);

            BufferedWriter bufferedWriter = new BufferedWriter(
                    new OutputStreamWriter(reportOut));
            bufferedWriter.write(xmlWriter.toString());
            bufferedWriter.flush();
            bufferedWriter.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the first group: model, Android version, platform, CPU frequency and cores, real
     * screen size, software version and IMEI. It also sets the report time used later by
     * writeReportXml. SystemProperties.get falls back to unknownString when a property is unset.
     */
    private void buildDeviceInfo() {
        TextView timeView = (TextView) this.findViewById(R.id.time);
        // The same Date object is shown in the time view and later written as timetext, so the two
        // always agree.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        reportDate = new Date();
        String timeString = dateFormat.format(reportDate);
        timeView.setText(timeString);

        ReportItem mobileTypeItem = new ReportItem();
        mobileTypeItem.title = resources.getString(R.string.mobile_type);
        mobileTypeItem.state = SystemProperties.get("ro.product.model",
                unknownString);
        deviceItems.add(mobileTypeItem);

        ReportItem androidVersionItem = new ReportItem();
        androidVersionItem.title = resources.getString(R.string.android_version);
        androidVersionItem.state = SystemProperties.get(
                "ro.build.version.release", unknownString);
        deviceItems.add(androidVersionItem);

        ReportItem cpuTypeItem = new ReportItem();
        cpuTypeItem.title = resources.getString(R.string.cpu_type);
        cpuTypeItem.state = SystemProperties.get("ro.vivo.product.platform",
                unknownString);
        deviceItems.add(cpuTypeItem);

        // Both values must be decimal integer strings, or Integer.parseInt throws and onCreate
        // fails. The frequency is divided by 1000 as an int, so any remainder is dropped before
        // the next step.
        int cpuMaxFreq = Integer.parseInt(DoctorReport.getInstance().getResult().deviceInfo.cpuMaxFreq) / 1000;
        int cpuNum = Integer.parseInt(DoctorReport.getInstance().getResult().deviceInfo.cpuNum);

        ReportItem cpuFrequencyItem = new ReportItem();
        cpuFrequencyItem.title = resources.getString(R.string.cpu_frequency);
        // A stored value of 2208000 becomes 2208 after the first division and 2.208 after this
        // one. It is shown as "2.2 GHz x 8" followed by the core label when cpuNum is "8".
        cpuFrequencyItem.state = String.format("%.1f", cpuMaxFreq / 1000.0)
                + " GHz x " + String.valueOf(cpuNum) + " "
                + resources.getString(R.string.core);
        deviceItems.add(cpuFrequencyItem);

        ReportItem screenSizeItem = new ReportItem();
        screenSizeItem.title = resources.getString(R.string.screen_resolution);

        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        // getRealMetrics writes the full display size, including system bar areas, into this
        // metrics object. If there is no WindowManager, the resources' own metrics are used as
        // they are.
        DisplayMetrics lastMetrics = context.getResources()
                .getDisplayMetrics();
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getRealMetrics(lastMetrics);
        }
        int widthPixels = lastMetrics.widthPixels;
        int heightPixels = lastMetrics.heightPixels;

        LogHelper.a(logTag, "widthPixels is " + widthPixels
                + " heightPixels is " + heightPixels);
        screenSizeItem.state = String.valueOf(widthPixels) + " x "
                + String.valueOf(heightPixels);
        deviceItems.add(screenSizeItem);

        ReportItem softVersionItem = new ReportItem();
        softVersionItem.title = resources.getString(R.string.software_version);
        softVersionItem.state = SystemProperties.get("ro.build.version.bbk",
                unknownString);
        deviceItems.add(softVersionItem);

        ReportItem imeiItem = new ReportItem();
        imeiItem.title = resources.getString(R.string.imei);
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // A null device id is shown as unknownString rather than the text "null".
        String deviceId = telephonyManager.getDeviceId();
        imeiItem.state = (deviceId == null ? unknownString : deviceId);
        deviceItems.add(imeiItem);

        // The row list and its header are added together so the indexes of the two parallel lists
        // stay matched.
        groupChildren.add(deviceItems);
        GroupInfo groupInfo = new GroupInfo();
        groupInfo.title = resources.getString(R.string.device_info);
        groups.add(groupInfo);
    }

    /**
     * Rows for the system stability group, filled only by buildSystemStability.
     */
    List<ReportActivity.ReportItem> systemItems = new ArrayList<ReportActivity.ReportItem>();

    @SuppressLint("NewApi")
    private void buildSystemStability() {
        ReportItem systemStabilityItem = new ReportItem();

        int tempanr = 0;
        // Each ANR entry maps a name to a count. Entries named after this app, the OS label or
        // "DoctorsHelper" are skipped. Numbering counts only the rows that are kept, so the labels
        // run 1, 2, 3 with no gaps.
        if (detectResult.anrMap != null && !detectResult.anrMap.isEmpty()) {
            for (Map.Entry<String, Integer> entry : detectResult.anrMap.entrySet()) {
                String key = entry.getKey();
                int val = entry.getValue();
                if (!resources.getString(R.string.app_name).equals(key)
                        && !resources.getString(R.string.android_os).equals(key)
                        && !"DoctorsHelper".equals(key)) {
                    ReportItem anrItem = new ReportItem();
                    // The title is the ANR label plus its rank, and the state reads like "name(3"
                    // followed by the times text and ")".
                    anrItem.title = resources.getString(R.string.cloud_inspect_anr) + (++tempanr);
                    anrItem.state = key + "(" + val + resources.getString(R.string.cloud_inspect_times) + ")";
                    systemItems.add(anrItem);
                }
            }
        }

        // Crash rows follow the same filter and numbering as the ANR rows, with a counter of their
        // own.
        int tempcrash = 0;
        if (detectResult.crashMap != null && !detectResult.crashMap.isEmpty()) {
            for (Map.Entry<String, Integer> entry : detectResult.crashMap.entrySet()) {
                String key = entry.getKey();
                int val = entry.getValue();
                if (!resources.getString(R.string.app_name).equals(key)
                        && !resources.getString(R.string.android_os).equals(key)
                        && !"DoctorsHelper".equals(key)) {
                    ReportItem crashItem = new ReportItem();
                    crashItem.title = resources.getString(R.string.cloud_inspect_crash) + (++tempcrash);
                    crashItem.state = key + "(" + val + resources.getString(R.string.cloud_inspect_times) + ")";
                    systemItems.add(crashItem);
                }
            }
        }

        // The shared suggestion is added when either map has entries, even if every entry was
        // filtered out above.
        if ((detectResult.anrMap != null && !detectResult.anrMap.isEmpty())
                || (detectResult.crashMap != null && !detectResult.crashMap.isEmpty())) {
            ReportItem anrcrashSugguestItem = new ReportItem();
            anrcrashSugguestItem.title = resources.getString(R.string.cloud_inspect_crash_anr_suggest);
            systemItems.add(anrcrashSugguestItem);
        }

        // "cpuramstab" is opened with mode 0, which is MODE_PRIVATE. A value of 1 means normal. A
        // missing key defaults to 0 and therefore shows as abnormal.
        SharedPreferences shardPrefs = detectContext.getSharedPreferences("cpuramstab", 0);
        int systemCpu = shardPrefs.getInt("cpu", 0);
        int systemRam = shardPrefs.getInt("ram", 0);

        ReportItem systemCpuItem = new ReportItem();
        systemCpuItem.title = resources.getString(R.string.cpu_stab);
        systemCpuItem.state = (systemCpu == 1 ? normalString : abnormalString);
        systemItems.add(systemCpuItem);

        ReportItem systemRamItem = new ReportItem();
        systemRamItem.title = resources.getString(R.string.ram_stab);
        systemRamItem.state = (systemRam == 1 ? normalString : abnormalString);
        systemItems.add(systemRamItem);

        ReportItem rootItem = new ReportItem();
        rootItem.title = resources.getString(R.string.root_or_no);

        // Only the exact property value "1" counts as rooted. An unset property returns an empty
        // string and shows as not rooted.
        if (SystemProperties.get("persist.sys.is_root").equals("1")) {
            rootItem.state = resources.getString(R.string.is_root);
        } else {
            rootItem.state = resources.getString(R.string.no_root);
        }
        systemItems.add(rootItem);

        // The root suggestion follows the root row only when the device reports itself as rooted.
        if (SystemProperties.get("persist.sys.is_root").equals("1")) {
            ReportItem rootSuggestItem = new ReportItem();
            rootSuggestItem.title = resources.getString(R.string.root_suggest);
            systemItems.add(rootSuggestItem);
        }

        // The integrity row appears only from API 21 upward and only when this binary is present.
        // Its state is whatever text Result holds.
        File file = new File("/system/bin/richk");
        if (sdkVersion >= 21 && file.exists()) {
            ReportItem reportItem = new ReportItem();
            reportItem.title = resources.getString(R.string.cloud_inspect_check_fileintegrity);
            reportItem.state = detectResult.fileCheckResult;
            systemItems.add(reportItem);
        }

        // The update row is skipped when updateVersion is null or is "e" or "n" in any case. Any
        // other value is shown as it is.
        if (!("e".equalsIgnoreCase(detectResult.updateVersion))
                && !("n".equalsIgnoreCase(detectResult.updateVersion))
                && detectResult.updateVersion != null) {
            ReportItem upgradeItem = new ReportItem();
            upgradeItem.title = resources.getString(R.string.cloud_inspect_check_updater);
            upgradeItem.state = detectResult.updateVersion;
            systemItems.add(upgradeItem);
        }

        ReportItem freeAndTotalSpaceItem = new ReportItem();
        freeAndTotalSpaceItem.title = resources.getString(R.string.system_space_info);
        // Free space is divided by 1024 to show as GB, so the value is taken as MB. For example,
        // "3072" shows as "3.00 GB". Below 200, the low-space note is appended. The total string
        // is shown unchanged.
        if (Float.parseFloat(detectResult.storageInfo.systemFreeSpace) >= 200) {
            freeAndTotalSpaceItem.state = detectResult.storageInfo.systemTotalSpace + " / "
                    + String.format("%.2f", Float.parseFloat(detectResult.storageInfo.systemFreeSpace) / 1024) + "" + " GB";
        } else {
            freeAndTotalSpaceItem.state = detectResult.storageInfo.systemTotalSpace + " / "
                    + String.format("%.2f", Float.parseFloat(detectResult.storageInfo.systemFreeSpace) / 1024) + "" + " GB" + "("
                    + resources.getString(R.string.cloud_inspect_systemspacelow) + ")";
        }
        systemItems.add(freeAndTotalSpaceItem);

        // This uses the same 200 threshold as the state above, so the low note and this suggestion
        // always appear together.
        if (Float.parseFloat(detectResult.storageInfo.systemFreeSpace) < 200) {
            ReportItem systemSpaceLowSuggestItem = new ReportItem();
            systemSpaceLowSuggestItem.title = resources.getString(R.string.cloud_inspect_systemspacelow_suggest);
            systemItems.add(systemSpaceLowSuggestItem);
        }

        ReportItem freeAndTotalInternalSpaceItem = new ReportItem();
        // With emulated external storage, the internal SD figures describe shared phone storage
        // and take the storage title. Otherwise they take the phone USB-disk title.
        if (Environment.isExternalStorageEmulated()) {
            freeAndTotalInternalSpaceItem.title = resources.getString(R.string.storage_info);
        } else {
            freeAndTotalInternalSpaceItem.title = resources.getString(R.string.mobile_udisk_info);
        }
        freeAndTotalInternalSpaceItem.state = detectResult.storageInfo.interSdTotalSpace + " / "
                + String.format("%.2f", Float.parseFloat(detectResult.storageInfo.interSdFreeSpace) / 1024) + ""
                + " GB";
        systemItems.add(freeAndTotalInternalSpaceItem);

        ReportItem memoryItem = new ReportItem();
        memoryItem.title = resources.getString(R.string.memory_info);

        // Free RAM above 50 gets no note. At exactly 50, the state carries the low-memory note,
        // but the suggestion row below needs a value under 50.
        if (Float.parseFloat(detectResult.ram.get("free")) > 50) {
            memoryItem.state = detectResult.ram.get("total") + " / "
                    + String.format("%.2f", Float.parseFloat(detectResult.ram.get("free")) / 1024) + "" + " GB";
        } else {
            memoryItem.state = detectResult.ram.get("total") + " / "
                    + String.format("%.2f", Float.parseFloat(detectResult.ram.get("free")) / 1024) + "" + " GB" + "("
                    + resources.getString(R.string.cloud_inspect_memorylow) + ")";
        }
        systemItems.add(memoryItem);

        if (Float.parseFloat(detectResult.ram.get("free")) < 50) {
            ReportItem memoryLowItem = new ReportItem();
            memoryLowItem.title = resources.getString(R.string.cloud_inspect_memorylow_suggest);
            systemItems.add(memoryLowItem);
        }

        // Each comma-separated package becomes a numbered row with its app label. If a package is
        // not installed, getApplicationInfo throws, the state keeps its blank default, and the row
        // is still added.
        if (!detectResult.autoBootApps.equals("")) {
            String[] autoBootArray = splitList(detectResult.autoBootApps);
            for (int i = 0; i < autoBootArray.length; i++) {
                ReportItem autoBootItem = new ReportItem();
                autoBootItem.title = resources.getString(R.string.auto_boot_software) + (i + 1);
                try {
                    // appInfo is a shared field that the auto-boot and security-software loops
                    // both overwrite. It only carries the label into the line below.
                    appInfo = packageManager.getApplicationInfo(autoBootArray[i], 0);
                    autoBootItem.state = appInfo.loadLabel(packageManager).toString();
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                systemItems.add(autoBootItem);
            }
            ReportItem autoBootSuggest = new ReportItem();
            autoBootSuggest.title = resources.getString(R.string.autoboot_suggest);
            systemItems.add(autoBootSuggest);
        }

        // Security-software packages are listed the same way. Their suggestion is added only when
        // more than one package is found.
        if (!detectResult.thirdSecureSoft.equals("")) {
            String[] thirdSoftArray = splitList(detectResult.thirdSecureSoft);
            for (int i = 0; i < thirdSoftArray.length; i++) {
                ReportItem thirdSftwareItem = new ReportItem();
                thirdSftwareItem.title = resources.getString(R.string.third_secure_software) + (i + 1);
                try {
                    appInfo = packageManager.getApplicationInfo(thirdSoftArray[i], 0);
                    thirdSftwareItem.state = appInfo.loadLabel(packageManager).toString();
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                systemItems.add(thirdSftwareItem);
            }
            if (thirdSoftArray.length > 1) {
                ReportItem thirdSecureSoftSuggest = new ReportItem();
                thirdSecureSoftSuggest.title = resources.getString(R.string.thirdsecure_suggest);
                systemItems.add(thirdSecureSoftSuggest);
            }
        }
    }

    /**
     * Rows for the heat group, filled only by buildTemperature.
     */
    List<ReportActivity.ReportItem> temperatureItems = new ArrayList<ReportActivity.ReportItem>();

    /**
     * Only the battery temperature is turned into normal or abnormal, with "1" meaning normal. The
     * CPU and PCB values are shown as Result stores them, and the temperature suggestion is always
     * added.
     */
    private void buildTemperature() {
        ReportItem batteryItem = new ReportItem();
        batteryItem.title = resources.getString(R.string.battery_temperature);
        if (detectResult.battery.temperature.equals("1")) {
            batteryItem.state = context.getResources().getString(
                    R.string.normal);
        } else {
            batteryItem.state = context.getResources().getString(
                    R.string.abnormal);
        }
        temperatureItems.add(batteryItem);

        ReportItem cpuTemItem = new ReportItem();
        cpuTemItem.title = resources.getString(R.string.cpu_temperature);
        cpuTemItem.state = detectResult.battery.cpuTemp;
        temperatureItems.add(cpuTemItem);

        ReportItem pcTemItem = new ReportItem();
        pcTemItem.title = resources.getString(R.string.pcb_temperature);
        pcTemItem.state = detectResult.battery.pcbTemp;
        temperatureItems.add(pcTemItem);

        ReportItem temperatureSuggestItem = new ReportItem();
        temperatureSuggestItem.title = resources.getString(R.string.cloud_inspect_temprature_suggest);
        temperatureItems.add(temperatureSuggestItem);
    }

    List<ReportActivity.ReportItem> powerItems = new ArrayList<ReportActivity.ReportItem>();

    /**
     * Lists at most five software and five hardware power consumers, each in the order Result
     * provides. These are followed by a suggestion, the battery usage time, the power-saving mode
     * if known, and a charger row on one specific hardware model.
     */
    private void buildPowerUsage() {
        int tempPower = 0;
        ReportItem softPowerItem = new ReportItem();
        if (detectResult.battery.mSoftPowerUsage != null) {
            for (Result.RankingInfo rankingInfo : detectResult.battery.mSoftPowerUsage) {
                softPowerItem = new ReportItem();
                softPowerItem.title = resources.getString(R.string.software_powerusage_ranking) + (++tempPower);
                // Versions compare number by number: "3.0", "2.10" and "10.0" pass, "2.4" does
                // not, so only versions after 2.4 show the level in brackets.
                if (osVersion != null && VersionUtils.compare(osVersion, "2.4") > 0) {
                    // The entry whose name equals the daemon string resource is shown under the OS
                    // label, so the system process appears as the OS.
                    if (resources.getString(R.string.vivo_daemon).equals(rankingInfo.name)) {
                        softPowerItem.state = resources.getString(R.string.android_os) + "(" + rankingInfo.level + ")";
                        powerItems.add(softPowerItem);
                    } else {
                        softPowerItem.state = rankingInfo.name + "(" + rankingInfo.level + ")";
                        powerItems.add(softPowerItem);
                    }
                } else {
                    if (resources.getString(R.string.vivo_daemon).equals(rankingInfo.name)) {
                        softPowerItem.state = resources.getString(R.string.android_os);
                        powerItems.add(softPowerItem);
                    } else {
                        softPowerItem.state = rankingInfo.name;
                        powerItems.add(softPowerItem);
                    }
                }
                // tempPower is increased before this check, so the loop stops right after the
                // fifth row is added.
                if (tempPower >= 5) {
                    break;
                }
            }
        }

        // The hardware ranking has its own counter and the same five-row limit. Its names are
        // shown as they are, with no relabelling.
        int hardPowerRanking = 0;
        ReportItem hardPowerItem;
        if (detectResult.battery.mhardPowerUsage != null) {
            for (Result.RankingInfo rankingInfo : detectResult.battery.mhardPowerUsage) {
                hardPowerItem = new ReportItem();
                hardPowerItem.title = resources.getString(R.string.hardware_powerusage_ranking)
                        + (++hardPowerRanking);
                if (osVersion != null && VersionUtils.compare(osVersion, "2.4") > 0) {
                    hardPowerItem.state = rankingInfo.name + "(" + rankingInfo.level + ")";
                } else {
                    hardPowerItem.state = rankingInfo.name;
                }
                powerItems.add(hardPowerItem);
                if (hardPowerRanking >= 5) {
                    break;
                }
            }
        }

        // Added whether or not either ranking had any entries.
        ReportItem powerSuggestItem = new ReportItem();
        powerSuggestItem.title = resources.getString(R.string.powerusage_suggest);
        powerItems.add(powerSuggestItem);

        ReportItem batteryUsedItem = new ReportItem();
        batteryUsedItem.title = resources.getString(R.string.battery_used);
        batteryUsedItem.state = detectResult.battery.durationString;
        powerItems.add(batteryUsedItem);

        // The saving-mode row is added only when Result has a mode. When that mode equals the
        // top-speed setting string, a suggestion follows it.
        if (detectResult.battery.mPowerSavingMode != null) {
            ReportItem powerSavingModeItem = new ReportItem();
            powerSavingModeItem.title = resources.getString(R.string.cloud_inspect_powersavingmode);
            powerSavingModeItem.state = detectResult.battery.mPowerSavingMode;
            powerItems.add(powerSavingModeItem);

            if (detectResult.battery.mPowerSavingMode.equals(resources.getString(R.string.power_saving_topspeed_setting))) {
                ReportItem powerSavingSuggestItem = new ReportItem();
                powerSavingSuggestItem.title = resources.getString(R.string.cloud_inspect_powersaving_suggest);
                powerItems.add(powerSavingSuggestItem);
            }
        }
        // The charger row is added only when this hardware property matches the literal exactly.
        // Every other device skips it.
        if ("PD1619MA".equals(SystemProperties.get("ro.hardware.bbk"))) {
            ReportItem chargerItem = new ReportItem();
            chargerItem.title = resources.getString(R.string.charger_check);
            chargerItem.state = detectResult.battery.chargerStatus;
            powerItems.add(chargerItem);
        }
    }

    List<ReportActivity.ReportItem> dataItems = new ArrayList<ReportActivity.ReportItem>();

    /**
     * Data-usage ranks have no row limit, unlike the power rankings. A level of "*" shows only the
     * app name. Each rejected entry from the comma-separated g3_reject list gets a numbered row,
     * and the list ends with its suggestion.
     */
    private void buildDataUsage() {
        ReportItem datausageRankingItem = new ReportItem();
        if (detectResult.mDataUsage != null) {
            int dataUsageRanking = 0;
            for (Result.RankingInfo rankingInfo : detectResult.mDataUsage) {
                datausageRankingItem = new ReportItem();
                datausageRankingItem.title = resources.getString(R.string.data_usage)
                        + (++dataUsageRanking);
                // rankingInfo.level must be non-null here, because equals is called on it.
                if (!rankingInfo.level.equals("*")) {
                    datausageRankingItem.state = rankingInfo.name + "(" + rankingInfo.level
                            + ")";
                    dataItems.add(datausageRankingItem);
                } else {
                    datausageRankingItem.state = rankingInfo.name;
                    dataItems.add(datausageRankingItem);
                }
            }
        }

        // The data suggestion is always present, even when mDataUsage is null.
        ReportItem dataSuggestItem = new ReportItem();
        dataSuggestItem.title = resources.getString(R.string.datausage_suggest);
        dataItems.add(dataSuggestItem);

        if (!detectResult.g3_reject.equals("")) {
            String[] g3Array = splitList(detectResult.g3_reject);

            for (int i = 0; i < g3Array.length; i++) {
                ReportItem g3RejectItem = new ReportItem();
                g3RejectItem.title = resources.getString(R.string.data_reject) + (i + 1);
                g3RejectItem.state = g3Array[i];
                dataItems.add(g3RejectItem);
            }
            ReportItem g3RejectSuggest = new ReportItem();
            g3RejectSuggest.title = resources.getString(R.string.datareject_suggest);
            dataItems.add(g3RejectSuggest);
        }
    }

    List<ReportActivity.ReportItem> storageItems = new ArrayList<ReportActivity.ReportItem>();

    /**
     * SD card rows are built only when the device supports a card. The eMMC wear row, its
     * suggestion and the closing remark are always added, so the remark is the last row of the
     * last group.
     */
    private void buildStorageInfo() {
        // storageError starts true and is cleared only in branches where the card reports a
        // positive total. The broken-card suggestion therefore appears only for the missing or
        // unmountable case.
        boolean storageError = true;
        boolean isSpaceSmall = false;
        ReportItem sdCardItem = new ReportItem();
        if (hasExternalSd) {
            sdCardItem = new ReportItem();
            sdCardItem.title = resources.getString(R.string.sd_card);

            // A total of 0 or less means no usable card. The secondary storage state "unmountable"
            // marks it as broken, and any other state means no card is present.
            if (Float.parseFloat(detectResult.storageInfo.exterSdTotalSpace) <= 0) {
                if ("unmountable".equals(SecondaryStorage.getSecondaryStorageState())) {
                    sdCardItem.state = resources.getString(R.string.broken_card);
                } else {
                    sdCardItem.state = resources.getString(R.string.no_card);
                }
            } else {
                // Free space is in MB and total in GB, matching how the normal branch prints them,
                // so the extra /1024 converts the ratio to GB over GB. For example, 1024 MB free
                // of 32 GB gives 32 / 1024 = 0.031, which is below 0.05, so the card is marked
                // small with a normal state.
                if (((Float.valueOf(detectResult.storageInfo.exterSdFreeSpace) / Float
                        .valueOf(detectResult.storageInfo.exterSdTotalSpace)) / 1024 < 0.05)) {
                    sdCardItem.state = getResources().getString(R.string.sd_card_free_small)
                            + ","
                            + normalString;
                    isSpaceSmall = true;
                    storageError = false;
                } else if ("YES".equals(detectResult.storageInfo.exterSpeedLow)) {
                    sdCardItem.state = resources.getString(R.string.sd_card_speed_low)
                            + ","
                            + abnormalString;
                    storageError = false;
                } else {
                    sdCardItem.state = String.format("%.2f", Float.parseFloat(detectResult.storageInfo.exterSdFreeSpace) / 1024)
                            + " / "
                            + detectResult.storageInfo.exterSdTotalSpace
                            + " GB,"
                            + normalString;
                    storageError = false;
                }
            }
            storageItems.add(sdCardItem);

            // The three suggestions are independent. A small, slow card gets both the small-space
            // and slow-speed suggestions.
            if (isSpaceSmall) {
                ReportItem freeSpaceSmallSugguest = new ReportItem();
                freeSpaceSmallSugguest.title = resources
                        .getString(R.string.sd_card_free_small_suggest);
                storageItems.add(freeSpaceSmallSugguest);
            }

            if ("YES".equals(detectResult.storageInfo.exterSpeedLow)) {
                ReportItem speedLowSugguest = new ReportItem();
                speedLowSugguest.title = resources
                        .getString(R.string.sd_card_speed_low_suggest);
                storageItems.add(speedLowSugguest);
            }

            if (storageError) {
                ReportItem storageErrorSugguest = new ReportItem();
                storageErrorSugguest.title = resources
                        .getString(R.string.sd_card_broken_suggest);
                storageItems.add(storageErrorSugguest);
            }
        }

        ReportItem emmcWareItem = new ReportItem();
        emmcWareItem.title = resources.getString(R.string.cloud_inspect_check_emmc);
        // getEmmcWearLevel runs again for the second test, so the sysfs files are read twice. 0
        // maps to the relative-uncertain text, -1 to the uncertain text and 1 to the certain text.
        if (getEmmcWearLevel() == 0) {
            emmcWareItem.state = resources.getString(R.string.cloud_inspect_emmc_relative_uncertain);
        } else if (-1 == getEmmcWearLevel()) {
            emmcWareItem.state = resources.getString(R.string.cloud_inspect_emmc_uncertain);
        } else {
            emmcWareItem.state = resources.getString(R.string.cloud_inspect_emmc_certain);
        }
        storageItems.add(emmcWareItem);

        ReportItem emmcItem = new ReportItem();
        emmcItem.title = resources.getString(R.string.cloud_inspect_emmc_suggest);
        storageItems.add(emmcItem);

        // This remark row is shown on screen. writeReportXml leaves out only titles that start
        // with the cloud_inspect_remark string.
        ReportItem remarkItem = new ReportItem();
        remarkItem.title = resources.getString(R.string.cloud_inspect_report_remark);
        storageItems.add(remarkItem);
    }

    List<ReportActivity.ReportItem> networkItems = new ArrayList<ReportActivity.ReportItem>();

    /**
     * Builds one row per entry in net_check_state. The first length minus one rows take an int
     * status from preferences and use it to pick the state text from the same array. The last row
     * takes a stored string as its state. For example, with five states, "ip" through
     * "apk_connect_check" are read as ints and "apk_download_check" as a string.
     */
    private void buildNetworkCheck() {
        ReportItem netCheck = new ReportItem();
        netCheckStates = context.getResources().getStringArray(
                R.array.net_check_state);

        for (int i = 0; i < netCheckStates.length; i++) {
            Log.i(logTag, netCheckStates[i]);
        }

        // net_check_des gives the row titles by index, so it must have at least as many entries as
        // net_check_state.
        netCheckDescs = getResources().getStringArray(R.array.net_check_des);

        try {
            SharedPreferences shardPrefs = detectContext.getSharedPreferences("cpuramstab", 0);
            int index = 0;
            // index is declared outside the loop so that, after the loop ends, it points at the
            // last description and key for the string row.
            for (index = 0; index < netCheckStates.length - 1; index++) {
                netCheckState = shardPrefs.getInt(checkKeys[index], 0);
                netCheck = new ReportItem();
                netCheck.title = netCheckDescs[index];
                // A stored int that is negative or not below netCheckStates.length throws here.
                // Rows added before that point stay, and the string row is not added.
                netCheck.state = netCheckStates[netCheckState];
                networkItems.add(netCheck);
            }
            String value = null;
            // A missing key gives a null state. The adapter shows this as empty, and
            // writeReportXml writes empty text.
            value = shardPrefs.getString(checkKeys[index], null);
            netCheck = new ReportItem();
            netCheck.title = netCheckDescs[index];
            netCheck.state = value;
            networkItems.add(netCheck);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Taken from the DoctorReport singleton in the constructor. All build methods except
     * buildDeviceInfo's CPU lines read it through this field, so the report reflects the Result
     * held at construction time.
     */
    Result detectResult;

    /**
     * Parallel lists: groups.get(i) is the header for groupChildren.get(i). Every builder adds to
     * both in the same step, and the adapter and the XML writer both depend on that matching.
     */
    private List<GroupInfo> groups;
    private List<List<ReportItem>> groupChildren;

    /**
     * Clears the action bar's own title and writes the heading into the custom TextView. The
     * home-as-up arrow it enables is handled in onOptionsItemSelected.
     */
    public void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.my_report_toolbar);
        setSupportActionBar(toolbar);
        android.support.v7.app.ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setTitle("");
            bar.setDisplayHomeAsUpEnabled(true);
            bar.setHomeButtonEnabled(true);
        }

        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setText("当前检测报告");
    }

    /**
     * Appends the remaining groups in display order: system stability, network, heat, power, data
     * (API 19 and up only), then device check. It must run after buildDeviceInfo so the device
     * group stays first.
     */
    public void buildReportData() {
        buildSystemStability();
        groupChildren.add(systemItems);
        GroupInfo systemGroupInfo = new GroupInfo();
        systemGroupInfo.title = resources.getString(R.string.system_stab);
        groups.add(systemGroupInfo);

        buildNetworkCheck();
        groupChildren.add(networkItems);
        GroupInfo networkGroupInfo = new GroupInfo();
        networkGroupInfo.title = resources.getString(R.string.network_check);
        groups.add(networkGroupInfo);

        buildTemperature();
        groupChildren.add(temperatureItems);
        GroupInfo temperatureGroupInfo = new GroupInfo();
        temperatureGroupInfo.title = resources.getString(R.string.mobile_heat);
        groups.add(temperatureGroupInfo);

        buildPowerUsage();
        groupChildren.add(powerItems);
        GroupInfo powerGroupInfo = new GroupInfo();
        powerGroupInfo.title = resources.getString(R.string.power_usage);
        groups.add(powerGroupInfo);

        if (sdkVersion >= 19) {
            buildDataUsage();
            groupChildren.add(dataItems);
            GroupInfo dataGroupInfo = new GroupInfo();
            // The no-SIM title is used only when neither slot 0 nor slot 1 reports a SIM.
            if (!TelManager.getInstance().isSimInserted(this, 0) && !TelManager.getInstance().isSimInserted(this, 1)) {
                dataGroupInfo.title = resources.getString(R.string.no_simcard_data_control);
            } else {
                dataGroupInfo.title = resources.getString(R.string.data_control);
            }
            groups.add(dataGroupInfo);
        }

        buildStorageInfo();
        groupChildren.add(storageItems);
        GroupInfo storageGroupInfo = new GroupInfo();
        storageGroupInfo.title = resources.getString(R.string.cloud_inspect_device_check);
        groups.add(storageGroupInfo);
    }

    /**
     * Runs before onCreate, so only objects that need no Context are set up here. detectResult is
     * captured once, and later changes in DoctorReport are not picked up by this activity.
     */
    public ReportActivity() {
        detectResult = DoctorReport.getInstance().getResult();
        groups = new ArrayList<GroupInfo>();
        groupChildren = new ArrayList<List<ReportItem>>();

        // The no-argument Handler uses the Looper of the constructing thread. The message sent to
        // it must carry what equal to refreshMessage.
        uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case refreshMessage:
                        reportAdapter.notifyDataSetChanged();
                        break;
                }
            }
        };

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context, resources and the three status strings are set before any builder runs, because
        // every builder reads them.
        context = this;
        resources = context.getResources();
        hasExternalSd = SystemUtils2.isSdCardSupported(context);
        normalString = getResources().getString(R.string.normal);
        abnormalString = getResources().getString(R.string.abnormal);
        unknownString = getResources().getString(R.string.unknown);

        // The layout must be set before initToolbar and the findViewById calls below, or those
        // lookups return null.
        setContentView(R.layout.report_activity);

        initToolbar();

        StatusBarUtils.applyStatusBarStyle(this);
        expandableListView = (ExpandableListView) findViewById(R.id.health_expandable_view);
        // The adapter is attached while the lists are still empty. This works because it reads
        // groups and groupChildren on each call rather than copying them.
        reportAdapter = new ReportAdapter(context);
        expandableListView.setAdapter(reportAdapter);

        // Runs on the UI thread, including the sysfs reads inside buildStorageInfo.
        buildDeviceInfo();
        buildReportData();

        // Every group is expanded once the data is built, so the whole report is visible without
        // tapping.
        int count = reportAdapter.getGroupCount();
        for (int i = 0; i < count; i++) {
            expandableListView.expandGroup(i);
        }
    }

    /**
     * Header data for one group. icon goes straight into the group view's ImageView.
     */
    private class GroupInfo {
        String title;
        Drawable icon;
    }

    /**
     * One report row. A row with only a title acts as a suggestion line. The six-space state
     * default keeps the state column blank on screen and is written as text in the XML.
     */
    private class ReportItem {
        String title;
        String content;
        String state = "      ";
    }

    /**
     * Caches a child row's three TextViews in the view's tag, so recycled rows skip findViewById.
     */
    private class ChildViewHolder {
        TextView titleView;
        TextView contentView;
        TextView stateView;
    }

    /**
     * Caches a group header's title, count and icon views in the same way for recycled headers.
     */
    private class GroupViewHolder {
        TextView titleView;
        TextView countView;
        ImageView iconView;
    }

    /**
     * Expandable list adapter that reads the activity's parallel lists directly. Positions are
     * used as ids and nothing is selectable, so the list is display only.
     */
    private class ReportAdapter extends BaseExpandableListAdapter {
        private LayoutInflater inflater;
        private Context context;

        public ReportAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(this.context);
        }

        @Override
        public Object getChild(int groupPos, int childPos) {
            return groupChildren.get(groupPos).get(childPos);
        }

        @Override
        public long getChildId(int groupPos, int childPos) {
            return childPos;
        }

        /**
         * Reuses convertView when the list passes one back, and inflates report_item only for new
         * rows. The holder in the tag is then filled from the row at this position.
         */
        @Override
        public View getChildView(int groupPos, final int childPos, boolean isLastChild,
                                 View convertView, ViewGroup parent) {
            ChildViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.report_item, null);
                viewHolder = new ChildViewHolder();

                viewHolder.titleView = (TextView) convertView
                        .findViewById(R.id.healty_list_title);
                viewHolder.contentView = (TextView) convertView
                        .findViewById(R.id.healty_list_content);
                viewHolder.stateView = (TextView) convertView
                        .findViewById(R.id.healty_list_state);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ChildViewHolder) convertView.getTag();
            }
            viewHolder.titleView.setText(groupChildren.get(groupPos).get(childPos).title);
            viewHolder.contentView
                    .setText(groupChildren.get(groupPos).get(childPos).content);
            viewHolder.stateView.setText(groupChildren.get(groupPos).get(childPos).state);
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPos) {
            return groupChildren.get(groupPos).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groups.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return groups.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            GroupViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.report_group, null);
                viewHolder = new GroupViewHolder();
                viewHolder.titleView = (TextView) convertView
                        .findViewById(R.id.health_report_group_title);
                viewHolder.countView = (TextView) convertView
                        .findViewById(R.id.health_report_group_count);
                viewHolder.iconView = (ImageView) convertView
                        .findViewById(R.id.health_report_group_icon);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (GroupViewHolder) convertView.getTag();
            }

            // The header reads like the title followed by "(N" and the item text and ")", where N
            // is the size of the matching child list, suggestion rows included.
            viewHolder.titleView.setText(groups.get(groupPosition).title);
            viewHolder.countView.setText("("
                    + String.valueOf(groupChildren.get(groupPosition).size())
                    + resources.getString(R.string.item) + ")");
            viewHolder.iconView.setImageDrawable(groups.get(groupPosition).icon);
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        /**
         * Returning false keeps child rows from responding to taps.
         */
        @Override
        public boolean isChildSelectable(int groupPos, int childPos) {
            return false;
        }
    }

    /**
     * Back starts the XML write and then falls through to the default handling, which closes the
     * activity. The toolbar's up arrow calls finish directly, so it does not start the write.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                // A second Back press reaches start on a thread that has already been started. The
                // resulting IllegalThreadStateException is printed and ignored.
                reportThread.start();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * The toolbar's home-as-up button closes the activity, and every other item is passed to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The application context is passed so the reporter singleton keeps no reference to this
     * activity. Pause and resume are reported in step with the activity lifecycle.
     */
    @Override
    protected void onPause() {
        super.onPause();
        AppLifecycleReporter.getInstance(getApplicationContext()).onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppLifecycleReporter.getInstance(getApplicationContext()).onResume();
    }
}

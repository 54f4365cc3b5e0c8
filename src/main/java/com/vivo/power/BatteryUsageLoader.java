/*
 * Builds a battery drain breakdown from the system battery statistics service. getUsageList
 * fetches and parses the parceled statistics. computeUidUsages turns each uid's CPU, wakelock,
 * network, Wi-Fi and sensor activity into an app entry, and collectUsages adds hardware rows for
 * phone, screen, Wi-Fi, Bluetooth, idle and cell radio. Every power figure is a PowerProfile
 * average multiplied by a measured time or traffic count. computeUidUsages must run before
 * collectUsages, because the Wi-Fi row subtracts per-uid Wi-Fi time and absorbs uid 1010 entries,
 * and the Bluetooth row absorbs uid 1002 entries. filterTopUsages then turns power into
 * percentages of totalPower and returns at most 17 entries sorted by percent.
 */
package com.vivo.power;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.os.BatteryStats;
import android.os.Build;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.util.Log;
import android.util.SparseArray;

import com.android.internal.app.IBatteryStats;
import com.android.internal.os.BatteryStatsImpl;
import com.android.internal.os.PowerProfile;
import com.vivo.doctors.R;
import com.vivo.doctors.util.SystemUtils2;
import com.vivo.power.model.DrainType;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BatteryUsageLoader extends UsageLoaderBase {
    /**
     * Largest single entry power seen so far. getUsageList resets it to 0, and addUsage and the OS
     * partial wakelock step raise it.
     */
    private double maxPower = 1.0;
    /**
     * Denominator for every percentage in filterTopUsages. It sums the hardware rows added through
     * addUsage plus the OS partial wakelock power added to the uid 0 entry.
     */
    private double totalPower;
    /**
     * Summed percentage of entries named dex2oat or patchoat, gathered in filterTopUsages and
     * added to the uid 1000 entry. Only getUsageList resets it.
     */
    private double dexOptPercent;
    private Context context;
    private double mNetworkPower;
    /**
     * Added on top of the computed Wi-Fi row power, as bluetoothPower is for the Bluetooth row;
     * getUsageList resets both to 0.
     */
    private double wifiPower;
    private double bluetoothPower;
    String boardPlatform;
    String vivoOsVersion;

    private double prevScale = 1.0;
    BatteryStatsImpl batteryStats;
    private Drawable defaultIcon;
    private PowerProfile powerProfile;
    /**
     * Statistics type passed to every BatteryStats query in the hardware and uid calculations; it
     * holds 0 here.
     */
    private int statsType = 0;
    /**
     * Rounded total percent followed by the percent string resource, set at the end of
     * filterTopUsages.
     */
    public String percentText;
    private long lastCpuTime;
    /**
     * Sum of per-uid Wi-Fi running time in ms from computeUidUsages. addWifiUsage subtracts it
     * from the global running time, so the Wi-Fi row keeps only time no uid was charged for.
     */
    private long lastWifiRunningTime;
    /**
     * Handed to every UsageEntry as a shared monitor. filterTopUsages notifies it once the result
     * list is built.
     */
    private ArrayList<UsageEntry> usageLock = new ArrayList<UsageEntry>();
    private Thread notifyThread;

    private Class batteryStatsClass = null;
    private final String batteryStatsClassName = "com.android.internal.app.IBatteryStats";

    private Class batteryStatsImplClass = null;
    private final String batteryStatsImplClassName = "com.android.internal.os.BatteryStatsImpl";

    long startTime = 0;
    long endTime = 0;

    /**
     * Binder from the latest connection, cleared again on disconnect.
     */
    private static IBinder sBinder = null;

    private ServiceConnection pemConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            Log.v("PowerUsageSummary", "client onServiceConnected\tname = " + name.toString());
            sBinder = binder;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.v("PowerUsageSummary", "client onServiceDisconnected name = " + name.toString());
            sBinder = null;
            // Rebinding at once on disconnect asks the system to start the service again.
            bindPemService();
        }
    };


    /**
     * Reads system properties once. androidVersion selects the 4.4 branches in computeUidUsages,
     * and sdkVersion selects the statistics service name.
     */
    public BatteryUsageLoader(Context context) {
        androidVersion = SystemProperties.get("ro.build.version.release");
        boardPlatform = SystemProperties.get("ro.board.platform");
        vivoOsVersion = SystemProperties.get("ro.vivo.os.version");
        sdkVersion = Build.VERSION.SDK_INT;
        this.context = context;
    }

    /**
     * Records one hardware row: raises maxPower if needed, adds powerToAdd to totalPower, wraps
     * the value in a one-element array with no uid, stores the usage time and appends the entry to
     * usageList. The entry is returned so callers can merge counters or set extra fields on it.
     */
    private UsageEntry addUsage(String name, DrainType type, long usage, double powerToAdd) {
        if (powerToAdd > maxPower) maxPower = powerToAdd;
        totalPower += powerToAdd;
        UsageEntry entry = new UsageEntry(context, usageLock, name, type, 0, null,
                new double[]{powerToAdd}, defaultIcon);
        entry.usageTime = usage;
        usageList.add(entry);
        return entry;
    }

    private void addPhoneUsage(long uSecNow) {
        // Phone-on time comes in microseconds and becomes ms. Ms times the radio active average
        // over 1000 gives the power, so 120000 ms at 200 gives 24000.
        long phoneOnTimeMs = batteryStats.getPhoneOnTime(uSecNow, statsType) / 1000;
        double phoneOnPower = powerProfile.getAveragePower(PowerProfile.POWER_RADIO_ACTIVE) *
                phoneOnTimeMs / 1000;
        addUsage(context.getString(R.string.power_phone), DrainType.PHONE, phoneOnTimeMs,
                phoneOnPower);
    }

    /**
     * Adds every time, byte and packet counter of each entry in differentUsage onto uidUsage, so a
     * hardware row also carries the activity of the uids folded into it. Power values are not
     * merged and debugTag is not read. An empty list leaves uidUsage unchanged.
     */
    private void mergeUsage(UsageEntry uidUsage, List<UsageEntry> differentUsage, String debugTag) {
        for (int t = 0; t < differentUsage.size(); t++) {
            UsageEntry diffUsage = differentUsage.get(t);
            uidUsage.cpuTime += diffUsage.cpuTime;
            uidUsage.gpsTime += diffUsage.gpsTime;
            uidUsage.wifiRunningTime += diffUsage.wifiRunningTime;
            uidUsage.cpuFgTime += diffUsage.cpuFgTime;
            uidUsage.wakeLockTime += diffUsage.wakeLockTime;
            uidUsage.mobileRxBytes += diffUsage.mobileRxBytes;
            uidUsage.mobileTxBytes += diffUsage.mobileTxBytes;
            uidUsage.wifiRxBytes += diffUsage.wifiRxBytes;
            uidUsage.wifiTxBytes += diffUsage.wifiTxBytes;
            uidUsage.mobileActiveTime += diffUsage.mobileActiveTime;
            uidUsage.mobileActiveCount += diffUsage.mobileActiveCount;
            uidUsage.mobileRxPackets += diffUsage.mobileRxPackets;
            uidUsage.mobileTxPackets += diffUsage.mobileTxPackets;
            uidUsage.wifiRxPackets += diffUsage.wifiRxPackets;
            uidUsage.wifiTxPackets += diffUsage.wifiTxPackets;
            uidUsage.tcpBytesReceived += diffUsage.tcpBytesReceived;
            uidUsage.tcpBytesSent += diffUsage.tcpBytesSent;
        }

    }

    /**
     * Returns true when the connectivity service reports mobile networks as unsupported.
     * collectUsages then skips the cell row.
     */
    public static boolean hasNoMobileNetwork(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService("connectivity");
        boolean bool;
        if (!connectivityManager.isNetworkSupported(ConnectivityManager.TYPE_MOBILE)) {
            bool = true;
        } else {
            bool = false;
        }
        return bool;
    }

    private void addScreenUsage(long uSecNow) {
        double power = 0;
        // Screen power is screen-on ms times the screen-on average, plus each brightness bin's ms
        // times that bin's share of full-screen power, divided by 1000 at the end.
        long screenOnTimeMs = batteryStats.getScreenOnTime(uSecNow, statsType) / 1000;
        power += screenOnTimeMs * powerProfile.getAveragePower(PowerProfile.POWER_SCREEN_ON);
        final double screenFullPower =
                powerProfile.getAveragePower(PowerProfile.POWER_SCREEN_FULL);
        for (int i = 0; i < 5; i++) {
            // Each of the five bins takes the midpoint of its fifth of full power. With a full
            // figure of 200, bin 0 uses 20, bin 2 uses 100 and bin 4 uses 180.
            double screenBinPower = screenFullPower * (i + 0.5f) / 5;
            long brightnessTime = batteryStats.getScreenBrightnessTime(i, uSecNow, statsType) / 1000;
            power += screenBinPower * brightnessTime;
        }
        power /= 1000; // To seconds
        addUsage(context.getString(R.string.power_screen), DrainType.SCREEN,
                screenOnTimeMs, power);
    }

    private void addCellUsage(long uSecNow) {
        long signalTimeMs = 0;
        double power = 0;
        for (int i = 0; i < 5; i++) {
            long strengthTimeMs = batteryStats.getPhoneSignalStrengthTime(i, uSecNow, statsType) / 1000;
            // Dividing ms by 1000 in long arithmetic keeps whole seconds, so 2500 ms counts as 2
            // before the radio-on average for that signal level is applied.
            double p = (strengthTimeMs / 1000)
                    * powerProfile.getAveragePower(PowerProfile.POWER_RADIO_ON, i);
            power += p;
            signalTimeMs += strengthTimeMs;
        }
        // Time spent scanning for signal is priced the same way, at the scanning average, and its
        // time is not counted in signalTimeMs.
        long scanningTimeMs = batteryStats.getPhoneSignalScanningTime(uSecNow, statsType) / 1000;
        double p = (scanningTimeMs / 1000)
                * powerProfile.getAveragePower(PowerProfile.POWER_RADIO_SCANNING);
        power += p;
        UsageEntry entry = addUsage(context.getString(R.string.power_cell), DrainType.CELL,
                signalTimeMs, power);
        // The guard avoids dividing by zero. Time at strength level 0 over total signal time gives
        // the no-coverage share: 600000 of 6000000 ms is 10 percent.
        if (signalTimeMs != 0) {
            long strengthPointTimeMs = batteryStats.getPhoneSignalStrengthTime(0, uSecNow, statsType) / 1000;
            entry.noCoveragePercent = (strengthPointTimeMs * 100.0 / signalTimeMs);
        }
    }

    //kk mobile network
    private double getRadioPowerPerByte() {
        // Per-byte radio cost on 4.4: the active radio average over 3600, divided by throughput in
        // bytes per second. Throughput comes from activity counts 0 and 1 over radio data uptime,
        // or from 200000 bps when either is zero. At 200000 bps (25000 bytes per second) and an
        // average of 180, the result is 0.05 / 25000 = 0.000002.
        final double mAveragePowerRadioActiveInMilliAmp =
                powerProfile.getAveragePower(PowerProfile.POWER_RADIO_ACTIVE);
        final double averagePower = mAveragePowerRadioActiveInMilliAmp / 3600.0;
        long mobileData = batteryStats.getNetworkActivityCount(0, statsType)
                + batteryStats.getNetworkActivityCount(1, statsType);
        long radioDataUptimeMs = batteryStats.getRadioDataUptime() / 1000;
        double mobileBps = radioDataUptimeMs != 0 && mobileData != 0
                ? mobileData * 8 * 1000.0 / radioDataUptimeMs
                : 200000;
        return averagePower / ((mobileBps / 8));
    }

    private void addWifiUsage(long uSecNow) {
        long onTimeMs = batteryStats.getWifiOnTime(uSecNow, statsType) / 1000;
        // Global Wi-Fi running time in ms, minus the per-uid time already charged in
        // computeUidUsages.
        long wifiRunningTimeMs = batteryStats.getGlobalWifiRunningTime(uSecNow, statsType) / 1000
                - this.lastWifiRunningTime;
        // The uid times can add up to more than the global time, so the result is clamped at zero
        // rather than giving negative power.
        if (wifiRunningTimeMs < 0) {
            wifiRunningTimeMs = 0;
        }
        long IdleTime = 0;
        double power = (IdleTime * onTimeMs)
                * powerProfile.getAveragePower(PowerProfile.POWER_WIFI_ON)
                + (wifiRunningTimeMs * powerProfile.getAveragePower(PowerProfile.POWER_WIFI_ON));
        power /= 1000; // To seconds
        UsageEntry wifiEntry = addUsage(context.getString(R.string.power_wifi), DrainType.WIFI,
                wifiRunningTimeMs, wifiPower + power);
        // Folds uid 1010 activity counters into the Wi-Fi row.
        mergeUsage(wifiEntry, uid1010Usages, "WIFI");
    }

    // Mixed per byte power of mobile and wifi traffic, from the tcp byte counters
    private double getNetworkPowerPerByte() {
        // Blended per-byte network cost for releases other than 4.4. Mobile and total TCP byte
        // counters are read by reflection, and Wi-Fi bytes are total minus mobile. If reflection
        // fails before any counter is set, both byte counts stay 0 and the method returns 0.
        double mAveragePowerWifiActiveInMilliAmp =
                powerProfile.getAveragePower(PowerProfile.POWER_WIFI_ACTIVE);
        double mAveragePowerRadioActiveInMilliAmp =
                powerProfile.getAveragePower(PowerProfile.POWER_RADIO_ACTIVE);
        final double averageWifiPowerPerByteInMicroAmp = mAveragePowerWifiActiveInMilliAmp /
                3600 / 125000;
        final double averageRadioPowerPerByteInMicroAmp = mAveragePowerRadioActiveInMilliAmp /
                3600.0;

        long tcpWifiBytes = 0;
        long tcpMobileBytes = 0;
        long tcpTotalBytes = 0;

        try {
            Method m_tcpMobileBytesReceived = batteryStats.getClass().getDeclaredMethod("getMobileTcpBytesReceived", int.class);
            Method m_tcpMobileBytesSent = batteryStats.getClass().getDeclaredMethod("getMobileTcpBytesSent", int.class);
            tcpMobileBytes = ((Long) m_tcpMobileBytesReceived.invoke(batteryStats, statsType)).longValue()
                    + ((Long) m_tcpMobileBytesSent.invoke(batteryStats, statsType)).longValue();

            Method m_tcpTotalBytesReceived = batteryStats.getClass().getDeclaredMethod("getTotalTcpBytesReceived", int.class);
            Method m_tcpTotalBytesSent = batteryStats.getClass().getDeclaredMethod("getTotalTcpBytesSent", int.class);
            tcpTotalBytes = ((Long) m_tcpTotalBytesReceived.invoke(batteryStats, statsType)).longValue()
                    + ((Long) m_tcpTotalBytesSent.invoke(batteryStats, statsType)).longValue();

            tcpWifiBytes = tcpTotalBytes - tcpMobileBytes;
        } catch (NoSuchMethodException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            e.printStackTrace();
            Log.e("PowerUsageSummary", "getVivoPermissionList reflect error");
        }

        long radioDataUptimeMs;
        radioDataUptimeMs = batteryStats.getRadioDataUptime() / 1000;

        // Converts bytes per ms to bits per second: 50000 bytes over 2000 ms gives 200000 bps.
        // With no radio uptime or no mobile bytes, 200000 is assumed.
        final double mobileBps = radioDataUptimeMs != 0 && tcpMobileBytes != 0
                ? tcpMobileBytes * 8 * 1000.0 / radioDataUptimeMs
                : 200000;
        // mobileBps / 8 converts back to bytes per second, so 200000 bps gives 25000.
        final double mobilePowerPerByte =
                averageRadioPowerPerByteInMicroAmp / ((mobileBps / 8));

        // Weight the mobile and wifi per byte power by their traffic
        long wifiTotalBytes = tcpWifiBytes;
        // With 1000 mobile bytes at cost m and 3000 Wi-Fi bytes at cost w, the result is (1000m +
        // 3000w) / 4000. With no bytes at all it stays 0, which avoids dividing by zero.
        double networkPowerPerByte = 0;
        if (wifiTotalBytes + tcpMobileBytes != 0) {
            networkPowerPerByte = (mobilePowerPerByte * tcpMobileBytes
                    + averageWifiPowerPerByteInMicroAmp * wifiTotalBytes) /
                    (wifiTotalBytes + tcpMobileBytes);
        }
        return networkPowerPerByte;
    }

    private void addBluetoothUsage(long uSecNow) {
        // Bluetooth power is on-time ms times the on average over 1000, plus the ping count times
        // the AT command average over 1000, plus the bluetoothPower field.
        long btOnTimeMs = batteryStats.getBluetoothOnTime(uSecNow, statsType) / 1000;
        double btPower = btOnTimeMs
                * powerProfile.getAveragePower(PowerProfile.POWER_BLUETOOTH_ON) / 1000;
        int btPingCount = batteryStats.getBluetoothPingCount();
        btPower += (btPingCount * powerProfile
                .getAveragePower(PowerProfile.POWER_BLUETOOTH_AT_CMD)) / 1000;
        UsageEntry btEntry = addUsage(context.getString(R.string.power_bluetooth),
                DrainType.BLUETOOTH, btOnTimeMs, bluetoothPower + btPower);
        // Folds uid 1002 activity counters into the Bluetooth row.
        mergeUsage(btEntry, bluetoothUsages, "Bluetooth");
    }

    /**
     * Wi-Fi active average divided by 3600 and then by 125000. Only the 4.4 path reads it, to
     * price per-uid Wi-Fi packet counts.
     */
    private double getWifiPowerPerByte() {
        double mAveragePowerWifiActiveInMilliAmp =
                powerProfile.getAveragePower(PowerProfile.POWER_WIFI_ACTIVE);
        final double averageWifiPowerPerByteInMicroAmp = mAveragePowerWifiActiveInMilliAmp /
                3600 / 125000;
        return averageWifiPowerPerByteInMicroAmp;
    }

    private void addIdleUsage(long uSecNow) {
        // Idle time is the period passed in minus screen-on time, both in microseconds, converted
        // to ms and priced at the CPU idle average.
        final long idleTimeMs = (uSecNow - batteryStats.getScreenOnTime(uSecNow, statsType)) / 1000;
        double idlePower = (idleTimeMs * powerProfile.getAveragePower(PowerProfile.POWER_CPU_IDLE))
                / 1000;
        UsageEntry idleEntry = addUsage(context.getString(R.string.power_idle), DrainType.IDLE,
                idleTimeMs, idlePower);
    }

    /**
     * Hardware rows from collectUsages. getUsageList returns these for any nonzero mode.
     */
    private final List<UsageEntry> usageList = new ArrayList<UsageEntry>();

    private void collectUsages() {
        int which = statsType;
        // Battery realtime in microseconds for statsType becomes the reference time for every
        // hardware row, so all rows measure the same period.
        final long uSecNow = SystemClock.elapsedRealtime() * 1000;
        final long timeSinceUnplugged = batteryStats.computeBatteryRealtime(uSecNow, which);

        addPhoneUsage(timeSinceUnplugged);
        addScreenUsage(timeSinceUnplugged);
        addWifiUsage(timeSinceUnplugged);
        addBluetoothUsage(timeSinceUnplugged);
        addIdleUsage(timeSinceUnplugged);

        Boolean mNoMobNetwork = hasNoMobileNetwork(context);
        // The cell row is added only when the device supports mobile networks.
        if (!mNoMobNetwork)
            addCellUsage(timeSinceUnplugged);

    }

    private final int defaultStatsType = 1;
    private final int defaultStatsMode = 0;
    IBatteryStats batteryStatsService;

    /**
     * Sum of rounded entry percentages from filterTopUsages, capped at 100.
     */
    private int totalPercent;

    private void bindPemService() {
        // Binds through the application context with BIND_AUTO_CREATE, so the binding does not
        // depend on a shorter-lived context. The result and any exception are only logged.
        try {
            Intent intent = new Intent("com.vivo.pem.PemService");
            intent.setPackage("com.vivo.pem");
            boolean bindService = context.getApplicationContext().bindService(intent, pemConnection,
                    Context.BIND_AUTO_CREATE);
            Log.v("PowerUsageSummary", "connectPemService result = " + bindService);
        } catch (Exception e) {
            Log.v("PowerUsageSummary", "bindService:", e);
        }
    }

    @Override
    public String getTitle() {
        // The service is looked up as batterystats from SDK 19 on and as batteryinfo before that.
        // loadStatistics needs batteryStatsService set, so the lookup must come first.
        if (sdkVersion >= 19) {
            batteryStatsService = IBatteryStats.Stub.asInterface(
                    ServiceManager.getService("batterystats"));
        } else {
            batteryStatsService = IBatteryStats.Stub.asInterface(
                    ServiceManager.getService("batteryinfo"));
        }

        loadStatistics();
        final long uSecNow = SystemClock.elapsedRealtime() * 1000;
        long mStatsPeriod = batteryStats.computeBatteryRealtime(uSecNow, 0);
        // Battery realtime for type 0 is in microseconds; dividing by 1000 passes ms to the
        // formatter.
        return SystemUtils2.formatDuration(context, mStatsPeriod / 1000);
    }

    @Override
    public List<UsageEntry> getUsageList(int isAppMode) {
        // True only below SDK 19, the same split as in getTitle.
        if (sdkVersion <= 19 && sdkVersion != 19) {
            batteryStatsService = IBatteryStats.Stub.asInterface(
                    ServiceManager.getService("batteryinfo"));
        } else {
            batteryStatsService = IBatteryStats.Stub.asInterface(
                    ServiceManager.getService("batterystats"));
        }

        // A fresh PowerProfile is built on each call, and every power estimate below reads its
        // averages.
        powerProfile = new PowerProfile(context);
        batteryStatsClass = com.vivo.tel.common.ReflectUtils.findClass(batteryStatsClassName);
        batteryStatsImplClass = com.vivo.tel.common.ReflectUtils.findClass(
                batteryStatsImplClassName);

        // Statistics are parsed only when no snapshot exists yet. Later calls reuse the one from
        // the first load or from getTitle.
        if (batteryStats == null) {
            loadStatistics();
        }
        // Every accumulator is reset before recomputing, because computeUidUsages, collectUsages
        // and filterTopUsages all add onto these fields and lists. Without the reset, a second
        // call would double the totals.
        maxPower = prevScale = mNetworkPower = totalPower = 0;
        wifiPower = bluetoothPower = 0;
        lastCpuTime = lastWifiRunningTime = 0;
        dexOptPercent = 0;
        new ArrayList<UsageEntry>();

        appUsages.clear();
        usageList.clear();
        totalPercent = 0;
        rootPower = 0;
        uid1010Usages.clear();
        bluetoothUsages.clear();
        unusedUsages.clear();

        // computeUidUsages runs first: it fills uid1010Usages, bluetoothUsages and
        // lastWifiRunningTime, which the Wi-Fi and Bluetooth rows in collectUsages read.
        computeUidUsages();
        collectUsages();
        // Mode 0 sorts the app entries and any other mode sorts the hardware rows, both by
        // UsageEntry's own ordering. If the sort throws IllegalArgumentException, the error is
        // logged and filtering goes on with the list as it stands.
        try {
            System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
            if (isAppMode != 0) {
                Collections.sort(usageList);
            } else {
                Collections.sort(appUsages);
            }
        } catch (java.lang.IllegalArgumentException e) {
            Log.e("PowerUsageSummary",
                    "Comparison method violates its general contract!, Collections.sort(mUsageList);");
        }

        Log.d("PowerUsageSummary", "onResume()-->refreshStats()-->Collections.sort(mUsageList)--end");
        // rootPercent is cleared so that filterTopUsages starts from 0 unless it finds a uid 0
        // entry.
        rootPercent = 0.0d;
        return (isAppMode == 0 ? filterTopUsages(appUsages) : filterTopUsages(usageList));
    }

    private double rootPercent, rootPower;

    /**
     * Makes three passes over inList. The first takes the first uid 0 entry's share of totalPower
     * as rootPercent. The second sums the shares of entries named dex2oat and patchoat into
     * dexOptPercent. The third builds the result: root and dexopt entries are dropped and their
     * shares go to the uid 1000 entry instead. Entries with power under 1, or with a final share
     * under 1 percent, are skipped. The result is then sorted by percent, usageLock is notified
     * and percentText is set.
     */
    public List<UsageEntry> filterTopUsages(List<UsageEntry> inList) {
        List<UsageEntry> outList = new ArrayList<UsageEntry>();
        UsageEntry usageEntry;
        double percent;
        Iterator<UsageEntry> it = inList.iterator();
        while (it.hasNext()) {
            usageEntry = it.next();
            if (usageEntry.uidObj != null) {
                if (usageEntry.uidObj.getUid() == 0) {
                    rootPercent = (usageEntry.getPower() / totalPower) * 100;
                    rootPower = usageEntry.getPower();
                    // Only the first uid 0 entry counts.
                    break;

                }
            }
        }
        it = inList.iterator();
        while (it.hasNext()) {
            usageEntry = it.next();
            if (("dex2oat".equals(usageEntry.name) || "patchoat".equals(usageEntry.name))) {
                dexOptPercent = dexOptPercent + (usageEntry.getPower() / totalPower) * 100;
            }
        }

        it = inList.iterator();
        while (it.hasNext()) {
            usageEntry = it.next();
            Log.d("PowerUsageSummary", " name = " + usageEntry.name + ",percent=" + usageEntry.getPower()
                    + ",mTotalPower=" + totalPower);
            // Power below 1 is dropped before any percent is computed, so it never reaches
            // totalPercent.
            if (usageEntry.getPower() < 1) {
                continue;
            }
            // Power 30 with totalPower 200 gives 15.
            percent = (usageEntry.getPower() / totalPower) * 100;
            //filter the root process
            boolean isRoot = false;
            if (usageEntry.uidObj != null) {
                if (usageEntry.uidObj.getUid() == 0) {
                    isRoot = true;
                }
            }
            if (isRoot || "dex2oat".equals(usageEntry.name) || "patchoat".equals(usageEntry.name)) {
                continue;
            }
            if (usageEntry.uidObj != null) {
                // The uid 1000 entry absorbs the root and dexopt shares: 10 percent plus 5 root
                // plus 2 dexopt gives 17. rootPercent is zeroed so the root share is added only
                // once.
                if (1000 == usageEntry.uidObj.getUid()) {
                    percent += rootPercent;
                    percent += dexOptPercent;
                    rootPercent = 0;
                }
            }
            if (percent < 1) {
                continue;
            }
            double x = ((double) (usageEntry.getPower()) * 100L) / maxPower;
            usageEntry.percent = percent;
            // Each entry is rounded before summing, so 12.4 and 3.6 add 12 and 4. The cap keeps
            // percentText at no more than 100.
            totalPercent += Math.round(percent);
            if (totalPercent > 100) {
                totalPercent = 100;
            }
            if (usageEntry.uidObj != null) {
                if (1000 == usageEntry.uidObj.getUid()) {
                    rootPower = 0;
                }
            }
            outList.add(usageEntry);
            // The size check runs after the add, so at most 17 entries are returned.
            if (outList.size() > 16
                    ) {
                break;
            }
        }

        // Sorted again by percent, highest first, because folding in the root and dexopt shares
        // changes the percentages after the first sort.
        Collections.sort(outList, new PowerComparator());
        Iterator <UsageEntry> it2 = outList.iterator();
        while (it2.hasNext()) {
            usageEntry = it2.next();
            Log.i("PowerUsageSummary", "powerList: " + usageEntry.name);
        }

        // notify has to be called while holding the usageLock monitor. It wakes one waiting
        // thread, and only when the list holds entries.
        synchronized (usageLock) {
            if (!usageLock.isEmpty()) {
                if (notifyThread != null) {
                } else {
                }
                usageLock.notify();
            }
        }
        percentText = String.valueOf(totalPercent).concat(context.getString(R.string.percent));
        return outList;
    }

    public void loadStatistics() {
        try {
            Log.d("PowerUsageSummary", "onResume()-->refreshStats()-->load()--begin");
            // getStatistics is called by reflection on the service and returns the statistics as a
            // parceled byte array.
            byte[] data = (byte[]) com.vivo.tel.common.ReflectUtils.invokeMethod(batteryStatsService, com.vivo.tel.common.ReflectUtils.findMethod(batteryStatsService.getClass(), "getStatistics", new Class[0]));
            Parcel parcel = Parcel.obtain();
            // Unmarshalling leaves the read position at the end, so it is rewound to 0 before
            // createFromParcel reads.
            parcel.unmarshall(data, 0, data.length);
            parcel.setDataPosition(0);
            batteryStats = BatteryStatsImpl.CREATOR.createFromParcel(parcel);
            batteryStats.distributeWorkLocked(0);

            Log.d("PowerUsageSummary", "onResume()-->refreshStats()-->load()--end");
        } catch (Exception e) {
            Log.e("PowerUsageSummary", "Exception:", e);
        }
    }

    /**
     * Entries for uids other than 1010 and 1002. getUsageList returns these in mode 0.
     */
    private final List<UsageEntry> appUsages = new ArrayList<UsageEntry>();
    /**
     * Entries for uid 1010, merged into the Wi-Fi row.
     */
    private final List<UsageEntry> uid1010Usages = new ArrayList<UsageEntry>();
    /**
     * Entries for uid 1002, merged into the Bluetooth row.
     */
    private final List<UsageEntry> bluetoothUsages = new ArrayList<UsageEntry>();
    private final List<UsageEntry> unusedUsages = new ArrayList<UsageEntry>();
    String androidVersion;
    final int sdkVersion;
    /**
     * Battery realtime in microseconds, used as the reference time for every uid timer query in
     * computeUidUsages.
     */
    private long batteryRealtime;

    // Computes the power drawn by each uid
    public void computeUidUsages() {
        // SensorManager supplies the power rating of sensors other than GPS.
        SensorManager mSensorManager = (SensorManager) context.getSystemService(
                Context.SENSOR_SERVICE);
        int which = statsType;

        // Calc mobile diff
        double radioPerByte = 0;
        double wifiPerByte = 0;
        double networkPerByte = 0;
        // The speed step count and the per-step time getter are found by reflection.
        // powerCpuNormal holds the active CPU average for each step, and cpuSpeedStepTimes is a
        // scratch array reused for every process.
        int nStep = (Integer) com.vivo.tel.common.ReflectUtils.invokeMethod(powerProfile, com.vivo.tel.common.ReflectUtils.findMethod(PowerProfile.class, "getNumSpeedSteps", null));
        Method getTimeAtCpuSpeedStep = com.vivo.tel.common.ReflectUtils.findMethod(BatteryStats.Uid.Proc.class, "getTimeAtCpuSpeedStep", new Class[] {int.class, int.class});
        double[] powerCpuNormal = new double[nStep];
        long[] cpuSpeedStepTimes = new long[nStep];
        for (int p = 0; p < nStep; p++) {
            powerCpuNormal[p] = powerProfile.getAveragePower(PowerProfile.POWER_CPU_ACTIVE, p);
        }

        // On 4.4, mobile and Wi-Fi traffic are priced separately from activity counts. Other
        // releases use one blended per-byte cost from TCP byte counters.
        if (androidVersion.startsWith("4.4")) {
            radioPerByte = getRadioPowerPerByte();
            wifiPerByte = getWifiPowerPerByte();
            batteryRealtime = batteryStats.computeBatteryRealtime(
                    SystemClock.elapsedRealtime() * 1000, which);
        } else {
            networkPerByte = getNetworkPowerPerByte();
            batteryRealtime = batteryStats.computeBatteryRealtime(
                    SystemClock.elapsedRealtime() * 1000, which);
        }

        long wakelockTime = 0;

        // entry of uid 0, which later gets the OS partial wakelock time
        UsageEntry btAppEntry = null;
        SparseArray<? extends BatteryStats.Uid> uidStats = (SparseArray<? extends BatteryStats.Uid>) batteryStats
                .getUidStats();
        // Each uid's total is the sum of CPU, wakelock, network, Wi-Fi and sensor power, all in
        // units of ms times average power over 1000.
        final int N = uidStats.size();
        for (int i = 0; i < N; i++) {
            BatteryStats.Uid uid = uidStats.valueAt(i);
            long cpuTime = 0;
            long cpuFgTime = 0;
            double cpuPower = 0;
            double wakelockPower = 0;
            double mobilePower = 0;
            double wifiPower = 0;
            String packageWithHighestDrain = null;
            double highestDrain = 0;

            Map<String, ? extends BatteryStats.Uid.Proc> processStats = (Map<String, ? extends BatteryStats.Uid.Proc>) uid.getProcessStats();
            if (processStats.size() > 0) {
                for (Map.Entry<String, ? extends BatteryStats.Uid.Proc> ent
                        : processStats.entrySet()) {
                    BatteryStats.Uid.Proc ps = ent.getValue();
                    final long userTime = ps.getUserTime(which);
                    final long systemTime = ps.getSystemTime(which);
                    final long foregroundTime = ps.getForegroundTime(which);
                    cpuFgTime += foregroundTime * 10; // convert to millis
                    final long tmpCpuTime = (userTime + systemTime) * 10; // convert to millis
                    int totalTimeAtSpeeds = 0;
                    // Get the total first
                    for (int p = 0; p < cpuSpeedStepTimes.length; p++) {
                        cpuSpeedStepTimes[p] = (Long) com.vivo.tel.common.ReflectUtils.invokeMethod(ps, getTimeAtCpuSpeedStep, p, which);
                        totalTimeAtSpeeds += cpuSpeedStepTimes[p];
                    }
                    // The total is an int. A zero total is raised to 1 so the ratio division below
                    // is defined, and every ratio then comes out 0.
                    if (totalTimeAtSpeeds == 0)
                        totalTimeAtSpeeds = 1;
                    // Then compute the ratio of time spent at each speed
                    double processPower = 0;
                    // Each step's share of time weights its power. With step times 30 and 10, 1000
                    // ms of CPU and step powers 100 and 200, the result is 0.75×1000×100 +
                    // 0.25×1000×200 = 125000, which becomes 125 after the division by 1000 below.
                    for (int p = 0; p < cpuSpeedStepTimes.length; p++) {
                        double ratio = (double) cpuSpeedStepTimes[p] / totalTimeAtSpeeds;
                        processPower += ratio * tmpCpuTime * powerCpuNormal[p];
                    }
                    cpuTime += tmpCpuTime;
                    cpuPower += processPower;
                    // The first process name is taken, and it is replaced while the current name
                    // starts with "*". After that, only a name without "*" and a higher drain
                    // replaces it.
                    if (packageWithHighestDrain == null || packageWithHighestDrain.startsWith(
                            "*")) {
                        highestDrain = processPower;
                        packageWithHighestDrain = ent.getKey();
                    } else if (highestDrain < processPower && !ent.getKey().startsWith("*")) {
                        highestDrain = processPower;
                        packageWithHighestDrain = ent.getKey();
                    }
                }
            }

            if (cpuFgTime > cpuTime) {
                cpuTime = cpuFgTime; // Statistics may not have been gathered yet.
            }
            // Brings CPU power to the same scale as the other terms, which all divide ms by 1000.
            cpuPower /= 1000;

            final Map<String, ? extends BatteryStats.Uid.Wakelock> wakelockStats = uid.getWakelockStats();
            long wakeLockTimeUs = 0;
            for (Map.Entry<String, ? extends BatteryStats.Uid.Wakelock> wakelockEntry
                    : wakelockStats.entrySet()) {
                // Only type 0 wake timers are summed, in microseconds. The ms total also feeds
                // wakelockTime for the OS partial wakelock step.
                BatteryStats.Timer timer = wakelockEntry.getValue().getWakeTime(0);
                if (timer != null) {
                    wakeLockTimeUs += timer.getTotalTimeLocked(batteryRealtime, which);
                }
            }
            wakelockTime += wakeLockTimeUs / 1000;
            final long wakelockTime1 = wakeLockTimeUs / 1000;
            wakelockPower = (wakelockTime1
                    * powerProfile.getAveragePower("cpu.awake")) / 1000;

            // Add cpu time to power computation
            long uidHiPackets = 0;
            long uidLoPackets = 0;
            long uidmobilePackets = 0;
            long mobileReceived = 0;
            long mobileSent = 0;
            double power = 0;

            if (androidVersion.startsWith("4.4")) {
                power = cpuPower + wakelockPower;

                try {
                    Method m_getNetworkActivityCount = uid.getClass().getDeclaredMethod("getNetworkActivityCount", int.class, int.class);
                    uidHiPackets = (Long) m_getNetworkActivityCount.invoke(uid, 0, statsType);
                    uidLoPackets = (Long) m_getNetworkActivityCount.invoke(uid, 1, statsType);
                } catch (NoSuchMethodException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
                    e.printStackTrace();
                    Log.e("PowerUsageSummary", "getNetworkActivityPackets reflect error");
                }
                uidmobilePackets = uidHiPackets + uidLoPackets;

                // Activity counts 0 and 1 are multiplied by radioPerByte. If reflection fails,
                // both stay 0 and no mobile power is added.
                mobilePower += (uidmobilePackets) * radioPerByte;
                power = power + mobilePower;
            } else {
                power = cpuPower + wakelockPower;

                try {
                    Method m_tcpBytesReceived = uid.getClass().getDeclaredMethod("getTcpBytesReceived", int.class);
                    Method m_tcpBytesSent = uid.getClass().getDeclaredMethod("getTcpBytesSent", int.class);
                    mobileReceived = (Long) m_tcpBytesReceived.invoke(uid, statsType);
                    mobileSent = (Long) m_tcpBytesSent.invoke(uid, statsType);
                    uidmobilePackets = mobileReceived + mobileSent;

                    // TCP bytes sent and received are priced at networkPerByte. If reflection
                    // fails, this uid gets no network power.
                    mobilePower += (uidmobilePackets) * networkPerByte;
                    power = power + mobilePower;
                } catch (NoSuchMethodException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
                    e.printStackTrace();
                    Log.e("PowerUsageSummary", "getTcpBytesReceived reflect error");
                }

                long uidWifiRunningTimeMs = uid.getWifiRunningTime(batteryRealtime, which) / 1000;
                // Accumulated so that addWifiUsage does not charge the same time again.
                lastWifiRunningTime += uidWifiRunningTimeMs;
                power = power + uidWifiRunningTimeMs
                        * powerProfile.getAveragePower(PowerProfile.POWER_WIFI_ON) / 1000;
            }

            // Process wifi packets only for kk
            long wifiPackets = 0;
            long uidwifiPackets = 0;

            if (androidVersion.startsWith("4.4")) {
                try {
                    Method m_getNetworkActivityCount = uid.getClass().getDeclaredMethod("getNetworkActivityCount", int.class, int.class);
                    wifiPackets = (Long) m_getNetworkActivityCount.invoke(uid, 2, statsType);
                    uidwifiPackets += (Long) m_getNetworkActivityCount.invoke(uid, 3, statsType);
                } catch (NoSuchMethodException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
                    e.printStackTrace();
                    Log.e("PowerUsageSummary", "getNetworkActivityPackets reflect error");
                }
            }
            // wifiPerByte is set only on 4.4, so on other releases this adds 0.
            wifiPower += (wifiPackets + uidwifiPackets) * wifiPerByte;
            power = power + wifiPower;

            long wifiRunningTimeMs = 0;

            if (androidVersion.startsWith("4.4")) {
                wifiRunningTimeMs = uid.getWifiRunningTime(batteryRealtime, which) / 1000;
                // The 4.4 branch charges Wi-Fi running time here and adds it to
                // lastWifiRunningTime for the same reason as the other branch.
                lastWifiRunningTime += wifiRunningTimeMs;
                power += wifiRunningTimeMs * powerProfile.getAveragePower(
                        PowerProfile.POWER_WIFI_ON) / 1000;
            }

            if (androidVersion.startsWith("4.4")) {
                // scan time
                long wifiScanTimeMs = uid.getWifiScanTime(batteryRealtime, which) / 1000;
                power += wifiScanTimeMs * powerProfile.getAveragePower(
                        PowerProfile.POWER_WIFI_SCAN) / 1000;
            }

            if (androidVersion.startsWith("4.4")) {
                // batched Scan
                for (int bin = 0; bin < 5; bin++) {
                    // Batched scan time is read for bins 0 to 4, and each bin is priced at that
                    // bin's average.
                    long batchScanTimeMs = uid.getWifiBatchedScanTime(bin,
                            batteryRealtime, which) / 1000;
                    power += batchScanTimeMs * powerProfile.getAveragePower(
                            PowerProfile.POWER_WIFI_BATCHED_SCAN, bin);
                }
            }

            long gpsTime = 0;
            try {
                // Sensor stats are read by reflection. If that fails, the uid gets no sensor power
                // and gpsTime stays 0.
                final Map<Integer, ? extends BatteryStats.Uid.Sensor> sensorStats =
                        (Map<Integer, ? extends BatteryStats.Uid.Sensor>) uid.getClass()
                                .getDeclaredMethod("getSensorStats").invoke(uid);
                for (Map.Entry<Integer, ? extends BatteryStats.Uid.Sensor> sensorEntry
                        : sensorStats.entrySet()) {
                    BatteryStats.Uid.Sensor sensor = sensorEntry.getValue();
                    int sensorHandle = sensor.getHandle();
                    BatteryStats.Timer timer = sensor.getSensorTime();
                    final long sensorTime = timer.getTotalTimeLocked(batteryRealtime, which) / 1000;
                    double multiplier = 0;
                    // GPS is priced from the power profile. Any other handle is looked up through
                    // SensorManager, and a sensor it doesn't find adds nothing.
                    switch (sensorHandle) {
                        case BatteryStats.Uid.Sensor.GPS:
                            multiplier = powerProfile.getAveragePower(PowerProfile.POWER_GPS_ON);
                            gpsTime = sensorTime;
                            break;
                        default:
                            Sensor sensorData = null;

                            sensorData = mSensorManager.getDefaultSensor(sensorHandle);

                            if (sensorData != null) {
                                multiplier = sensorData.getPower();
                            }
                    }
                    // 60000 ms at a multiplier of 5 adds 300.
                    power += (multiplier * sensorTime) / 1000;
                }
            } catch (NoSuchMethodException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
                e.printStackTrace();
                Log.e("PowerUsageSummary", "getSensorStats reflect error");
            }

            // An entry is made for any uid with nonzero power, and always for uid 0, so the OS
            // partial wakelock time has somewhere to go.
            if (power != 0 || uid.getUid() == 0) {
                UsageEntry entry = new UsageEntry(context, usageLock, packageWithHighestDrain,
                        DrainType.APP, 0, uid,
                        new double[]{power}, defaultIcon);
                entry.cpuTime = cpuTime;
                entry.gpsTime = gpsTime;
                entry.wifiRunningTime = wifiRunningTimeMs;
                entry.cpuFgTime = cpuFgTime;
                entry.wakeLockTime = wakelockTime1;

                if (androidVersion.startsWith("4.4")) {
                    entry.mobileRxPackets = uidHiPackets;
                    entry.mobileTxPackets = uidLoPackets;
                    entry.wifiRxPackets = wifiPackets;
                    entry.wifiTxPackets = uidwifiPackets;
                } else {
                    entry.tcpBytesReceived = mobileReceived;
                    entry.tcpBytesSent = mobileSent;
                }
                // uid 1010 and uid 1002 entries are set aside for the Wi-Fi and Bluetooth rows
                // rather than listed as apps.
                if (uid.getUid() == 1010) {
                    uid1010Usages.add(entry);
                } else if (uid.getUid() == 1002) {
                    bluetoothUsages.add(entry);
                } else {
                    appUsages.add(entry);
                }
                if (uid.getUid() == 0) {
                    btAppEntry = entry;
                }
            }

        }
        if (btAppEntry != null) {
            //add OS partial wakelock time
            final long osPartialWakeLockTime = batteryStats.computeBatteryUptime(
                    SystemClock.uptimeMillis() * 1000, which) / 1000
                    - (batteryStats.getScreenOnTime(batteryRealtime, which) / 1000
                    + wakelockTime);

            // Zero or negative results add nothing.
            if (osPartialWakeLockTime > 0) {
                double osPartialWakeLockPower =
                        (osPartialWakeLockTime * powerProfile.getAveragePower(
                                "cpu.awake") / 1000);
                btAppEntry.wakeLockTime += osPartialWakeLockTime;
                // Both value and values[0] are raised. maxPower and totalPower are updated here by
                // hand because this entry did not go through addUsage.
                btAppEntry.value += osPartialWakeLockPower;
                btAppEntry.values[0] += osPartialWakeLockPower;
                if (btAppEntry.value > maxPower)
                    maxPower = btAppEntry.value;
                totalPower += osPartialWakeLockPower;
            }

        }

    }

    /**
     * Orders entries by percent, highest first; equal percents compare as 0, so an entry at 17
     * sorts before one at 15. Arguments are cast to UsageEntry.
     */
    public class PowerComparator implements Comparator {

        @Override
        public int compare(Object entry1, Object entry2) {
            UsageEntry report1 = (UsageEntry) entry1;
            UsageEntry report2 = (UsageEntry) entry2;

            if (report2.percent > report1.percent) {
                return 1;
            } else if (report2.percent < report1.percent) {
                return -1;
            }
            return 0;

        }
    }



}

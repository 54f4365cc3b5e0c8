/*
 * Computes battery drain since the stats baseline, per app and per hardware part, by unpacking a
 * BatteryStatsImpl snapshot from the battery stats service and pricing each counter with
 * PowerProfile average currents. getUsageList drives each run: it resets every accumulator, loads
 * the snapshot, runs collectUsage for per-uid CPU, wakelock, radio, wifi, screen, GPU and sensor
 * costs, then refreshStats2 for device-wide phone, screen, GPU, wifi, bluetooth, idle and cell
 * costs. Results go into two lists that share the denominator totalPower: usageList holds app and
 * service entries, and fullUsageList holds hardware categories created through addEntry.
 * buildPowerList then turns each entry's power into a percentage, with the rounded running sum
 * capped at 100. Screen and GPU figures and the ap on-time come either from a separately bound
 * binder kept in the static pemBinder or, when isPem is false, from reflective calls, and
 * reflection also bridges platform API differences across SDK levels.
 */
package com.vivo.power;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.os.BatteryStats;
import android.os.Build;
import android.os.IBinder;
import android.os.MemoryFile;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.ServiceManager;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.telephony.SignalStrength;
import android.util.Log;
import android.util.SparseArray;

import com.android.internal.app.IBatteryStats;
import com.android.internal.os.BatteryStatsImpl;
import com.android.internal.os.PowerProfile;
import com.vivo.doctors.R;
import com.vivo.doctors.util.SystemUtils2;
import com.vivo.power.model.DrainType;
import com.vivo.tel.common.ReflectUtils;
import com.vivo.tel.common.TelManager;

import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * getTitle and getUsageList are the entry points; each getUsageList call rebuilds all the
 * accumulating fields below, so the instance carries no results from one call into the next.
 */
public class PowerUsageCalculator extends UsageLoaderBase {
    /**
     * Discharge since the last charge in battery-capacity units: the low or high discharge
     * percentage times PowerProfile battery capacity over 100, e.g. 30 × 4000 / 100 = 1200.
     */
    private double highDischargeAmount;
    private double lowDischargeAmount;
    /**
     * Per-component power sums over all uids, filled by collectUsage and later turned into
     * hardware entries; each uid's share is already in totalPower, so the hardware entries built
     * from these do not add them again.
     */
    private double cpuPower;
    private double wifiPower;
    private double mobileDataPower;
    private double screenPower;
    private double gpuPower;
    private double sensorPower;

    /** Time mobile uid connected to the network */
    private long mobileDataTime;
    /**
     * Per-component time sums collected alongside the power sums above and shown as usageTime on
     * the matching hardware entries.
     */
    private long cpuTime;
    private long sensorTime;
    private long screenTime;
    private long gpuTime;
    private long otherTime;
    /**
     * Remaining battery and charge times from BatteryStats, computed at the same realtime snapshot
     * as the rest of the run.
     */
    long batteryTimeRemaining;
    long chargeTimeRemaining;
    private long lastComputedRealtimeUs;
    /**
     * Sum of per-app wifi running time in milliseconds; addWifiUsage subtracts it from the global
     * running time so only unattributed time is charged there.
     */
    private long wifiRunningTime;
    /** Radio active total time amoung all apps*/
    private long mobileRadioActiveTotal;
    /**
     * Accumulators are plain doubles summed in mAh: every current × milliseconds product below is
     * divided by 60 × 60 × 1000, the milliseconds in an hour.
     */
    private double cachedTotal;
    /** Battery statistics read from the battery stats service */
    BatteryStatsImpl batteryStats;
    /**
     * Static, so shared by all instances; replaced on each getUsageList call from a system
     * property, with "unknown" when the property is unset.
     */
    private static String deviceModel = "PDXXXX";

    /**
     * Denominator for every percentage in buildPowerList; it receives each uid's total plus the
     * device-wide costs that no uid already carries (phone, bluetooth, idle, cell and unattributed
     * wifi).
     */
    private double totalPower;
    /**
     * Updated alongside totalPower for uid totals and the kernel wake charge.
     */
    private double typeTotalPower;
    /**
     * Power of the uid 1010 and uid 1002 entries, summed as they are routed out of usageList.
     */
    private double wifiServicePower;
    private double bluetoothServicePower;
    /**
     * Largest single entry power seen in a run; reset to 0 in getUsageList and raised by addEntry,
     * the per-uid routing and the kernel wake charge.
     */
    private double maxPercentPower = 1.0;
    private double maxSinglePower = 1.0;
    /**
     * Running sum of rounded percentages in buildPowerList; it must be reset before each build
     * because the cap at 100 reads it.
     */
    private int totalPercent;
    private double lastTotalPercent;
    private double lastPercent;

    // Array to keep track of power calculation
    private final List<UsageEntry> usageList = new ArrayList<>();
    /**
     * Entries for uids 1010, 1002 and 1001 are held here instead of usageList; addWifiUsage,
     * addBluetoothUsage and addPhoneUsage fold device-wide costs into them and place them in
     * usageList.
     */
    private final List<UsageEntry> wifiServiceUsage = new ArrayList<>();
    private final List<UsageEntry> bluetoothServiceUsage = new ArrayList<>();
    private final List<UsageEntry> phoneServiceUsage = new ArrayList<>();

    /**
     * Battery-on time at the snapshot instant, in microseconds, as reported by BatteryStats for
     * the captured uptime and realtime.
     */
    long batteryUptimeUs;
    long batteryRealtimeUs;
    /**
     * Binder proxy to the battery stats service, looked up again on every getTitle or getUsageList
     * call.
     */
    IBatteryStats batteryStatsService;
    private int powerType;

    String androidRelease = SystemProperties.get("ro.build.version.release");

    String boardPlatform = SystemProperties.get("ro.board.platform");

    String osVersion = SystemProperties.get("ro.vivo.os.version");

    /**
     * Gates the CPU, bluetooth and service-lookup code paths, which differ by SDK level.
     */
    final int sdkVersion = Build.VERSION.SDK_INT;

    /**
     * Resolved by name at the start of getUsageList; reflective lookups on these classes find
     * nothing until that has run.
     */
    private Class internalStatsClass = null;

    private final String internalStatsName = "com.android.internal.app.IBatteryStats";

    private Class statsImplClass = null;

    private final String statsImplName = "com.android.internal.os.BatteryStatsImpl";

    /**
     * Passed as the "which" argument to every stats query, so all counters come from the same
     * stats window.
     */
    private int statsType;

    private Context context;

    private Drawable defaultIcon;

    private PackageManager packageManager;

    private PowerProfile powerProfile;

    /**
     * Starts true so the first loadStats tries to bind; getUsageList resets it from the
     * PowerProfile key "is.pem" being positive.
     */
    private boolean isPem = true;

    /**
     * Static so the static helpers fetchDisplayList and getApTime can use it; set and cleared only
     * by pemConnection's callbacks, and every use checks it for null first.
     */
    private static IBinder pemBinder = null;

    private ArrayList<UsageEntry> unusedUsageList = new ArrayList<UsageEntry>();

    private final List<UsageEntry> fullUsageList = new ArrayList<>();

    private boolean wakeFlag = false;
    private boolean activeFlag = true;
    private int lastIndex = -1;
    /**
     * Captured once per getUsageList call, in microseconds, so every timer in the run is read at
     * the same instant.
     */
    long uptimeUs;
    long realtimeUs;
    long computedUptimeUs;
    long computedRealtimeUs;

    /**
     * Boxed into reflective calls as int arguments: the single cpu speed step in cluster mode and
     * the argument passed to distributeWorkLocked.
     */
    private final int valueOne = 1;
    private final int valueZero = 0;

    /**
     * Binding callbacks publish the connected binder into the shared static and clear it on
     * disconnect, so later calls fall back to zero values instead of using a dead binder.
     */
    private ServiceConnection pemConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.v("PowerUsageSummary", "client onServiceConnected\tname = " + name.toString());
            pemBinder = service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.v("PowerUsageSummary", "client onServiceDisconnected name = "
                    + name.toString());
            pemBinder = null;
        }
    };

    /**
     * Only stores the context; PowerProfile, PackageManager and all stats are obtained later in
     * getUsageList.
     */
    public PowerUsageCalculator(Context context) {
        this.context = context;
    }

    /**
     * Loads the battery statistics and returns the formatted battery time since the last charge.
     */
    @Override
    public String getTitle() {
        // From SDK 19 the service is looked up by BatteryStats.SERVICE_NAME; older releases
        // register it under "batteryinfo".
        if (sdkVersion >= 19) {
            batteryStatsService = IBatteryStats.Stub.asInterface(ServiceManager
                    .getService(BatteryStats.SERVICE_NAME));
        } else {
            batteryStatsService = IBatteryStats.Stub.asInterface(ServiceManager
                    .getService("batteryinfo"));
        }
        loadStats(batteryStatsService);
        // Battery realtime since the last charge comes back in microseconds and is divided by 1000
        // for formatDuration, e.g. 7,200,000,000 µs becomes 7,200,000 ms.
        long timeSinceUnplugged = batteryStats.computeBatteryRealtime(
                SystemClock.elapsedRealtime() * 1000L, BatteryStats.STATS_SINCE_CHARGED);
        return SystemUtils2.formatDuration(context, timeSinceUnplugged / 1000L);

    }

    @Override
    public List<UsageEntry> getUsageList(int type) {
        // Class lookups come before loadStats because loadStats reads statsImplClass on SDK below
        // 23 to find distributeWorkLocked.
        internalStatsClass = ReflectUtils.findClass(internalStatsName);
        statsImplClass = ReflectUtils.findClass(statsImplName);
        deviceModel = SystemProperties.get("ro.product.model.bbk", "unknown");

        batteryStatsService = IBatteryStats.Stub.asInterface(ServiceManager
                .getService(BatteryStats.SERVICE_NAME));
        // PowerProfile must exist before isPem is read from it and before any current is priced.
        powerProfile = new PowerProfile(context);
        isPem = powerProfile.getAveragePower("is.pem") > 0;
        Log.v("PowerUsageSummary", "jdoe isPEM " + isPem);
        packageManager = context.getPackageManager();
        // Loads the snapshot before the first read of batteryStats; if loading fails, batteryStats
        // keeps whatever it held before.
        loadStats(batteryStatsService);
        // Every accumulator is zeroed because the fields outlive a call and every add below is
        // cumulative.
        maxPercentPower = 0;
        maxSinglePower = 0;
        typeTotalPower = 0;
        totalPower = 0;
        wifiServicePower = 0;
        bluetoothServicePower = 0;
        mobileRadioActiveTotal = 0;
        wifiRunningTime = 0;
        cachedTotal = 0;
        cpuPower = 0;
        mobileDataPower = 0;
        wifiPower = 0;
        sensorPower = 0;
        screenPower = 0;
        gpuPower = 0;
        screenTime = 0;
        gpuTime = 0;
        cpuTime = 0;
        mobileDataTime = 0;
        sensorTime = 0;
        otherTime = 0;
        ArrayList<UsageEntry> mUsageItemList = new ArrayList<UsageEntry>();
        usageList.clear();
        fullUsageList.clear();
        totalPercent = 0;
        lastPercent = 0;
        wifiServiceUsage.clear();
        bluetoothServiceUsage.clear();
        phoneServiceUsage.clear();
        // Clock readings are converted from milliseconds to microseconds, the unit the
        // BatteryStats timer APIs take.
        uptimeUs = SystemClock.uptimeMillis() * 1000;
        realtimeUs = SystemClock.elapsedRealtime() * 1000;
        batteryUptimeUs = batteryStats.getBatteryUptime(uptimeUs);
        batteryRealtimeUs = batteryStats.getBatteryRealtime(realtimeUs);
        // Computed times restrict the raw battery times to the statsType window;
        // computedRealtimeUs later drives idle time.
        computedUptimeUs = batteryStats.computeBatteryUptime(uptimeUs, statsType);
        computedRealtimeUs = batteryStats.computeBatteryRealtime(realtimeUs, statsType);
        batteryTimeRemaining = batteryStats.computeBatteryTimeRemaining(realtimeUs);
        chargeTimeRemaining = batteryStats.computeChargeTimeRemaining(realtimeUs);

        // Integer discharge percentage × capacity / 100, e.g. 12 × 3000 / 100 = 360.
        lowDischargeAmount = batteryStats.getLowDischargeAmountSinceCharge() *
                powerProfile.getBatteryCapacity() / 100;
        highDischargeAmount = batteryStats.getHighDischargeAmountSinceCharge() *
                powerProfile.getBatteryCapacity() / 100;

        // collectUsage must run first: refreshStats2 subtracts its per-app sums (wifiRunningTime,
        // mobileRadioActiveTotal) and merges into the service entries it routed.
        collectUsage();
        refreshStats2();

        try {
            // Asks for the legacy merge sort; the catch below logs the contract-violation error
            // that a sort can throw when comparisons are inconsistent.
            System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
            // Type 0 sorts the app list and any other type the hardware list, matching which list
            // buildPowerList receives below; buildPowerList depends on this descending order.
            if (type != 0) {
                Collections.sort(fullUsageList, new PowerDescComparator());
            } else {
                Collections.sort(usageList, new PowerDescComparator());
            }
        } catch (IllegalArgumentException e0) {
            Log.e("PowerUsageSummary", "Comparison method violates its general contract!, "
                    + "Collections.sort(mUsageList);");
        }
        Log.d("PowerUsageSummary", "onResume()-->refreshStats()-->Collections.sort(mUsageList)--end");

        lastTotalPercent = 0;
        // Type 0 yields app and service entries, other types yield hardware categories; either way
        // the percentages are against the same totalPower.
        return type == 0 ? buildPowerList(usageList) : buildPowerList(fullUsageList);
    }

    /**
     * Adds an entry to the full usage list and tracks the highest power seen.
     *
     * @param label @link{UsageEntry} label name
     */
    private UsageEntry addEntry(String label, DrainType drainType, long time, double power) {
        // Raises the maximum but does not touch totalPower; callers add to totalPower only for
        // costs not already inside a uid total.
        if (power > maxPercentPower) {
            maxPercentPower = power;
        }

        Log.v("PowerUsageSummary",
                "jdoe---label = " + label + ", drainType = " + drainType + ", power = "
                        + power + ", mTotalPower = " + totalPower);

        // Hardware entries use uid 0 and a single-element power array holding the computed power.
        UsageEntry ue = new UsageEntry(context, null, label, drainType, 0, 0, new double[] {
                power
        }, defaultIcon);

        // usageTime is set after construction, so every hardware entry carries the time its caller
        // priced.
        ue.usageTime = time;
        fullUsageList.add(ue);
        return ue;
    }

    /**
     * Reads the battery statistics from the given service.
     *
     * @param services
     */
    private void loadStats(IBatteryStats services) {
        // Binding completes asynchronously through pemConnection, so a load made right after
        // binding may still see pemBinder null and leave screen and GPU values at zero.
        if (isPem && pemBinder == null) {
            Log.v("PowerUsageSummary", "load mRemote == null");
            bindPemService();
        }
        try {
            // The descriptor wraps a memory file holding the parcelled stats; a null descriptor
            // leaves batteryStats unchanged.
            ParcelFileDescriptor pfd = TelManager.getInstance().getBatteryStatsDescriptor(services);
            if (pfd != null) {
                ParcelFileDescriptor.AutoCloseInputStream in = new ParcelFileDescriptor.AutoCloseInputStream(pfd);
                try {
                    // The memory file size is the starting buffer size; readFully grows the buffer
                    // if more bytes are available.
                    byte[] data = readFully(in, MemoryFile.getSize(pfd.getFileDescriptor()));
                    Parcel parcel = Parcel.obtain();
                    // Unmarshalling writes the bytes at the end, so the position is reset to 0
                    // before BatteryStatsImpl reads from the start.
                    parcel.unmarshall(data, 0, data.length);
                    parcel.setDataPosition(0);
                    batteryStats = BatteryStatsImpl.CREATOR.createFromParcel(parcel);
                    // Below SDK 23 the snapshot's distributeWorkLocked is invoked reflectively
                    // with 0, and only when the method exists on this platform.
                    if (sdkVersion < 23) {
                        Method method = ReflectUtils.findMethod(statsImplClass,
                                "distributeWorkLocked", new Class[] {
                                    int.class
                                });
                        if (method != null) {
                            ReflectUtils.invokeMethod(batteryStats, method, valueZero);
                        }
                    }
                } catch (IOException e) {
                    Log.w("PowerUsageSummary", "Unable to read statistics stream", e);
                }
            }
            Log.d("PowerUsageSummary", "onResume()-->refreshStats()-->load()--end");
        } catch (Exception e) {
            Log.e("PowerUsageSummary", "Exception:", e);
        }
    }

    /**
     * Adds every counter of entry1 into entry0 and calls recalculate once; power values are not
     * moved here, so callers move value and values themselves.
     */
    private void mergeEntry(UsageEntry entry0, UsageEntry entry1, String name) {
        entry0.cpuTime += entry1.cpuTime;
        entry0.gpsTime += entry1.gpsTime;
        entry0.wifiRunningTime += entry1.wifiRunningTime;
        entry0.cpuFgTime += entry1.cpuFgTime;
        entry0.wakeLockTime += entry1.wakeLockTime;
        entry0.mobileRxPackets += entry1.mobileRxPackets;
        entry0.mobileTxPackets += entry1.mobileTxPackets;
        entry0.mobileActive += entry1.mobileActive;
        entry0.mobileActiveCount += entry1.mobileActiveCount;
        entry0.wifiRxPackets += entry1.wifiRxPackets;
        entry0.wifiTxPackets += entry1.wifiTxPackets;
        entry0.mobileRxBytes += entry1.mobileRxBytes;
        entry0.mobileTxBytes += entry1.mobileTxBytes;
        entry0.wifiRxBytes += entry1.wifiRxBytes;
        entry0.wifiTxBytes += entry1.wifiTxBytes;
        entry0.screenTime += entry1.screenTime;
        entry0.gpuTime += entry1.gpuTime;
        entry0.recalculate();
    }

    /**
     * Same field-by-field sum as mergeEntry across a whole list, with a single recalculate after
     * the loop; an empty list only triggers recalculate.
     */
    private void mergeAll(UsageEntry entry0, List<UsageEntry> entry1, String name) {
        UsageEntry entry;
        for(int i = 0; i < entry1.size(); ++i) {
            entry = entry1.get(i);
            entry0.cpuTime += entry.cpuTime;
            entry0.gpsTime += entry.gpsTime;
            entry0.wifiRunningTime += entry.wifiRunningTime;
            entry0.cpuFgTime += entry.cpuFgTime;
            entry0.wakeLockTime += entry.wakeLockTime;
            entry0.mobileRxPackets += entry.mobileRxPackets;
            entry0.mobileTxPackets += entry.mobileTxPackets;
            entry0.mobileActive += entry.mobileActive;
            entry0.mobileActiveCount += entry.mobileActiveCount;
            entry0.wifiRxPackets += entry.wifiRxPackets;
            entry0.wifiTxPackets += entry.wifiTxPackets;
            entry0.mobileRxBytes += entry.mobileRxBytes;
            entry0.mobileTxBytes += entry.mobileTxBytes;
            entry0.wifiRxBytes += entry.wifiRxBytes;
            entry0.wifiTxBytes += entry.wifiTxBytes;
            entry0.screenTime += entry.screenTime;
            entry0.gpuTime += entry.gpuTime;
        }
        entry0.recalculate();
    }

    /**
     * Fills the four per-uid arrays in place from the binder and returns its result flag; with no
     * binder, or on any exception, it returns false and the arrays keep their zeros.
     */
    public static boolean fetchDisplayList(int which, int[] uids, long[] gpuTimes,
            long[] screenTimes, double[] gpuPowers, double[] screenPowers) {
        boolean result = false;
        if (pemBinder != null) {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                // Request layout: interface token, stats window, uid array, then each output
                // array's length, with -1 for a null array.
                data.writeInterfaceToken("com.vivo.pem.IPemr");
                data.writeInt(which);
                data.writeIntArray(uids);
                if (gpuTimes == null) {
                    data.writeInt(-1);
                } else {
                    data.writeInt(gpuTimes.length);
                }
                if (screenTimes == null) {
                    data.writeInt(-1);
                } else {
                    data.writeInt(screenTimes.length);
                }
                if (gpuPowers == null) {
                    data.writeInt(-1);
                } else {
                    data.writeInt(gpuPowers.length);
                }
                if (screenPowers == null) {
                    data.writeInt(-1);
                } else {
                    data.writeInt(screenPowers.length);
                }
                // Transaction code 4 is sent synchronously; the reply order read below must match
                // what the remote side writes.
                pemBinder.transact(4, data, reply, 0);
                // readException rethrows a remote failure before any payload is read, so the catch
                // skips the array reads.
                reply.readException();
                result = (reply.readInt() != 0);
                // Parcel.readLongArray and readDoubleArray copy into the caller's arrays, which is
                // how results reach collectUsage.
                reply.readLongArray(gpuTimes);
                reply.readLongArray(screenTimes);
                reply.readDoubleArray(gpuPowers);
                reply.readDoubleArray(screenPowers);
            } catch (Exception e) {
                Log.e("PowerUsageSummary", "getDisplayList:", e);
            } finally {
                reply.recycle();
                data.recycle();
            }
            Log.v("PowerUsageSummary", "getDisplayList result = " + result);
        }
        return result;
    }

    /**
     * Returns true only when the device does not support the mobile network type, which makes
     * refreshStats2 skip cell costs.
     */
    public static boolean isNoNetwork(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return !connectivityManager.isNetworkSupported(ConnectivityManager.TYPE_MOBILE);
    }

    /**
     * Reads until read returns 0 or less; after each read, if available() reports more than the
     * remaining space, the buffer grows to pos + available. Example: 100 bytes expected, 100 read,
     * 50 more available, so the buffer grows to 150 with the first 100 copied.
     */
    public static byte[] readFully(FileInputStream stream, int avail) throws IOException {
        int pos = 0;
        byte[] data = new byte[avail];
        while (true) {
            int amt = stream.read(data, pos, data.length - pos);
            // A zero-length start buffer makes the first read request 0 bytes, which ends the loop
            // with an empty array.
            if (amt <= 0) {
                break;
            }
            pos += amt;
            avail = stream.available();
            if (avail > data.length - pos) {
                byte[] grown = new byte[(pos + avail)];
                System.arraycopy(data, 0, grown, 0, pos);
                data = grown;
            }
        }
        return data;
    }

    /**
     * Returns the on-time from transaction code 5 for the given stats window, or 0 when there is
     * no binder or the call fails.
     */
    public static long getApTime(int type) {
        long apOnTime = 0;
        if (pemBinder != null) {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.vivo.pem.IPemr");
                data.writeInt(type);
                pemBinder.transact(5, data, reply, 0);
                reply.readException();
                apOnTime = reply.readLong();
            } catch (Exception e) {
                Log.e("PowerUsageSummary", "getApTime:", e);
            } finally {
                reply.recycle();
                data.recycle();
            }
            Log.v("PowerUsageSummary", "getApTime result = " + apOnTime);
        }
        return apOnTime;
    }

    /**
     * Process {@link BatteryStats.Uid} in {@link BatteryStats} and convert the result to
     * {@link UsageEntry}
     */
    private void collectUsage() {
        // Used only to look up the rated power of non-GPS sensors by handle.
        SensorManager sensorManager = (SensorManager) context
                .getSystemService(Context.SENSOR_SERVICE);

        // Lookups below pick between a per-speed-step CPU API and a per-cluster API, whichever
        // this platform provides.
        Method method;
        Method getNumberSpeedSteps = null;
        Method getNumberClusters = null;
        Method getSpeedStepsInCluster = null;
        Method getAveragePowerForCpuCore = null;
        Method getTimeAtSpeed = null;

        // The stats window, passed to every per-uid timer query in this method.
        int calBins = statsType;

        try {
            getNumberSpeedSteps = ReflectUtils.findMethod(PowerProfile.class,
                    "getNumSpeedSteps", null);
        } catch (Exception e) {
            Log.e("PowerUsageSummary", "Exception:", e);
            getNumberSpeedSteps = null;
        }

        int numSpeedSteps;
        // A speed-step count means the older single-cluster model; without it one placeholder step
        // is used and the cluster methods carry the CPU math.
        if (getNumberSpeedSteps != null) {
            numSpeedSteps = (Integer) ReflectUtils.invokeMethod(powerProfile,
                    getNumberSpeedSteps);
        } else {
            // Without speed steps the cpu power is read per cluster
            numSpeedSteps = valueOne;
            try {
                getNumberClusters = ReflectUtils.findMethod(PowerProfile.class,
                        "getNumCpuClusters", null);
                getSpeedStepsInCluster = ReflectUtils.findMethod(PowerProfile.class,
                        "getNumSpeedStepsInCpuCluster", new Class[] {int.class });
                getAveragePowerForCpuCore = ReflectUtils.findMethod(PowerProfile.class,
                        "getAveragePowerForCpuCore", new Class[] {int.class, int.class });
                getTimeAtSpeed = ReflectUtils.findMethod(BatteryStats.Uid.class, "getTimeAtCpuSpeed",
                        new Class[] {int.class, int.class, int.class });
                if (getNumberClusters == null || getSpeedStepsInCluster == null
                        || getAveragePowerForCpuCore == null || getTimeAtSpeed == null) {
                    Log.i("PowerUsageSummary", "Reflect method for android 6.0.1 error!");
                    // A missing cluster method ends collection here: no uid entries, no kernel
                    // charge, no CPU, mobile or sensor hardware entries; refreshStats2 still runs
                    // afterwards.
                    return;
                }
            } catch (Exception e) {
                Log.e("PowerUsageSummary", "Exception:", e);
            }
        }

        // Sized by speed steps; in cluster mode both arrays have one slot and are unused by the
        // cluster formula.
        double[] powerCpuNormal = new double[numSpeedSteps];
        long[] cpuSpeedStepTimes = new long[numSpeedSteps];
        long appWarkLock = 0;

        for (int p = 0; p < cpuSpeedStepTimes.length; p++) {
            // Average active CPU current per speed step, indexed the same way as the per-step time
            // arrays.
            powerCpuNormal[p] = powerProfile.getAveragePower("cpu.active", p);
        }

        // appWakeTime holds mobile power per packet, powerRatio radio power per millisecond and
        // wifiPowerPerPacket wifi power per packet; all three are fixed for the whole uid loop.
        double appWakeTime = getRadioPowerRatio();
        double powerRatio = getRadioPowerPerMs();
        double wifiPowerPerPacket = getWifiPowerRatio();

        // References to specific uid and process entries, filled during the loop so their power
        // can be merged into the uid 1000 entry afterwards.
        UsageEntry rootApp = null;
        UsageEntry osApp = null;
        UsageEntry dex2oatApp = null;
        UsageEntry pathoatApp = null;
        UsageEntry nonpackageApp = null;
        UsageEntry nonpackageApp1 = null;

        lastComputedRealtimeUs = computedRealtimeUs;

        // The screen and GPU arrays are index-aligned with this SparseArray: slot iu of each array
        // belongs to the uid at index iu.
        SparseArray<? extends BatteryStats.Uid> uidStatsArray = batteryStats.getUidStats();
        int numUid = uidStatsArray.size();
        int[] mUidArray = new int[numUid];
        long[] mGpuTimeArray = new long[numUid];
        long[] mScreenTimeArray = new long[numUid];
        double mGpuPowerArray[] = new double[numUid];
        double mScreenPowerArray[] = new double[numUid];
        for (int i = 0; i < mUidArray.length; i++) {
            mUidArray[i] = uidStatsArray.keyAt(i);
        }

        // With isPem the binder fills screen and GPU time and power; otherwise only screen values
        // come from the stats service, and GPU values are read per uid later.
        if (isPem) {
            if (pemBinder != null) {
                fetchDisplayList(calBins, mUidArray, mGpuTimeArray, mScreenTimeArray,
                        mGpuPowerArray, mScreenPowerArray);
            }
        } else {
            // Reflective call on the stats service proxy; when the method is absent both screen
            // arrays stay zero.
            try {
                method = ReflectUtils.findMethod(internalStatsClass, "getAllUidScreenConsumption",
                        new Class[] {long.class, int.class, int[].class, long[].class, double[].class });
                if (method != null) {
                    ReflectUtils.invokeMethod(batteryStatsService, method, realtimeUs,  calBins, mUidArray,
                            mScreenTimeArray, mScreenPowerArray);
                }
            } catch (Exception e) {
                Log.e("PowerUsageSummary", "Exception:", e);
            }
        }

        // Optional per-process and per-uid CPU APIs; each missing one is treated as a zero reading
        // below.
        Method getCpuSpeedTimeStep = null;
        Method getUidTimeAtCpuSpeed = null;
        Method getProcessStats = null;
        Method getUserCpuTime = null;
        Method getSystemCpuTime = null;

        try {
            getCpuSpeedTimeStep = ReflectUtils.findMethod(BatteryStats.Uid.Proc.class,
                    "getTimeAtCpuSpeedStep", new Class[] { int.class, int.class});
        } catch (Exception e) {
            Log.e("PowerUsageSummary", "Exception:", e);
        }
        try {
            getUidTimeAtCpuSpeed = ReflectUtils.findMethod(BatteryStats.Uid.class,
                    "getTimeAtCpuSpeed", new Class[] { int.class, int.class});
        } catch (Exception e) {
            Log.e("PowerUsageSummary", "Exception:", e);
        }

        try {
            getProcessStats = ReflectUtils.findMethod(BatteryStats.Uid.class,
                    "getProcessStats", null);
        } catch (Exception e) {
            Log.e("PowerUsageSummary", "Exception:", e);
        }

        try {
            getUserCpuTime = ReflectUtils.findMethod(BatteryStats.Uid.class,
                    "getUserCpuTimeUs", new Class[]{int.class});
        } catch (Exception e) {
            Log.e("PowerUsageSummary", "Exception:", e);
        }

        try {
            getSystemCpuTime = ReflectUtils.findMethod(BatteryStats.Uid.class,
                    "getSystemCpuTimeUs", new Class[]{int.class});
        } catch (Exception e) {
            Log.e("PowerUsageSummary", "Exception:", e);
        }

        // Track all processes
        for (int iu = 0; iu < numUid; iu++) {
            BatteryStats.Uid u = uidStatsArray.valueAt(iu);
            // Negative uids are skipped; the loop index still advances, so the array alignment
            // with uidStatsArray holds.
            if (u.getUid() < 0) {
                continue;
            }
            double power = 0;
            long timeUs = 0;

            String maxCpuName = null;
            Map<String, ? extends BatteryStats.Uid.Proc> processStats = null;
            // Without a process map the uid gets no CPU power or time, though its other costs are
            // still priced.
            if (getProcessStats != null) {
                processStats = (Map<String, ? extends BatteryStats.Uid.Proc>) ReflectUtils
                        .invokeMethod(u, getProcessStats);
            }
            double maxCpuPower = 0;
            long timeAtCpuSpeedTotal = 0;
            if (processStats == null || processStats.size() <= 0) {
                // No process data
                timeAtCpuSpeedTotal = 0;
                power = 0;
                timeUs = 0;
                maxCpuName = null;
            } else {
                // Process CPU time
                if (sdkVersion >= 23) {
                    // From SDK 23 CPU time comes from uid-level user and system microseconds,
                    // priced by how that time splits across speeds.
                    long userTime;
                    long systemTime;
                    long totalTimeUs = 0;
                    long timeAtProfileTotal = 0;
                    if (getUserCpuTime != null) {
                        userTime = (Long) ReflectUtils.invokeMethod(u, getUserCpuTime, calBins);
                    } else {
                        userTime = 0;
                    }
                    if (getSystemCpuTime != null) {
                        systemTime = (Long) ReflectUtils.invokeMethod(u, getSystemCpuTime, calBins);
                    } else {
                        systemTime = 0;
                    }
                    // User plus system microseconds to milliseconds, e.g. 3,000,000 + 1,000,000 µs
                    // gives 4000 ms.
                    long timeMs = (userTime + systemTime) / 1000L;

                    double calpower = 0;
                    // Cluster mode needs two passes: the first totals time over every cluster and
                    // step, the second gives each step its share of timeMs at that core's current.
                    if (getNumberSpeedSteps == null) {
                        int clustersNumber = (Integer) ReflectUtils.invokeMethod(powerProfile, getNumberClusters);
                        Log.d("PowerUsageSummary", "getNumCpuClusters: "
                                + clustersNumber);
                        for (int cluster = 0; cluster < clustersNumber; cluster++) {
                            // Not all clusters might have the same
                            // number of speed steps.
                            int numSpeedStepInCluster = (Integer) ReflectUtils.invokeMethod(
                                    powerProfile, getSpeedStepsInCluster, cluster);
                            for (int step = 0; step < numSpeedStepInCluster; step++) {
                                timeAtProfileTotal += (Long) ReflectUtils.invokeMethod(u,
                                        getTimeAtSpeed, cluster, step, calBins);
                            }
                        }
                        // Clamped to at least 1 so the share division below never divides by zero.
                        timeAtProfileTotal = timeAtProfileTotal > 1 ? timeAtProfileTotal : 1;
                        Log.d("PowerUsageSummary", "totalTimeAtSpeeds: "
                                + timeAtProfileTotal);
                        for (int cluster = 0; cluster < clustersNumber; cluster++) {
                            // Not all clusters might have the same
                            // number of speed steps.
                            int numSpeedStepInCluster = (Integer) ReflectUtils.invokeMethod(
                                    powerProfile, getSpeedStepsInCluster, cluster);
                            Log.d("PowerUsageSummary",
                                    "getNumSpeedStepsInCpuCluster: "
                                            + numSpeedStepInCluster + " cluster: "
                                            + cluster);
                            for (int step = 0; step < numSpeedStepInCluster; step++) {
                                long timeAtProfileSpeed = (Long) ReflectUtils.invokeMethod(
                                        u, getTimeAtSpeed, cluster, step, calBins);
                                // Worked case: one cluster with two steps whose times split 3:1,
                                // timeMs 1000, currents 100 and 200 mA: 750 × 100 + 250 × 200 =
                                // 125,000 mA·ms, about 0.035 mAh after the hourly divide.
                                calpower += (timeAtProfileSpeed / (double) timeAtProfileTotal) * timeMs
                                        * (Double) ReflectUtils.invokeMethod(powerProfile,
                                                getAveragePowerForCpuCore, cluster, step);
                            }
                        }
                        Log.d("PowerUsageSummary", "in 6.0.1--cpuPowerMaMs: " + calpower);
                    } else {
                        // Single-cluster mode: same weighting with per-step uid times and the
                        // cpu.active currents, the total clamped to 1.
                        for (int p = 0; p < cpuSpeedStepTimes.length; p++) {
                            if (getUidTimeAtCpuSpeed != null) {
                                cpuSpeedStepTimes[p] = (Long) ReflectUtils.invokeMethod(u,
                                        getUidTimeAtCpuSpeed, p, calBins);
                            }
                            totalTimeUs += cpuSpeedStepTimes[p];
                        }

                        // Divide by zero proof
                        totalTimeUs = Math.max(totalTimeUs, 1);

                        for (int p = 0; p < cpuSpeedStepTimes.length; p++) {
                            calpower += ((double) cpuSpeedStepTimes[p] / totalTimeUs) * timeMs
                                    * powerCpuNormal[p];
                        }
                    }
                    timeAtCpuSpeedTotal += timeMs;
                    power += calpower;
                    Log.i("PowerUsageSummary", "uid =  " + u.getUid()
                            + ", cpuTimeMs=" + timeMs + ",cpuPowerMaMs= " + calpower);
                    timeUs = 0;
                    // Foreground times are summed into timeUs; the entry is named after the
                    // process with the largest user + system + foreground time.
                    for (Map.Entry<String, ? extends BatteryStats.Uid.Proc> ent : processStats.entrySet()) {
                        BatteryStats.Uid.Proc ps = ent.getValue();
                        long foreTime = ps.getForegroundTime(calBins);
                        timeUs += foreTime;
                        long curCpuTimeUs = ps.getUserTime(calBins) + ps.getSystemTime(calBins) + foreTime;
                        String name = ent.getKey();
                        // A name starting with "*" holds only until any other name is seen, and
                        // never displaces a name without "*".
                        if (maxCpuName == null || maxCpuName.startsWith("*")) {
                            maxCpuName = name;
                            maxCpuPower = curCpuTimeUs;
                        } else {
                            if (maxCpuPower < curCpuTimeUs && !name.startsWith("*")) {
                                maxCpuName = name;
                                maxCpuPower = curCpuTimeUs;
                            }
                        }
                    }
                } else {
                    // Below SDK 23 each process is priced on its own with per-process step times
                    // and the results summed into the uid's power.
                    power = 0;
                    timeUs = 0;
                    for (Map.Entry<String, ? extends BatteryStats.Uid.Proc> ent : processStats.entrySet()) {
                        BatteryStats.Uid.Proc ps = ent.getValue();
                        long timeMs = (ps.getUserTime(calBins) + ps.getSystemTime(calBins)) * 10L;
                        timeUs += ps.getForegroundTime(calBins) * 10L;
                        // tn totals this process's step times and is set to 1 when zero so the
                        // shares below stay defined.
                        int tn = 0;
                        for (int p = 0; p < cpuSpeedStepTimes.length; p++) {
                            if (getCpuSpeedTimeStep != null) {
                                cpuSpeedStepTimes[p] = (Long) ReflectUtils.invokeMethod(ps,
                                        getCpuSpeedTimeStep, p, calBins);
                            }
                            tn += cpuSpeedStepTimes[p];
                        }

                        // Divide by zero proof
                        if (tn == 0) {
                            tn = 1;
                        }
                        double procPower = 0;
                        for (int p = 0; p < cpuSpeedStepTimes.length; p++) {
                            procPower += ((double) cpuSpeedStepTimes[p] / tn) * timeMs * powerCpuNormal[p];
                        }

                        // Keeps track of the highest consumer
                        if (maxCpuName == null || maxCpuName.startsWith("*")) {
                            // Same naming rule as the SDK 23 path, but ranked by each process's
                            // priced power instead of its CPU time.
                            maxCpuName = ent.getKey();
                            maxCpuPower = procPower;
                        } else {
                            if (maxCpuPower < procPower && !ent.getKey().startsWith("*")) {
                                maxCpuName = ent.getKey();
                                maxCpuPower = procPower;
                            }
                        }
                        power += procPower;
                        timeAtCpuSpeedTotal += timeMs;
                    }
                }
            }

            // The uid's CPU time is the larger of its priced CPU time and its summed foreground
            // time.
            if (timeUs > timeAtCpuSpeedTotal) {
                timeAtCpuSpeedTotal = timeUs;
            }

            cpuTime += timeAtCpuSpeedTotal;

            // Process power data
            double totalTimePower = power / (60 * 60 * 1000);

            // Add wakelock timers
            long totalMaxTime = 0;

            // Partial wakelock time is charged separately at the awake current because it keeps
            // the CPU up beyond the priced CPU time.
            Method getWakelockStats = null;
            try {
                getWakelockStats = ReflectUtils.findMethod(BatteryStats.Uid.class,
                        "getWakelockStats", null);
            } catch (Exception e) {
                Log.e("PowerUsageSummary", "Exception:", e);
            }
            Map<String, ? extends BatteryStats.Uid.Wakelock> wakelockStats = null;
            if (getWakelockStats != null) {
                wakelockStats = (Map<String, ? extends BatteryStats.Uid.Wakelock>) ReflectUtils
                        .invokeMethod(u, getWakelockStats);
            }

            // Only partial wake timers are summed; a wakelock without one contributes nothing.
            if (wakelockStats != null && wakelockStats.size() > 0) {
                for (Map.Entry<String, ? extends BatteryStats.Uid.Wakelock> wakelockEntry : wakelockStats
                        .entrySet()) {
                    BatteryStats.Uid.Wakelock wakelock = wakelockEntry.getValue();
                    BatteryStats.Timer timer = wakelock.getWakeTime(BatteryStats.WAKE_TYPE_PARTIAL);
                    if (timer != null) {
                        totalMaxTime += timer.getTotalTimeLocked(realtimeUs, calBins);
                    }
                }
            }
            // The all-app wakelock total is kept for the kernel wake charge after the loop.
            appWarkLock += totalMaxTime;
            long awakeTimeMs = totalMaxTime / 1000;
            // CPU power in mA·ms becomes mAh, and wakelock milliseconds are priced at cpu.awake,
            // e.g. 1,800,000 ms × 30 mA / 3,600,000 = 15 mAh.
            double values = totalTimePower
                    + awakeTimeMs * powerProfile.getAveragePower("cpu.awake") / (60 * 60 * 1000);

            cpuPower += values;
            cpuTime += awakeTimeMs;

            // Add cell usage
            long mobileRx = u.getNetworkActivityPackets(BatteryStats.NETWORK_MOBILE_RX_DATA, statsType);
            long mobileTx = u.getNetworkActivityPackets(BatteryStats.NETWORK_MOBILE_TX_DATA, statsType);
            long mobileRxByte = u.getNetworkActivityBytes(BatteryStats.NETWORK_MOBILE_RX_DATA, statsType);
            long mobileTxByte = u.getNetworkActivityBytes(BatteryStats.NETWORK_MOBILE_TX_DATA, statsType);
            long mobileActiveTime = u.getMobileRadioActiveTime(statsType);

            double mobilePower;
            // Active radio time, when known, is priced per millisecond: 120,000,000 µs / 1000 =
            // 120,000 ms × 200 mA / 3,600,000 ≈ 6.67 mAh; otherwise packet counts are priced per
            // packet.
            if (mobileActiveTime > 0) {
                // Use the radio active time when it is known
                mobileRadioActiveTotal += mobileActiveTime;
                mobilePower = mobileActiveTime * powerRatio / 1000;
            } else {
                mobilePower = (mobileRx + mobileTx) * appWakeTime;
            }

            values += mobilePower;
            mobileDataPower += mobilePower;
            mobileDataTime += mobileActiveTime;

            // Calculate wifi usage
            long mWifiBCRx = u.getNetworkActivityPackets
                    (BatteryStats.NETWORK_WIFI_RX_DATA, statsType);
            long mWifiBCTx = u.getNetworkActivityPackets
                    (BatteryStats.NETWORK_WIFI_TX_DATA, statsType);
            long mWiFiBCRxByte = u.getNetworkActivityBytes
                    (BatteryStats.NETWORK_WIFI_RX_DATA, statsType);
            long mWiFiBCTxByte = u.getNetworkActivityBytes
                    (BatteryStats.NETWORK_WIFI_TX_DATA, statsType);

            // Wifi cost has four parts: packets at the per-packet ratio, running time at wifi.on,
            // scan time at wifi.scan and each batched-scan bin at its own current.
            double totalWifiTxTimePower = (mWifiBCRx + mWifiBCTx) * wifiPowerPerPacket;
            wifiPower += totalWifiTxTimePower;
            long wifiRunningTimeMs = u.getWifiRunningTime(realtimeUs, calBins) / 1000;
            wifiRunningTime += wifiRunningTimeMs;
            // Running time priced at wifi.on, e.g. 3,600,000 ms × 3 mA / 3,600,000 = 3 mAh.
            double mapTG3G = wifiRunningTimeMs * powerProfile.getAveragePower("wifi.on") / (60 * 60 * 1000);
            wifiPower += mapTG3G;
            double value5 = u.getWifiScanTime(realtimeUs, calBins) / 1000L
                    * powerProfile.getAveragePower("wifi.scan") / (60 * 60 * 1000);
            // totalPercentage is this uid's total power in mAh, not a percentage; values already
            // includes CPU, wakelock and mobile power.
            double totalPercentage = values + totalWifiTxTimePower + mapTG3G + value5;
            wifiPower += value5;
            // Batched-scan time is priced per bin using the bin-indexed wifi.batchedscan current.
            for (int bin = 0; bin < BatteryStats.Uid.NUM_WIFI_BATCHED_SCAN_BINS; bin++) {
                double value6 = u.getWifiBatchedScanTime(bin, realtimeUs, calBins) / 1000L
                        * powerProfile.getAveragePower("wifi.batchedscan", bin) / (60 * 60 * 1000);
                totalPercentage += value6;
                wifiPower += value6;
            }

            double screenPowerNew;
            long screenTimeTemp;
            double gpsPower;
            long gpsTime;

            // Screen power from the filled arrays is divided by 3600 before joining the uid total;
            // screen time is taken as given.
            screenPowerNew = mScreenPowerArray[iu] / 3600;
            screenTimeTemp = mScreenTimeArray[iu];
            totalPercentage += screenPowerNew;
            screenPower += screenPowerNew;
            screenTime += screenTimeTemp;
            // gpsPower and gpsTime hold the GPU values: from the binder arrays with isPem,
            // otherwise from reflective per-uid calls on the snapshot, 0 when a method is absent.
            if (isPem) {
                gpsPower = mGpuPowerArray[iu] / 3600;
                gpsTime = mGpuTimeArray[iu];
            } else {
                Method getGpuTimeLocked = ReflectUtils.findMethod(statsImplClass,
                        "getGpuTimeLocked", new Class[] { int.class, long.class, int.class });
                if (getGpuTimeLocked != null) {
                    gpsTime = (Long) ReflectUtils.invokeMethod(batteryStats, getGpuTimeLocked,
                            u.getUid(), realtimeUs, calBins);
                } else {
                    gpsTime = 0;
                }
                Method getGpuPowerLocked = ReflectUtils.findMethod(statsImplClass,
                        "getGpuPowerLocked", new Class[] { int.class, long.class, int.class });
                if (getGpuPowerLocked != null) {
                    gpsPower = (Double) ReflectUtils.invokeMethod(batteryStats, getGpuPowerLocked,
                            u.getUid(), realtimeUs, calBins) / 3600;
                } else {
                    gpsPower = 0;
                }
            }
            totalPercentage += gpsPower;
            gpuPower += gpsPower;
            gpuTime += gpsTime;

            Log.i("PowerUsageSummary", "UID " + u.getUid()
                    + ": gpuTime=" + gpsTime + ", gpuPower=" + gpsPower
                    + ", screenTime=" + screenTimeTemp + ", screenPower=" + screenPowerNew + ", power = " + totalPercentage);

            // Each sensor's on-time is priced at its own current and added to the uid total and
            // the sensor sums.
            SparseArray<? extends BatteryStats.Uid.Sensor> sensorStats = u.getSensorStats();
            final int z = sensorStats.size();
            long sensorLongTime = 0;
            for (int ns = 0; ns < z; ns++) {
                BatteryStats.Uid.Sensor mSensor = sensorStats.valueAt(ns);
                int sensorNumber = sensorStats.keyAt(ns);
                BatteryStats.Timer timer = mSensor.getSensorTime();
                long sensorTimeMs = timer.getTotalTimeLocked(realtimeUs, calBins) / 1000;
                double value8;
                switch (sensorNumber) {
                // GPS is priced at gps.on, and its time is kept as the entry's gpsTime; with
                // several GPS timers the last one wins.
                case BatteryStats.Uid.Sensor.GPS:
                    value8 = powerProfile.getAveragePower("gps.on");
                    sensorLongTime = sensorTimeMs;
                    break;
                default:
                    // Other sensors use the rated power of the sensor whose handle matches; no
                    // match gives 0.
                    List<Sensor> list = sensorManager.getSensorList(Sensor.TYPE_ALL);
                    double temp = 0;
                    for (Sensor s : list) {
                        if (s.getHandle() == sensorNumber) {
                            temp = s.getPower();
                            break;
                        }
                    }
                    value8 = temp;
                    // Rated power below 0 or above 10 is replaced by 2.
                    if (value8 < 0 || value8 > 10) {
                        value8 = 2;
                    }
                }
                // Example: 5 mA for 60,000 ms gives 5 × 60,000 / 3,600,000 ≈ 0.083 mAh.
                value8 = value8 * sensorTimeMs / (60 * 60 * 1000);
                totalPercentage += value8;
                sensorPower += value8;
                sensorTime += sensorTimeMs;
            }

            UserHandle.getUserId(u.getUid());
            Log.v("PowerUsageSummary", "jdoe --- > u.getUid() = " + u.getUid() + ", power = " + totalPercentage);
            // Zero-power uids are dropped, except uid 0, whose entry must exist for the kernel
            // wake charge below.
            if (totalPercentage == 0 && u.getUid() != 0) {
                continue;
            }
            // Uids 1010 and 1001 get fixed service labels instead of a process name.
            if (u.getUid() == 1010) {
                maxCpuName = context.getString(R.string.wifi_service);
            } else if (u.getUid() == 1001) {
                maxCpuName = context.getString(R.string.phone_service);
            }

            // One app entry per uid carrying the total power and every raw counter; mobileActive
            // is converted to milliseconds.
            UsageEntry ue = new UsageEntry(context, null, maxCpuName, DrainType.APP, 0, u.getUid(),
                    new double[] { totalPercentage }, defaultIcon);

            ue.cpuTime = timeAtCpuSpeedTotal;
            ue.gpsTime = sensorLongTime;
            ue.wifiRunningTime = wifiRunningTimeMs;
            ue.cpuFgTime = timeUs;
            ue.wakeLockTime = awakeTimeMs;
            ue.mobileRxPackets = mobileRx;
            ue.mobileTxPackets = mobileTx;
            ue.mobileActive = mobileActiveTime / 1000L;
            ue.mobileActiveCount = u.getMobileRadioActiveCount(statsType);
            ue.wifiRxPackets = mWifiBCRx;
            ue.wifiTxPackets = mWifiBCTx;
            ue.mobileRxBytes = mobileRxByte;
            ue.mobileTxBytes = mobileTxByte;
            ue.wifiRxBytes = mWiFiBCRxByte;
            ue.wifiTxBytes = mWiFiBCTxByte;
            ue.processName = maxCpuName;
            ue.screenTime = screenTimeTemp;
            ue.gpuTime = gpsTime;

            // Service uids 1010, 1002 and 1001 count toward totalPower but go to their own lists;
            // addWifiUsage, addBluetoothUsage and addPhoneUsage later merge device costs into them
            // and place them in usageList.
            if (u.getUid() == 1010) {
                wifiServiceUsage.add(ue);
                wifiServicePower += totalPercentage;
                totalPower += totalPercentage;
                typeTotalPower += totalPercentage;
            } else if (u.getUid() == 1002) {
                bluetoothServiceUsage.add(ue);
                bluetoothServicePower += totalPercentage;
                totalPower += totalPercentage;
                typeTotalPower += totalPercentage;
            } else if (u.getUid() == 1001) {
                phoneServiceUsage.add(ue);
                totalPower += totalPercentage;
                typeTotalPower += totalPercentage;
            } else {
                // Only ordinary uids enter usageList here and raise the maxima used for scaling.
                usageList.add(ue);
                if (totalPercentage > maxPercentPower) {
                    maxPercentPower = totalPercentage;
                }
                if (totalPercentage > maxSinglePower) {
                    maxSinglePower = totalPercentage;
                }
                typeTotalPower += totalPercentage;
                totalPower += totalPercentage;
            }
            // Remembered for the merges and kernel charge after the loop; dex2oat and patchoat are
            // matched by entry name, the others by uid.
            if (u.getUid() == 0) {
                rootApp = ue;
            }
            if (u.getUid() == 1000) {
                osApp = ue;
            }
            if ("dex2oat".equals(ue.name)) {
                dex2oatApp = ue;
            }
            if ("patchoat".equals(ue.name)) {
                pathoatApp = ue;
            }
            if (u.getUid() == 1014) {
                nonpackageApp = ue;
            }
            if (u.getUid() == 9999) {
                nonpackageApp1 = ue;
            }
        }


        Log.v("PowerUsageSummary", "jdoe to do bug screen = " + screenPower
                + ", mGpuPower = " + gpuPower);

        if (rootApp != null) {
            // Awake time no app accounts for: battery uptime minus all app wakelock time minus
            // screen-on time, all in ms. Example: 3,600,000 − 1,000,000 − 1,800,000 = 800,000 ms.
            long wakeTime = batteryUptimeUs / 1000L - (appWarkLock / 1000L
                    + batteryStats.getScreenOnTime(realtimeUs, calBins) / 1000L);

            Log.v("PowerUsageSummary", "jdoe --- > wakeTimeMillis = "
                    + wakeTime + ", appWakelockTimeUs = " + (appWarkLock / 1000L)
                    + ", screen = " + (batteryStats.getScreenOnTime(realtimeUs, calBins) / 1000L)
                    + ", total = " + (batteryUptimeUs / 1000L));

            // A non-positive remainder is ignored; otherwise it is priced at cpu.awake, e.g.
            // 800,000 × 50 / 3,600,000 ≈ 11.1 mAh, and charged to uid 0.
            if (wakeTime > 0) {
                double screenPowerNew = wakeTime * powerProfile.getAveragePower("cpu.awake") / (60 * 60 * 1000);
                cpuPower += screenPowerNew;
                cpuTime += wakeTime;

                // Charge the remaining awake time to the kernel
                rootApp.wakeLockTime += wakeTime;
                // Both value and values[0] grow so the sort key and the power array stay in step.
                rootApp.value += screenPowerNew;
                rootApp.values[0] += screenPowerNew;
                if (rootApp.value > maxPercentPower) {
                    maxPercentPower = rootApp.value;
                }
                if (rootApp.value > maxSinglePower) {
                    maxSinglePower = rootApp.value;
                }

                typeTotalPower += screenPowerNew;
                totalPower += screenPowerNew;
            }
        }

        // Each merge adds counters and moves value into the uid 1000 entry, zeroing the source's
        // value so the power is not ranked twice.
        if (osApp != null && dex2oatApp != null) {
            mergeEntry(osApp, dex2oatApp, "dex2oat");
            osApp.value += dex2oatApp.value;
            dex2oatApp.value = 0;
            Log.v("PowerUsageSummary",
                    "systemApp add dex2oat dex2oat.values = " + dex2oatApp.values[0]);
        }
        if (osApp != null && pathoatApp != null) {
            mergeEntry(osApp, pathoatApp, "patchoat");
            osApp.value += pathoatApp.value;
            pathoatApp.value = 0;
            Log.v("PowerUsageSummary",
                    "systemApp add patchoat patchoat.values = " + pathoatApp.values[0]);
        }
        // The root merge comes after the kernel charge above, so that charge also ends up in the
        // uid 1000 entry.
        if (osApp != null && rootApp != null) {
            mergeEntry(osApp, rootApp, "osApp");
            osApp.value += rootApp.value;
            rootApp.value = 0;
            Log.v("PowerUsageSummary", "systemApp add osApp osApp.values = " + rootApp.values[0]);
        }
        if (osApp != null && nonpackageApp != null) {
            mergeEntry(osApp, nonpackageApp, "nonPackageApp");
            osApp.value += nonpackageApp.value;
            nonpackageApp.value = 0;
            Log.v("PowerUsageSummary", "systemApp add nonPackageApp nonPackageApp.values = "
                    + nonpackageApp.values[0]);
        }
        if (osApp != null && nonpackageApp1 != null) {
            mergeEntry(osApp, nonpackageApp1, "nonPackageApp1");
            osApp.value += nonpackageApp1.value;
            nonpackageApp1.value = 0;
            Log.v("PowerUsageSummary", "systemApp add nonPackageApp1 nonPackageApp1.values = "
                    + nonpackageApp1.values[0]);
        }

        // These read the totals the loop just built, so they must run after it.
        addCpuUsage();
        addMobileUsage();
        addSensorUsage();
    }

    private void addCpuUsage() {
        double cpuPowerNew;
        long cpuTimeNew;

        cpuPowerNew = cpuPower;
        cpuTimeNew = cpuTime;

        // Zero CPU power creates no CPU entry; buildPowerList also returns an empty list when
        // cpuPower is 0.
        if (cpuPowerNew != 0) {
            UsageEntry ue = addEntry(context.getString(R.string.power_cpu),
                    DrainType.CPU, cpuTimeNew, cpuPowerNew);
        }
    }

    private void addMobileUsage() {
        double dataPowerNew;

        dataPowerNew = mobileDataPower;

        Method getNetworkActivityBytes;

        // The mobile entry is created only for non-zero power; its time is derived from bytes, not
        // radio time.
        if (dataPowerNew != 0) {
            UsageEntry ue = addEntry(context.getString
                    (R.string.power_mobiledata), DrainType.MOBILEDATA,
                    0, dataPowerNew);

            // Global mobile byte counters are read reflectively; any reflective failure leaves the
            // bytes at their defaults and is logged.
            try {
                getNetworkActivityBytes = batteryStats.getClass()
                        .getDeclaredMethod("getNetworkActivityBytes", int.class, int.class);
                ue.mobileRxBytes = (Long)getNetworkActivityBytes.invoke(batteryStats, BatteryStats.NETWORK_MOBILE_RX_DATA, statsType);
                ue.mobileTxBytes = (Long)getNetworkActivityBytes.invoke(batteryStats, BatteryStats.NETWORK_MOBILE_TX_DATA, statsType);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                Log.e("PowerUsageSummary", "getNetworkActivityPackets reflect error");
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                Log.e("PowerUsageSummary", "getNetworkActivityPackets reflect error");
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                Log.e("PowerUsageSummary", "getNetworkActivityPackets reflect error");
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                Log.e("PowerUsageSummary", "getNetworkActivityPackets reflect error");
            }

            // usageTime is the rx plus tx byte total divided by 125, e.g. 250,000 bytes gives
            // 2000.
            ue.usageTime = (ue.mobileRxBytes + ue.mobileTxBytes) / 125;

            Log.v("PowerUsageSummary", "wbs.mobileRxBytes = " + ue.mobileRxBytes
                    + ", wbs.mobileTxBytes = " + ue.mobileTxBytes
                    + ", mMobileDataTime = " + mobileDataTime);
        }
    }

    /**
     * Hardware entry for the summed sensor power and time, created only when the power is
     * non-zero.
     */
    private void addSensorUsage() {
        double sensorPowerNew;
        long sensorTimeNew;

        sensorPowerNew = sensorPower;
        sensorTimeNew = sensorTime;

        if (sensorPowerNew != 0) {
            UsageEntry ue = addEntry(context.getString
                    (R.string.power_sensor), DrainType.SENSOR,
                    sensorTimeNew, sensorPowerNew);
        }
    }

    /**
     * Prices call time at radio.active, e.g. 600,000 ms × 150 mA / 3,600,000 = 25 mAh, and always
     * adds a phone hardware entry, even at zero.
     */
    private void addPhoneUsage() {
        long phoneOnTimeMs = batteryStats.getPhoneOnTime(realtimeUs, statsType)
                / 1000;
        double phoneOnPower = powerProfile.getAveragePower("radio.active")
                * phoneOnTimeMs / (60 * 60 * 1000);

        UsageEntry ue = addEntry(context.getString
                (R.string.power_phone), DrainType.PHONE,
                phoneOnTimeMs, phoneOnPower);
        // Call power is not inside any uid total, so it is added to totalPower here.
        totalPower += phoneOnPower;

        // Phone call usage is shown under the phone service entry
        if (phoneServiceUsage.size() > 0) {
            // Only the first uid 1001 entry receives the call power and counters and is then
            // placed in usageList; without one, call power stays only in the hardware list and
            // totalPower.
            UsageEntry phoneService = phoneServiceUsage.get(0);
            mergeEntry(phoneService, ue, "Phone");
            phoneService.values[0] += ue.values[0];
            phoneService.value += ue.value;
            phoneService.phoneOnTime = phoneOnTimeMs;
            usageList.add(phoneService);
        }
    }

    /**
     * Hardware entry for screen power already summed from the per-uid arrays, added only when
     * positive.
     */
    private void addScreenUsage() {
        Log.v("PowerUsageSummary", "jdoe--->mScreenTime = "
                + screenTime + ", mScreenPower = " + screenPower);

        if (screenPower > 0) {
            UsageEntry ue = addEntry(context.getString
                    (R.string.power_screen), DrainType.SCREEN,
                    screenTime, screenPower);
        }
    }

    /**
     * Hardware entry for GPU power already summed per uid, added only when positive.
     */
    private void addGpuUsage() {
        Log.v("PowerUsageSummary", "jdoe--->gpu mGpuPower = "
                + gpuPower + ", mGpuTime = " + gpuTime);

        if (gpuPower > 0) {
            UsageEntry ue = addEntry(context.getString
                    (R.string.power_gpu), DrainType.GPU,
                    gpuTime, gpuPower);
        }
    }

    /**
     * Prices radio-on time per signal-strength bin plus scanning time and records the bin 0 share
     * as noCoveragePercent.
     */
    private void addCellUsage() {
        double phoneOnPower = 0;
        long phoneOnTime = 0;
        long phoneSignalStrBin = 0;
        long mCellTime = 0;
        int mBins;
        try {
            // The bin count is read reflectively from SignalStrength; on failure 5 bins are
            // assumed.
            mBins = (Integer) ReflectUtils.getFieldValue(SignalStrength.class, null, "NUM_SIGNAL_STRENGTH_BINS");
        } catch (Exception e) {
            Log.e("PowerUsageSummary", "Exception:", e);
            mBins = 5;
        }
        Log.d("PowerUsageSummary", "BINS = " + mBins);

        for (int i = 0; i < mBins; i++) {
            long strengthTime = batteryStats.getPhoneSignalStrengthTime(i, realtimeUs, statsType)
                    / 1000;
            phoneOnPower += strengthTime * powerProfile.getAveragePower("radio.on", i)
                    / (60 * 60 * 1000);
            phoneOnTime += strengthTime;
            // Bin 0 time is kept apart to compute the no-coverage share.
            if (i == 0) {
                phoneSignalStrBin = strengthTime;
            }
        }

        long scanningTime = batteryStats.getPhoneSignalScanningTime(realtimeUs, statsType) / 1000;
        // Scanning time is ms while the bound is µs / 10,000, i.e. one tenth of battery realtime
        // in ms; for 10 h on battery, scanning above 1 h is ignored.
        if (scanningTime > batteryRealtimeUs / 10000) {
            scanningTime = 0;
        }
        phoneOnPower += scanningTime * powerProfile.getAveragePower("radio.scanning") / (60 * 60 * 1000);
        // Radio active time no app accounts for: global active time minus the per-app sum, in ms.
        mCellTime = (batteryStats.getMobileRadioActiveTime(realtimeUs, statsType) - mobileRadioActiveTotal) / 1000;

        // Non-zero cell power adds to totalPower and produces two entries: one in usageList and
        // one in the hardware list.
        if (phoneOnPower != 0) {
            totalPower += phoneOnPower;
            // Add Cell Standby application usage
            UsageEntry ue1 = new UsageEntry(context, null, context.getString(
                    R.string.power_cell_app), DrainType.CELL, 0, 0, new double[] {
                        phoneOnPower
                    }, defaultIcon);
            // noCoveragePercent is bin 0 time over total radio-on time, e.g. 600,000 of 6,000,000
            // ms gives 10; skipped when the total is 0.
            ue1.usageTime = phoneOnTime;
            if (phoneOnTime != 0) {
                ue1.noCoveragePercent = phoneSignalStrBin * 100.0 / phoneOnTime;
            }
            usageList.add(ue1);
            UsageEntry ue = addEntry(context.getString
                    (R.string.power_cell), DrainType.CELL,
                    phoneOnTime, phoneOnPower);
            if (phoneOnTime != 0) {
                ue.noCoveragePercent = phoneSignalStrBin * 100.0 / phoneOnTime;
            }
            // Only the hardware entry carries the unattributed active time and the unknown active
            // count.
            ue.mobileActive = mCellTime;
            ue.mobileActiveCount = batteryStats.getMobileRadioActiveUnknownCount(statsType);
        }
    }

    /**
     * The local wifiPower declared below shadows the field; this.wifiPower is the per-app wifi sum
     * from collectUsage.
     */
    private void addWifiUsage() {
        long wifiOnTimeMs = 0;
        long wifiRunningTimeMs = 0;
        long wifiEnergy = 0;
        wifiOnTimeMs = batteryStats.getWifiOnTime(realtimeUs, statsType) / 1000;
        // Global running time minus the per-app sum, clamped at 0 when the per-app sum is larger.
        wifiRunningTimeMs = batteryStats.getGlobalWifiRunningTime(realtimeUs, statsType) / 1000
                - wifiRunningTime;
        if (wifiRunningTimeMs < 0) {
            wifiRunningTimeMs = 0;
        }
        double wifiPower = (wifiOnTimeMs * wifiEnergy *
                powerProfile.getAveragePower("wifi.on") +
                wifiRunningTimeMs * powerProfile.getAveragePower("wifi.on")) /
                (60 * 60 * 1000);

        // A single OS version, model and board-platform prefix take a separate path that folds all
        // wifi service entries into the hardware entry.
        if (osVersion != null && osVersion.equals("2.0")
                && deviceModel != null && deviceModel.equals("PD1421")
                && boardPlatform != null && boardPlatform.startsWith("mt67")) {
            double wifiSum = wifiPower + wifiServicePower;
            if (wifiSum != 0) {
                UsageEntry ue = addEntry(context.getString(R.string.power_wifi), DrainType.WIFI,
                        wifiRunningTimeMs, wifiSum);
                mergeAll(ue, wifiServiceUsage, "WIFI");
            }
        } else {
            // ap on-time comes from the binder with isPem, or from a reflective call on the
            // snapshot divided by 1000 otherwise; it is priced at wifi.ap.
            long apOnTime = 0;
            if (isPem) {
                if (pemBinder != null) {
                    apOnTime = getApTime(statsType);
                }
            } else {
                Method getAPOnTime = ReflectUtils.findMethod(statsImplClass,
                        "getAPOnTime", new Class[] { long.class, int.class });
                if (getAPOnTime != null) {
                    apOnTime = (Long) ReflectUtils.invokeMethod(batteryStats, getAPOnTime,
                            realtimeUs, statsType) / 1000;
                }
            }
            double calPowerAp = (apOnTime * powerProfile.getAveragePower("wifi.ap"))
                    / (60 * 60 * 1000);
            wifiPower += calPowerAp;

            // The hardware entry shows unattributed wifi power plus the per-app wifi sum, with the
            // unattributed running time.
            UsageEntry ue = addEntry(context.getString
                    (R.string.power_wifi), DrainType.WIFI,
                    wifiRunningTimeMs, wifiPower + this.wifiPower);

            // Global wifi byte counters are read reflectively; failures are logged and leave the
            // bytes unset.
            try {
                Method getNetworkActivityBytes = batteryStats.getClass()
                        .getDeclaredMethod("getNetworkActivityBytes", int.class,int.class);
                ue.wifiRxBytes = (Long)getNetworkActivityBytes.invoke(batteryStats, BatteryStats.NETWORK_WIFI_RX_DATA, statsType);
                ue.wifiTxBytes = (Long)getNetworkActivityBytes.invoke(batteryStats, BatteryStats.NETWORK_WIFI_TX_DATA, statsType);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                Log.e("PowerUsageSummary", "getNetworkActivityPackets reflect error");
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                Log.e("PowerUsageSummary", "getNetworkActivityPackets reflect error");
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                Log.e("PowerUsageSummary", "getNetworkActivityPackets reflect error");
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                Log.e("PowerUsageSummary", "getNetworkActivityPackets reflect error");
            }

            // Only the unattributed part joins totalPower, since the per-app wifi power is already
            // in the uid totals.
            totalPower += wifiPower;
            // The first uid 1010 entry's power is folded into a new uid 1010 entry, which goes
            // into usageList only when the combined power is positive.
            if (wifiServiceUsage.size() > 0) {
                wifiPower += wifiServiceUsage.get(0).value;
            }

            if (wifiPower > 0) {
                UsageEntry ue0 = new UsageEntry(context, null, context.getString(
                        R.string.wifi_service), DrainType.APP, 0, 1010,
                        new double[] {
                                0
                        }, defaultIcon);
                ue0.values[0] += wifiPower;
                ue0.value += wifiPower;
                ue0.wifiRunningTime += wifiRunningTimeMs;
                ue0.uid = 1010;
                usageList.add(ue0);
            }
        }
    }

    /**
     * Idle time is computed battery realtime minus screen-on time, e.g. (36,000,000,000 −
     * 7,200,000,000) / 1000 = 28,800,000 ms at cpu.idle 5 mA gives 40 mAh.
     */
    private void addIdleUsage() {
        long idleTimeMs = (computedRealtimeUs - batteryStats.getScreenOnTime(realtimeUs,
                statsType)) / 1000;
        double idlePower = (idleTimeMs * powerProfile.getAveragePower("cpu.idle"))
                / (60 * 60 * 1000);
        // Non-zero idle power adds to totalPower and yields a hardware entry plus a matching entry
        // in usageList.
        if (idlePower != 0) {
            totalPower += idlePower;
            UsageEntry ue0 = addEntry(context.getString(R.string.power_idle), DrainType.IDLE,
                    idleTimeMs, idlePower);

            // Add Idle application usage
            UsageEntry ue1 = new UsageEntry(context, null, context.getString(
                    R.string.power_idle_app), DrainType.IDLE, 0, 0, new double[] {
                        idlePower
                    }, defaultIcon);
            ue1.usageTime = idleTimeMs;
            usageList.add(ue1);
        }
    }

    /**
     * Bluetooth power comes from controller activity from SDK 23, from on and active state times
     * on SDK 21 and 22, and stays 0 below SDK 21.
     */
    private void addBluetoothUsage() {
        double btPower = 0;
        long btTime = 0;
        // Calculate bluetooth power usage
        if (sdkVersion != 22 && sdkVersion != 21) {
            if (sdkVersion >= 23) {
                double idleCurrent = powerProfile.getAveragePower("bluetooth.controller.idle");
                double rxCurrent = powerProfile.getAveragePower("bluetooth.controller.rx");
                double txCurrent = powerProfile.getAveragePower("bluetooth.controller.tx");

                long idleTimeMs = 0;
                long rxTimeMs = 0;
                long txTimeMs = 0;

                Method getControllerActivity;
                double value = 0;
                // Activity indexes 0, 2 and 1 are read as idle, rx and tx time and index 3 as a
                // reported power figure.
                getControllerActivity = ReflectUtils.findMethod(statsImplClass,
                        "getBluetoothControllerActivity", new Class[] { int.class, int.class });
                if (getControllerActivity != null) {
                    idleTimeMs = (Long) ReflectUtils.invokeMethod(batteryStats,
                            getControllerActivity, 0, statsType);
                    rxTimeMs = (Long) ReflectUtils.invokeMethod(batteryStats,
                            getControllerActivity, 2, statsType);
                    txTimeMs = (Long) ReflectUtils.invokeMethod(batteryStats,
                            getControllerActivity, 1, statsType);
                    // The reported figure is divided by 3.6E06, the milliseconds in an hour, the
                    // same factor the current × time formulas use.
                    value = ((Long) ReflectUtils.invokeMethod(batteryStats,
                            getControllerActivity, 3, statsType)).longValue()
                            / 3.6E06;
                }
                // A zero reported figure falls back to pricing each controller time at its own
                // current.
                if (value == 0) {
                    double calPower = (idleCurrent * idleTimeMs
                            + rxCurrent * rxTimeMs
                            + txCurrent * txTimeMs)
                            / (60 * 60 * 1000);
                    btPower += calPower;
                } else {
                    btPower += value;
                }
                btTime += (idleTimeMs + rxTimeMs + txTimeMs);

                Log.d("PowerUsageSummary", "Idle: time=" + idleTimeMs + ", onTime=" + rxTimeMs + ", activeTime="
                        + txTimeMs + ",power=" + btPower);
            }
        } else {
            long onTimeMs = 0;
            long activeTimeMs = 0;
            Method getBluetoothStateTime = ReflectUtils.findMethod(statsImplClass,
                    "getBluetoothStateTime",
                    new Class[] { int.class, long.class, int.class });
            if (getBluetoothStateTime != null) {
                onTimeMs = (Long) ReflectUtils.invokeMethod(batteryStats, getBluetoothStateTime,
                        1, realtimeUs,
                        statsType) / 1000;
                activeTimeMs = (Long) ReflectUtils.invokeMethod(batteryStats,
                        getBluetoothStateTime,
                        2,
                        realtimeUs, statsType) / 1000;
            }
            // Fixed currents price on and active time, e.g. 3,600,000 ms on and 0 active gives 0.8
            // mAh.
            double calPower = 0.8 * onTimeMs / (60 * 60 * 1000) + 22.0 * activeTimeMs / (60 * 60 * 1000);
            btPower += calPower;
            btTime += onTimeMs;
            Log.d("PowerUsageSummary", "Idle: time=" + 0 + ", onTime=" + onTimeMs + ", activeTime=" + activeTimeMs
                    + ",power=" + btPower);
        }

        // The bluetooth hardware entry is added even at zero power, and its power joins
        // totalPower.
        UsageEntry ue = addEntry(context.getString(
                R.string.power_bluetooth), DrainType.BLUETOOTH,
                btTime, btPower);
        totalPower += btPower;

        // Only the first uid 1002 entry gets the device bluetooth power and counters and is then
        // placed in usageList.
        if (bluetoothServiceUsage.size() > 0) {
            UsageEntry mBluetoothService = bluetoothServiceUsage.get(0);
            mergeEntry(mBluetoothService, ue, "Bluetooth");
            mBluetoothService.values[0] += btPower;
            mBluetoothService.value += btPower;
            usageList.add(mBluetoothService);
        }
    }

    /**
     * Ratio to calculate radio power by identifying data packets received
     * or transmitted during the time mobile radio is in active state
     */
    private double getRadioPowerRatio() {
        // Converts radio.active to per-second power and divides by packets per second. Example:
        // 200 mA / 3600 with 3000 packets over 60,000 ms (50 per second) gives about 0.0011 per
        // packet.
        double mobileActiveAverage = powerProfile.getAveragePower("radio.active") / 3600;
        long radioDown = 0;
        long radioUp = 0;

        // Global mobile packet counts are read reflectively; any failure leaves them 0, which
        // selects the fixed rate below.
        try {
            Method getNetworkActivityPackets = batteryStats.getClass().getDeclaredMethod(
                    "getNetworkActivityPackets", int.class, int.class);
            radioDown = (Long) getNetworkActivityPackets.invoke(batteryStats,
                    BatteryStats.NETWORK_MOBILE_RX_DATA,
                    statsType);
            radioUp = (Long) getNetworkActivityPackets.invoke(batteryStats,
                    BatteryStats.NETWORK_MOBILE_TX_DATA, statsType);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            Log.e("PowerUsageSummary", "computeBatteryTimeRemaining reflect error");
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            Log.e("PowerUsageSummary", "computeBatteryTimeRemaining reflect error");
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            Log.e("PowerUsageSummary", "computeBatteryTimeRemaining reflect error");
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            Log.e("PowerUsageSummary", "computeBatteryTimeRemaining reflect error");
        }

        long activePackets = radioDown + radioUp;
        long mobileActiveTime = 0;

        // Global mobile active time in ms; a failure leaves it 0, which also selects the fixed
        // rate.
        try {
            Method getMobileRadioActiveTime =  batteryStats.getClass().getDeclaredMethod(
                    "getMobileRadioActiveTime", long.class, int.class);
            mobileActiveTime = (Long) getMobileRadioActiveTime.invoke(batteryStats,
                    realtimeUs, statsType)
                    / 1000;

        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            Log.e("PowerUsageSummary", "computeBatteryTimeRemaining reflect error");
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            Log.e("PowerUsageSummary", "computeBatteryTimeRemaining reflect error");
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            Log.e("PowerUsageSummary", "computeBatteryTimeRemaining reflect error");
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            Log.e("PowerUsageSummary", "computeBatteryTimeRemaining reflect error");
        }

        // Fall back to a fixed packet rate when no packets or no active time are known
        double powerFactor = (activePackets != 0 && mobileActiveTime != 0)
                ? (double) activePackets / mobileActiveTime * 1000
                : 61.03515625;
        // The packet rate is active packets per millisecond scaled by 1000, so the result is power
        // per packet.
        return mobileActiveAverage / powerFactor;
    }

    /**
     * Radio active power per millisecond
     */
    private double getRadioPowerPerMs() {
        // radio.active over the milliseconds in an hour, e.g. 200 / 3,600,000; collectUsage
        // multiplies it by active microseconds / 1000.
        return powerProfile.getAveragePower("radio.active") / (60 * 60 * 1000);
    }

    /**
     * Ratio to calculate wifi power by identifying data packets received
     * or transmitted during the time wifi is in active state
     */
    private double getWifiPowerRatio() {
        // Same shape as the radio ratio, but always divided by a fixed packet rate.
        return powerProfile.getAveragePower("wifi.active") / 3600 / 122.0703125;
    }

    /**
     * Adds the usage that is not tied to a single app, such as phone, screen, wifi and idle.
     */
    private void refreshStats2() {
        int which = statsType;
        final long elapsedRealtimeUs = SystemClock.elapsedRealtime() * 1000;
        batteryStats.computeBatteryRealtime(elapsedRealtimeUs, which);

        // Each device-wide add reads sums or service lists built by collectUsage; cell costs are
        // skipped when the device does not support mobile networks.
        addPhoneUsage();
        addScreenUsage();
        addGpuUsage();
        addWifiUsage();
        addBluetoothUsage();
        addIdleUsage();
        if (!isNoNetwork(context)) {
            addCellUsage();
        }
    }

    /**
     * Binds to the exported service by action and package with BIND_AUTO_CREATE; the binder
     * arrives later in pemConnection, and failures are only logged.
     */
    private void bindPemService() {
        try {
            Intent intent = new Intent("com.vivo.pem.PemService");
            intent.setPackage("com.vivo.pem");
            boolean result = context.getApplicationContext().bindService(intent, pemConnection, Context.BIND_AUTO_CREATE);
            Log.v("PowerUsageSummary", "connectPemService result = " + result);
        } catch (Exception e) {
            Log.v("PowerUsageSummary", "bindService:", e);
        }
    }

    /**
     * Orders entries by power, highest first
     */
    public class PowerDescComparator implements Comparator<Object> {
        /**
         * Compare power usage of two entries
         *
         * @return 1 or -1 or 0
         */
        @Override
        public int compare(Object obj0, Object obj1) {
            UsageEntry entry0 = (UsageEntry) obj0;
            UsageEntry entry1 = (UsageEntry) obj1;
            // Descending by value; equal values compare as 0, so ties keep their relative order in
            // a stable sort.
            if (entry1.value > entry0.value) {
                return 1;
            }
            return entry1.value < entry0.value ? -1 : 0;
        }
    }

    /**
     * First tunes a shared offset dValue so the rounded percentages sum to 100, then builds the
     * shown list, labels and icons, and sorts it by percentage.
     */
    public List<UsageEntry> buildPowerList(List<UsageEntry> usageEntries) {
        int dPercent = 0;
        double dValue = 0;
        int cPercent = 0;
        int gPercent = 0;
        // dValue moves by this step per pass, and the step grows by 0.05 once the offset has been
        // moved both down and up.
        double dValueStep = 0.05; // Step to tune the Percent value so sum is 100%
        int dTweak = 0;
        int cTweak = 0;
        int loopLimit = 5;
        int loopNum = 0;
        List<UsageEntry> mPowerItemList = new ArrayList<UsageEntry>();
        // At most 5 passes; with zero cpuPower no tuning runs and the input list is cleared below.
        while (cpuPower != 0 && loopNum < loopLimit) {
            loopNum++;
            dPercent = 0;
            cPercent = 0;
            gPercent = 0;
            for (UsageEntry ue : usageEntries) {
                double percentOfTotal = ue.getPower() / totalPower * 100;
                // The input is sorted by power, so the first entry under 0.1% ends the pass for
                // all remaining ones.
                if (percentOfTotal < 0.1) {
                    break;
                }
                double tPercent = (percentOfTotal + dValue);
                // cPercent counts entries rounding to 0 and gPercent those just reaching 0.5,
                // which could move the sum by one each.
                if (tPercent < 0.5) {
                    cPercent++;
                }
                if (tPercent >= 0.5 && tPercent < 0.5 + dValueStep) {
                    gPercent++;
                }
                dPercent += (int) Math.round(tPercent);
            }
            // Above 100 the offset drops only if removing every just-rounded-up entry would still
            // exceed 100; otherwise tuning stops.
            if (dPercent > 100) {
                if ((dPercent - gPercent) > 100) {
                    dValue -= dValueStep;
                    dTweak = 1;
                } else {
                    break;
                }
            } else {
                // Below 100 the offset rises only if adding one per zero-rounded entry would still
                // fall short. Example: 60.4, 39.4 and 0.2 round to 99, one entry rounds to 0, 99 +
                // 1 is not below 100, so dValue stays 0.
                if (dPercent < 100) {
                    if ((dPercent + cPercent) < 100) {
                        dValue += dValueStep;
                        cTweak = 1;
                    } else {
                        break;
                    }
                } else {
                    // implicitly dPercent == 100
                    break;
                }
            }
            if (dTweak == 1 && cTweak == 1) {
                dValueStep += 0.05;
                dTweak = 0;
                cTweak = 0;
            }
        }

        // Zero cpuPower clears the caller's list, so the result is empty.
        if (cpuPower == 0) {
            usageEntries.clear();
        }

        Log.v("PowerUsageSummary", "dPercent = " + dPercent + ", dValue = " + dValue + ", gPercent = "
                + gPercent + ", cPercent = " + cPercent);

        for (UsageEntry ue : usageEntries) {
            Log.d("PowerUsageSummary", " name = " + ue.name + ",power=" + ue.getPower() + ",mTotalPower=" + totalPower);

            // Zero-power entries are never shown.
            if (ue.getPower() != 0) {
                double percentOfTotal = ue.getPower() / (totalPower) * 100;
                // Dialer entries get a fixed label before any other naming.
                if ("com.android.dialer".equals(ue.packageName)) {
                    ue.name = context.getString(R.string.string_dialer);
                }
                Log.v("PowerUsageSummary", "percentOfTotal = " + percentOfTotal
                        + ", total = " + (totalPercent) + ", mPowerType = " +
                        powerType + ", dValue = " + dValue);
                double tmpPercent = percentOfTotal + dValue;
                // Show entries just under 1% as 1%
                if ((tmpPercent < 1) && (totalPercent < 100) && (tmpPercent - dValue > 0)) {
                    // An entry with real power under 1% shows as 1 while the running total is
                    // below 100; in the example above, 0.2 shows as 1 and the total reaches 100.
                    tmpPercent = 1;
                }
                // Skip entries below 1%
                if (((tmpPercent < 1) && (totalPercent >= 100))
                        || tmpPercent < 1) {
                    // Anything still under 1% is dropped.
                    continue;
                }

                double scalePercent = ue.getPower() * 100 / maxPercentPower;
                ue.percent = tmpPercent;
                // The running total adds the rounded percentage while ue.percent keeps the
                // unrounded value.
                totalPercent += Math.round(tmpPercent);
                // Make sure percentages shown are not more than actual 100
                if (totalPercent > (100)) {
                    Log.v("PowerUsageSummary",
                            "mTypePowerConsumePercent > 100 mTypePowerConsumePercent > 100 = "
                                    + totalPercent);
                    // The excess above 100 is taken from this entry, e.g. total 98 plus an entry
                    // of 5 gives 103, so the entry shows 2 and the total is set to 100.
                    ue.percent -= (totalPercent - 100);
                    totalPercent = 100;
                }
                String name = ue.name;
                Drawable icon = defaultIcon;
                // Start code to set icon to power item
                if (ue.iconId > 0) {
                    // A resource icon id takes priority over uid-based naming.
                    icon = context.getResources().getDrawable(ue.iconId);
                } else if (ue.uid != 0) {
                    int uid = ue.uid;
                    // Uids 1000 and 1010 get fixed labels without any package lookup.
                    if (uid == 1000) {
                        name = context.getResources().getString(R.string.android_system);
                    } else if (uid == 1010) {
                        name = context.getResources().getString(R.string.wifi_service);
                    } else {
                        // Uids with no packages fall back to fixed labels or the existing name;
                        // named packages supply their icon and label.
                        String[] packages = packageManager.getPackagesForUid(uid);
                        if (packages == null) {
                            if (uid == 0) {
                                name = context.getResources()
                                        .getString(R.string.process_kernel_label);
                            } else if ("mediaserver".equals(name)
                                    || uid == 1013) {
                                // The mediaserver label is used for that process name or uid 1013.
                                name = context
                                        .getResources().getString(R.string.process_mediaserver_label);
                            } else {
                                // use label what has
                                name = ue.name;
                            }
                        } else {
                            try {
                                // Icon and label are loaded only when the entry has a package
                                // name; a failed lookup keeps the current label.
                                if (ue.packageName != null) {
                                    ApplicationInfo appInfo = packageManager
                                            .getApplicationInfo(ue.packageName, 0);
                                    icon = appInfo.loadIcon(packageManager);
                                    if (uid == 1001) {
                                        name = context.getString(R.string.phone_service);
                                    } else {
                                        name = (String) appInfo.loadLabel(packageManager);
                                    }
                                }
                            } catch (Exception e) {
                                // Keep the current label
                            }
                        }
                    }
                }
                ue.name = name;
                ue.icon = icon;
                mPowerItemList.add(ue);
            }
        }
        // Orders in descending order
        Collections.sort(mPowerItemList, new PercentDescComparator());
        for (UsageEntry tempUsageEntry : mPowerItemList) {
            Log.i("PowerUsageSummary", "powerList: " + tempUsageEntry.name);
        }
        // Sorted by the final percentage, which can differ from the power order after the offset,
        // the 1% floor and the cap.
        return mPowerItemList;
    }

    /**
     * Orders entries by their shown percentage, highest first, with equal percentages comparing as
     * 0.
     */
    public class PercentDescComparator implements Comparator<Object> {
        /**
         * Compare numeric percentage on performance items
         *
         * @return 1 or -1 or 0
         */
        @Override
        public int compare(Object obj0, Object obj1) {
            UsageEntry entry0 = (UsageEntry) obj0;
            UsageEntry entry1 = (UsageEntry) obj1;
            if (entry1.percent > entry0.percent) {
                return 1;
            }
            return entry1.percent < entry0.percent ? -1 : 0;
        }
    }

}

/*
 * Counts nothing itself: every figure is a public field that tests set directly, and the getters
 * return it as it stands, where Android's BatteryStatsImpl accumulates them from running timers.
 * The parcel layout is this stub's own: the totals, then a uid count and each uid's fields, which
 * only the constructor below reads back.
 */
package com.android.internal.os;

import android.os.BatteryStats;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.ArrayMap;
import android.util.SparseArray;

/**
 * Stand-in for the device's com.android.internal.os.BatteryStatsImpl, which is gone from this
 * Android's framework: a snapshot of the battery statistics since the last charge, as the
 * "batterystats" service hands it out in a parcel (see com.android.internal.app.BatteryStatsService)
 * and {@link #CREATOR} reads it back. It holds the totals and per-uid figures below, times in
 * microseconds; every statistic it does not hold reads 0, false or null.
 */
public class BatteryStatsImpl extends BatteryStats implements Parcelable {
    public long realtime;
    public long uptime;
    public long screenOnTime;
    public long phoneOnTime;
    public long wifiOnTime;
    public long wifiRunningTime;
    public long mobileRadioActiveTime;
    public int lowDischargeAmount;
    public int highDischargeAmount;
    public final SparseArray<Uid> uidStats = new SparseArray<>();

    public BatteryStatsImpl() {
    }

    /**
     * Reads exactly in writeToParcel's order, and a field added to one but not the other shifts
     * every later value; a parcel written by Android's BatteryStatsImpl does not read correctly
     * here.
     */
    BatteryStatsImpl(Parcel in) {
        realtime = in.readLong();
        uptime = in.readLong();
        screenOnTime = in.readLong();
        phoneOnTime = in.readLong();
        wifiOnTime = in.readLong();
        wifiRunningTime = in.readLong();
        mobileRadioActiveTime = in.readLong();
        lowDischargeAmount = in.readInt();
        highDischargeAmount = in.readInt();
        for (int n = in.readInt(); n > 0; n--) {
            Uid u = new Uid(in);
            uidStats.put(u.uid, u);
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(realtime);
        out.writeLong(uptime);
        out.writeLong(screenOnTime);
        out.writeLong(phoneOnTime);
        out.writeLong(wifiOnTime);
        out.writeLong(wifiRunningTime);
        out.writeLong(mobileRadioActiveTime);
        out.writeInt(lowDischargeAmount);
        out.writeInt(highDischargeAmount);
        // The uid count goes first so the reading constructor knows how many Uid records follow;
        // each record is put back under its own uid.
        out.writeInt(uidStats.size());
        for (int i = 0; i < uidStats.size(); i++) {
            uidStats.valueAt(i).writeToParcel(out);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<BatteryStatsImpl> CREATOR = new Parcelable.Creator<BatteryStatsImpl>() {
        @Override
        public BatteryStatsImpl createFromParcel(Parcel in) {
            return new BatteryStatsImpl(in);
        }

        @Override
        public BatteryStatsImpl[] newArray(int size) {
            return new BatteryStatsImpl[size];
        }
    };

    /** The snapshot is final already: there is no pending work to hand out to the uids. */
    public void distributeWorkLocked(int which) {
    }

    // Asked for by the loader of Android 4.4 and older; not held.
    public long getNetworkActivityCount(int type, int which) { return 0; }
    public long getRadioDataUptime() { return 0; }
    public long getBluetoothOnTime(long curTime, int which) { return 0; }
    public int getBluetoothPingCount() { return 0; }

    @Override public SparseArray<? extends BatteryStats.Uid> getUidStats() { return uidStats; }
    /**
     * curTime and which are ignored here and in the getters around it: each returns its field as
     * set, where Android works out the time or amount up to curTime for the statistics kind which.
     */
    @Override public long computeBatteryRealtime(long curTime, int which) { return realtime; }
    @Override public long getBatteryRealtime(long curTime) { return realtime; }
    @Override public long computeBatteryUptime(long curTime, int which) { return uptime; }
    @Override public long getBatteryUptime(long curTime) { return uptime; }
    @Override public long getScreenOnTime(long curTime, int which) { return screenOnTime; }
    @Override public long getPhoneOnTime(long curTime, int which) { return phoneOnTime; }
    @Override public long getWifiOnTime(long curTime, int which) { return wifiOnTime; }
    @Override public long getGlobalWifiRunningTime(long curTime, int which) { return wifiRunningTime; }
    @Override public long getMobileRadioActiveTime(long curTime, int which) { return mobileRadioActiveTime; }
    @Override public int getLowDischargeAmountSinceCharge() { return lowDischargeAmount; }
    @Override public int getHighDischargeAmountSinceCharge() { return highDischargeAmount; }

    // Not held.
    @Override public boolean isProcessStateDataAvailable() { return false; }
    /**
     * The object-valued getters in this group give null, where Android's return the recorded
     * timers, maps or trackers; a caller that uses the result without a null check fails here.
     */
    @Override public BatteryStats.DailyItem getDailyItemLocked(int a) { return null; }
    @Override public long getCurrentDailyStartTime() { return 0; }
    @Override public long getNextMinDailyDeadline() { return 0; }
    @Override public long getNextMaxDailyDeadline() { return 0; }
    @Override public com.android.internal.os.CpuScalingPolicies getCpuScalingPolicies() { return null; }
    @Override public void commitCurrentHistoryBatchLocked() { }
    @Override public int getHistoryTotalSize() { return 0; }
    @Override public int getHistoryUsedSize() { return 0; }
    @Override public int getHistoryStringPoolSize() { return 0; }
    @Override public int getHistoryStringPoolBytes() { return 0; }
    @Override public String getHistoryTagPoolString(int a) { return null; }
    @Override public int getHistoryTagPoolUid(int a) { return 0; }
    @Override public com.android.internal.os.BatteryStatsHistoryIterator iterateBatteryStatsHistory(long a, long b) { return null; }
    @Override public int getStartCount() { return 0; }
    @Override public int getScreenOnCount(int a) { return 0; }
    @Override public long getScreenDozeTime(long a, int b) { return 0; }
    @Override public int getScreenDozeCount(int a) { return 0; }
    @Override public long getInteractiveTime(long a, int b) { return 0; }
    @Override public long getScreenBrightnessTime(int a, long b, int c) { return 0; }
    @Override public BatteryStats.Timer getScreenBrightnessTimer(int a) { return null; }
    @Override public int getDisplayCount() { return 0; }
    @Override public long getDisplayScreenOnTime(int a, long b) { return 0; }
    @Override public long getDisplayScreenDozeTime(int a, long b) { return 0; }
    @Override public long getDisplayScreenBrightnessTime(int a, int b, long c) { return 0; }
    @Override public long getPowerSaveModeEnabledTime(long a, int b) { return 0; }
    @Override public int getPowerSaveModeEnabledCount(int a) { return 0; }
    @Override public long getDeviceIdleModeTime(int a, long b, int c) { return 0; }
    @Override public int getDeviceIdleModeCount(int a, int b) { return 0; }
    @Override public long getLongestDeviceIdleModeTime(int a) { return 0; }
    @Override public long getDeviceIdlingTime(int a, long b, int c) { return 0; }
    @Override public int getDeviceIdlingCount(int a, int b) { return 0; }
    @Override public int getNumConnectivityChange(int a) { return 0; }
    @Override public long getGpsSignalQualityTime(int a, long b, int c) { return 0; }
    @Override public long getGpsBatteryDrainMaMs() { return 0; }
    @Override public int getPhoneOnCount(int a) { return 0; }
    @Override public long getPhoneSignalStrengthTime(int a, long b, int c) { return 0; }
    @Override public long getPhoneSignalScanningTime(long a, int b) { return 0; }
    @Override public BatteryStats.Timer getPhoneSignalScanningTimer() { return null; }
    @Override public int getPhoneSignalStrengthCount(int a, int b) { return 0; }
    @Override protected BatteryStats.Timer getPhoneSignalStrengthTimer(int a) { return null; }
    @Override public int getMobileRadioActiveCount(int a) { return 0; }
    @Override public long getMobileRadioActiveAdjustedTime(int a) { return 0; }
    @Override public long getMobileRadioActiveUnknownTime(int a) { return 0; }
    @Override public int getMobileRadioActiveUnknownCount(int a) { return 0; }
    @Override public long getPhoneDataConnectionTime(int a, long b, int c) { return 0; }
    @Override public int getPhoneDataConnectionCount(int a, int b) { return 0; }
    @Override public BatteryStats.Timer getPhoneDataConnectionTimer(int a) { return null; }
    @Override public long getNrNsaTime(long a) { return 0; }
    @Override public long getActiveRadioDurationMs(int a, int b, int c, long d) { return 0; }
    @Override public long getActiveTxRadioDurationMs(int a, int b, int c, long d) { return 0; }
    @Override public long getActiveRxRadioDurationMs(int a, int b, long c) { return 0; }
    @Override public long getBluetoothEnergyConsumptionUC() { return 0; }
    @Override public long getCpuEnergyConsumptionUC() { return 0; }
    @Override public long getGnssEnergyConsumptionUC() { return 0; }
    @Override public long getMobileRadioEnergyConsumptionUC() { return 0; }
    @Override public long getPhoneEnergyConsumptionUC() { return 0; }
    @Override public long getScreenOnEnergyConsumptionUC() { return 0; }
    @Override public long getScreenDozeEnergyConsumptionUC() { return 0; }
    @Override public long getWifiEnergyConsumptionUC() { return 0; }
    @Override public long getCameraEnergyConsumptionUC() { return 0; }
    @Override public long[] getCustomEnergyConsumerBatteryConsumptionUC() { return null; }
    @Override public String[] getCustomEnergyConsumerNames() { return null; }
    @Override public long getWifiMulticastWakelockTime(long a, int b) { return 0; }
    @Override public int getWifiMulticastWakelockCount(int a) { return 0; }
    @Override public long getWifiActiveTime(long a, int b) { return 0; }
    @Override public long getWifiStateTime(int a, long b, int c) { return 0; }
    @Override public int getWifiStateCount(int a, int b) { return 0; }
    @Override public BatteryStats.Timer getWifiStateTimer(int a) { return null; }
    @Override public long getWifiSupplStateTime(int a, long b, int c) { return 0; }
    @Override public int getWifiSupplStateCount(int a, int b) { return 0; }
    @Override public BatteryStats.Timer getWifiSupplStateTimer(int a) { return null; }
    @Override public long getWifiSignalStrengthTime(int a, long b, int c) { return 0; }
    @Override public int getWifiSignalStrengthCount(int a, int b) { return 0; }
    @Override public BatteryStats.Timer getWifiSignalStrengthTimer(int a) { return null; }
    @Override public long getFlashlightOnTime(long a, int b) { return 0; }
    @Override public long getFlashlightOnCount(int a) { return 0; }
    @Override public long getCameraOnTime(long a, int b) { return 0; }
    @Override public long getBluetoothScanTime(long a, int b) { return 0; }
    @Override public long getNetworkActivityBytes(int a, int b) { return 0; }
    @Override public long getNetworkActivityPackets(int a, int b) { return 0; }
    @Override public boolean hasWifiActivityReporting() { return false; }
    @Override public BatteryStats.ControllerActivityCounter getWifiControllerActivity() { return null; }
    @Override public boolean hasBluetoothActivityReporting() { return false; }
    @Override public BatteryStats.ControllerActivityCounter getBluetoothControllerActivity() { return null; }
    @Override public boolean hasModemActivityReporting() { return false; }
    @Override public BatteryStats.ControllerActivityCounter getModemControllerActivity() { return null; }
    @Override public long getStartClockTime() { return 0; }
    @Override public String getStartPlatformVersion() { return null; }
    @Override public String getEndPlatformVersion() { return null; }
    @Override public int getParcelVersion() { return 0; }
    @Override public boolean getIsOnBattery() { return false; }
    @Override public long getStatsStartRealtime() { return 0; }
    @Override public int getDischargeStartLevel() { return 0; }
    @Override public int getDischargeCurrentLevel() { return 0; }
    @Override public int getDischargeAmount(int a) { return 0; }
    @Override public int getDischargeAmountScreenOn() { return 0; }
    @Override public int getDischargeAmountScreenOnSinceCharge() { return 0; }
    @Override public int getDischargeAmountScreenOff() { return 0; }
    @Override public int getDischargeAmountScreenOffSinceCharge() { return 0; }
    @Override public int getDischargeAmountScreenDoze() { return 0; }
    @Override public int getDischargeAmountScreenDozeSinceCharge() { return 0; }
    @Override public long[] getSystemServiceTimeAtCpuSpeeds() { return null; }
    @Override public long computeBatteryScreenOffUptime(long a, int b) { return 0; }
    @Override public long computeBatteryScreenOffRealtime(long a, int b) { return 0; }
    @Override public long computeUptime(long a, int b) { return 0; }
    @Override public long computeRealtime(long a, int b) { return 0; }
    @Override public long computeBatteryTimeRemaining(long a) { return 0; }
    @Override public long getUahDischargeScreenOff(int a) { return 0; }
    @Override public long getUahDischargeScreenDoze(int a) { return 0; }
    @Override public long getUahDischarge(int a) { return 0; }
    @Override public long getUahDischargeLightDoze(int a) { return 0; }
    @Override public long getUahDischargeDeepDoze(int a) { return 0; }
    @Override public int getEstimatedBatteryCapacity() { return 0; }
    @Override public int getMinLearnedBatteryCapacity() { return 0; }
    @Override public int getMaxLearnedBatteryCapacity() { return 0; }
    @Override public int getLearnedBatteryCapacity() { return 0; }
    @Override public BatteryStats.LevelStepTracker getDischargeLevelStepTracker() { return null; }
    @Override public BatteryStats.LevelStepTracker getDailyDischargeLevelStepTracker() { return null; }
    @Override public long computeChargeTimeRemaining(long a) { return 0; }
    @Override public BatteryStats.LevelStepTracker getChargeLevelStepTracker() { return null; }
    @Override public BatteryStats.LevelStepTracker getDailyChargeLevelStepTracker() { return null; }
    @Override public java.util.ArrayList<BatteryStats.PackageChange> getDailyPackageChanges() { return null; }
    @Override public java.util.Map<String, ? extends BatteryStats.Timer> getWakeupReasonStats() { return null; }
    @Override public java.util.Map<String, ? extends BatteryStats.Timer> getKernelWakelockStats() { return null; }
    @Override public android.os.WakeLockStats getWakeLockStats() { return null; }
    @Override public android.os.BluetoothBatteryStats getBluetoothBatteryStats() { return null; }
    @Override public java.util.Map<String, ? extends BatteryStats.Timer> getRpmStats() { return null; }
    @Override public java.util.Map<String, ? extends BatteryStats.Timer> getScreenOffRpmStats() { return null; }
    @Override public android.util.LongSparseArray<? extends BatteryStats.Timer> getKernelMemoryStats() { return null; }


    /**
     * One uid's figures: CPU time, time at each CPU speed (by cluster and step), its processes,
     * network activity by BatteryStats.NETWORK_* type, radio and Wi-Fi running time.
     */
    public static class Uid extends BatteryStats.Uid {
        public final int uid;
        public long userCpuTime;
        public long systemCpuTime;
        /**
         * Starts empty, so until a test sets it, getTimeAtCpuSpeed gives 0 for every cluster.
         */
        public long[][] timeAtCpuSpeed = new long[0][];
        public final ArrayMap<String, Proc> processStats = new ArrayMap<>();
        public final long[] networkBytes = new long[NUM_NETWORK_ACTIVITY_TYPES];
        public final long[] networkPackets = new long[NUM_NETWORK_ACTIVITY_TYPES];
        public long mobileRadioActiveTime;
        public long wifiRunningTime;

        public Uid(int uid) {
            this.uid = uid;
        }

        /**
         * Reads in the order Uid.writeToParcel writes; readLongArray needs the parcelled length to
         * equal NUM_NETWORK_ACTIVITY_TYPES, or Parcel throws.
         */
        Uid(Parcel in) {
            uid = in.readInt();
            userCpuTime = in.readLong();
            systemCpuTime = in.readLong();
            timeAtCpuSpeed = new long[in.readInt()][];
            for (int i = 0; i < timeAtCpuSpeed.length; i++) {
                timeAtCpuSpeed[i] = in.createLongArray();
            }
            for (int n = in.readInt(); n > 0; n--) {
                // Each process's times are read as user, system and then foreground, matching the
                // write order.
                processStats.put(in.readString(), new Proc(in.readLong(), in.readLong(), in.readLong()));
            }
            in.readLongArray(networkBytes);
            in.readLongArray(networkPackets);
            mobileRadioActiveTime = in.readLong();
            wifiRunningTime = in.readLong();
        }

        void writeToParcel(Parcel out) {
            out.writeInt(uid);
            out.writeLong(userCpuTime);
            out.writeLong(systemCpuTime);
            out.writeInt(timeAtCpuSpeed.length);
            for (long[] steps : timeAtCpuSpeed) {
                out.writeLongArray(steps);
            }
            out.writeInt(processStats.size());
            for (int i = 0; i < processStats.size(); i++) {
                Proc proc = processStats.valueAt(i);
                out.writeString(processStats.keyAt(i));
                out.writeLong(proc.userTime);
                out.writeLong(proc.systemTime);
                out.writeLong(proc.foregroundTime);
            }
            out.writeLongArray(networkBytes);
            out.writeLongArray(networkPackets);
            out.writeLong(mobileRadioActiveTime);
            out.writeLong(wifiRunningTime);
        }

        @Override public int getUid() { return uid; }
        @Override public ArrayMap<String, ? extends BatteryStats.Uid.Proc> getProcessStats() { return processStats; }
        @Override public long getUserCpuTimeUs(int which) { return userCpuTime; }
        @Override public long getSystemCpuTimeUs(int which) { return systemCpuTime; }
        /**
         * which is ignored; a cluster or step past the arrays' ends gives 0, so step 2 of cluster
         * 0 in {{1800, 1800}} gives 0.
         */
        @Override public long getTimeAtCpuSpeed(int cluster, int step, int which) {
            return cluster < timeAtCpuSpeed.length && step < timeAtCpuSpeed[cluster].length ? timeAtCpuSpeed[cluster][step] : 0;
        }
        /**
         * which is ignored here and in the next getter; type indexes the array directly, so it
         * must lie between 0 and NUM_NETWORK_ACTIVITY_TYPES - 1.
         */
        @Override public long getNetworkActivityBytes(int type, int which) { return networkBytes[type]; }
        @Override public long getNetworkActivityPackets(int type, int which) { return networkPackets[type]; }
        @Override public long getMobileRadioActiveTime(int which) { return mobileRadioActiveTime; }
        @Override public long getWifiRunningTime(long curTime, int which) { return wifiRunningTime; }
        /**
         * A new, empty array on every call, where Android returns the uid's recorded sensor
         * timers.
         */
        @Override public SparseArray<? extends BatteryStats.Uid.Sensor> getSensorStats() { return new SparseArray<>(); }

        // Not held.
        @Override public android.util.ArrayMap<String, ? extends BatteryStats.Uid.Wakelock> getWakelockStats() { return null; }
        @Override public BatteryStats.Timer getMulticastWakelockStats() { return null; }
        @Override public android.util.ArrayMap<String, ? extends BatteryStats.Timer> getSyncStats() { return null; }
        @Override public android.util.ArrayMap<String, ? extends BatteryStats.Timer> getJobStats() { return null; }
        @Override public android.util.ArrayMap<String, android.util.SparseIntArray> getJobCompletionStats() { return null; }
        @Override public BatteryStats.Timer getAggregatedPartialWakelockTimer() { return null; }
        @Override public android.util.SparseArray<? extends BatteryStats.Uid.Pid> getPidStats() { return null; }
        @Override public android.util.ArrayMap<String, ? extends BatteryStats.Uid.Pkg> getPackageStats() { return null; }
        @Override public double getProportionalSystemServiceUsage() { return 0; }
        @Override public BatteryStats.ControllerActivityCounter getWifiControllerActivity() { return null; }
        @Override public BatteryStats.ControllerActivityCounter getBluetoothControllerActivity() { return null; }
        @Override public BatteryStats.ControllerActivityCounter getModemControllerActivity() { return null; }
        /**
         * These note...Locked methods record nothing, where Android's start or stop the uid's
         * timers.
         */
        @Override public void noteWifiRunningLocked(long a) { }
        @Override public void noteWifiStoppedLocked(long a) { }
        @Override public void noteFullWifiLockAcquiredLocked(long a) { }
        @Override public void noteFullWifiLockReleasedLocked(long a) { }
        @Override public void noteWifiScanStartedLocked(long a) { }
        @Override public void noteWifiScanStoppedLocked(long a) { }
        @Override public void noteWifiBatchedScanStartedLocked(int a, long b) { }
        @Override public void noteWifiBatchedScanStoppedLocked(long a) { }
        @Override public void noteWifiMulticastEnabledLocked(long a) { }
        @Override public void noteWifiMulticastDisabledLocked(long a) { }
        @Override public void noteActivityResumedLocked(long a) { }
        @Override public void noteActivityPausedLocked(long a) { }
        @Override public long getFullWifiLockTime(long a, int b) { return 0; }
        @Override public long getWifiScanTime(long a, int b) { return 0; }
        @Override public int getWifiScanCount(int a) { return 0; }
        @Override public BatteryStats.Timer getWifiScanTimer() { return null; }
        @Override public int getWifiScanBackgroundCount(int a) { return 0; }
        @Override public long getWifiScanActualTime(long a) { return 0; }
        @Override public long getWifiScanBackgroundTime(long a) { return 0; }
        @Override public BatteryStats.Timer getWifiScanBackgroundTimer() { return null; }
        @Override public long getWifiBatchedScanTime(int a, long b, int c) { return 0; }
        @Override public int getWifiBatchedScanCount(int a, int b) { return 0; }
        @Override public long getWifiMulticastTime(long a, int b) { return 0; }
        @Override public BatteryStats.Timer getAudioTurnedOnTimer() { return null; }
        @Override public BatteryStats.Timer getVideoTurnedOnTimer() { return null; }
        @Override public BatteryStats.Timer getFlashlightTurnedOnTimer() { return null; }
        @Override public BatteryStats.Timer getCameraTurnedOnTimer() { return null; }
        @Override public BatteryStats.Timer getForegroundActivityTimer() { return null; }
        @Override public BatteryStats.Timer getForegroundServiceTimer() { return null; }
        @Override public BatteryStats.Timer getBluetoothScanTimer() { return null; }
        @Override public BatteryStats.Timer getBluetoothScanBackgroundTimer() { return null; }
        @Override public BatteryStats.Timer getBluetoothUnoptimizedScanTimer() { return null; }
        @Override public BatteryStats.Timer getBluetoothUnoptimizedScanBackgroundTimer() { return null; }
        @Override public BatteryStats.Counter getBluetoothScanResultCounter() { return null; }
        @Override public BatteryStats.Counter getBluetoothScanResultBgCounter() { return null; }
        @Override public long[] getCpuFreqTimes(int a) { return null; }
        @Override public long[] getScreenOffCpuFreqTimes(int a) { return null; }
        @Override public long getCpuActiveTime() { return 0; }
        @Override public long getCpuActiveTime(int a) { return 0; }
        @Override public long[] getCpuClusterTimes() { return null; }
        @Override public boolean getCpuFreqTimes(long[] a, int b) { return false; }
        @Override public boolean getScreenOffCpuFreqTimes(long[] a, int b) { return false; }
        @Override public long getProcessStateTime(int a, long b, int c) { return 0; }
        @Override public BatteryStats.Timer getProcessStateTimer(int a) { return null; }
        @Override public BatteryStats.Timer getVibratorOnTimer() { return null; }
        @Override public void noteUserActivityLocked(int a) { }
        @Override public boolean hasUserActivity() { return false; }
        @Override public int getUserActivityCount(int a, int b) { return 0; }
        @Override public boolean hasNetworkActivity() { return false; }
        @Override public long getMobileRadioActiveTimeInProcessState(int a) { return 0; }
        @Override public int getMobileRadioActiveCount(int a) { return 0; }
        @Override public long getMobileRadioApWakeupCount(int a) { return 0; }
        @Override public long getWifiRadioApWakeupCount(int a) { return 0; }
        @Override public void getDeferredJobsCheckinLineLocked(StringBuilder a, int b) { }
        @Override public void getDeferredJobsLineLocked(StringBuilder a, int b) { }
        @Override public long getBluetoothEnergyConsumptionUC() { return 0; }
        @Override public long getBluetoothEnergyConsumptionUC(int a) { return 0; }
        @Override public long getCpuEnergyConsumptionUC() { return 0; }
        @Override public long getCpuEnergyConsumptionUC(int a) { return 0; }
        @Override public long getGnssEnergyConsumptionUC() { return 0; }
        @Override public long getMobileRadioEnergyConsumptionUC() { return 0; }
        @Override public long getMobileRadioEnergyConsumptionUC(int a) { return 0; }
        @Override public long getScreenOnEnergyConsumptionUC() { return 0; }
        @Override public long getWifiEnergyConsumptionUC() { return 0; }
        @Override public long getWifiEnergyConsumptionUC(int a) { return 0; }
        @Override public long getCameraEnergyConsumptionUC() { return 0; }
        @Override public long[] getCustomEnergyConsumerBatteryConsumptionUC() { return null; }


        /** One process of the uid: its user, system and foreground CPU time. */
        public static class Proc extends BatteryStats.Uid.Proc {
            public final long userTime;
            public final long systemTime;
            public final long foregroundTime;

            public Proc(long userTime, long systemTime, long foregroundTime) {
                this.userTime = userTime;
                this.systemTime = systemTime;
                this.foregroundTime = foregroundTime;
            }

            /**
             * which is ignored, so the same time comes back for every statistics kind.
             */
            @Override public long getUserTime(int which) { return userTime; }
            @Override public long getSystemTime(int which) { return systemTime; }
            @Override public long getForegroundTime(int which) { return foregroundTime; }

            // Not held.
            @Override public boolean isActive() { return false; }
            /**
             * Start, crash and ANR counts are always 0, where Android counts them per process.
             */
            @Override public int getStarts(int a) { return 0; }
            @Override public int getNumCrashes(int a) { return 0; }
            @Override public int getNumAnrs(int a) { return 0; }
            @Override public int countExcessivePowers() { return 0; }
            @Override public BatteryStats.Uid.Proc.ExcessivePower getExcessivePower(int a) { return null; }

        }
    }
}

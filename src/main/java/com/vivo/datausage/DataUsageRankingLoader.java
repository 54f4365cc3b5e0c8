/*
 * Ranks today's per-app data usage and keeps the top five as named, formatted entries. start()
 * opens a stats session, sets the window from the start of the day to now, and gathers accepted
 * uids and usable SIM slots. startLoad() then drives a synchronous chain: loadNext() picks a step,
 * loadData() builds its template and queries stats, and onSummaryLoaded() stores the result and
 * calls loadNext() until the Wi-Fi step ends it. buildRankings() merges the SIM and Wi-Fi stats
 * per app id and fills rankingList, with all steps sharing loadType, template, the stats fields,
 * usageList and allTotal.
 */
package com.vivo.datausage;

import android.content.Context;
import android.content.Loader;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.INetworkStatsService;
import android.net.INetworkStatsSession;
import android.net.NetworkStats;
import android.net.NetworkTemplate;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import com.google.android.collect.Lists;
import com.vivo.doctors.detect.MainApplication;
import com.vivo.result.Result;
import com.vivo.telphony.VivoSimCard;
import com.vivo.tel.common.TelManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class DataUsageRankingLoader {
    private static String TAG = "DataUsageRanking";
    private Context context;
    /**
     * Output of buildRankings(), which appends up to five entries per run; start() clears it
     * first.
     */
    private List<Result.RankingInfo> rankingList;

    /**
     * Query window used by every load step; start() sets it from the start of the current day up
     * to now.
     */
    private long startTime;
    private long endTime;
    private long now;
    /**
     * Raw uids that addBytes() accepts; rows for any other uid are logged and dropped.
     */
    private HashSet<Integer> uids = new HashSet<Integer>();

    /**
     * Template for the current load step, written by loadData() and read by loadInBackground().
     */
    private NetworkTemplate template;
    /**
     * Current step of the load chain; onSummaryLoaded() uses it to route each result and
     * loadNext() to choose the following step.
     */
    private LoadType loadType;
    /**
     * start() skips the forced stats refresh when less than one second has passed since this time.
     */
    private long lastForceUpdate;
    private boolean refreshed;
    private INetworkStatsService networkStatsService;
    private INetworkStatsSession statsSession;

    /**
     * Per-source results of the current run; startLoad() resets them and buildRankings() treats
     * null as no rows. SIM_LOAD and SIM1_LOAD both fill simStats, but one run takes only one of
     * those steps.
     */
    private NetworkStats simStats = null;
    private NetworkStats sim2Stats = null;
    private NetworkStats wifiStats = null;
    /**
     * One UidUsage per app id, added when addBytes() first sees it, then sorted by usage in
     * buildRankings().
     */
    private ArrayList<UidUsage> usageList;
    /**
     * Sum of mobile bytes from both SIM sources; Wi-Fi bytes are never added.
     */
    private long allTotal;
    /**
     * osRelease and sdkVersion select the legacy SIM path, which applies only when the release
     * doesn't start with "5" and the SDK level is below 21.
     */
    String osRelease = SystemProperties.get("ro.build.version.release");
    final int sdkVersion = android.os.Build.VERSION.SDK_INT;
    String osVersion = SystemProperties.get("ro.vivo.os.version");
    /**
     * Multi-SIM capability read once in the constructor; on the non-legacy path it decides both
     * slot detection and step choice.
     */
    public boolean multiSimSupported;
    private List<SimInfo2> simInfos;
    private long sim1SubId, sim2SubId;
    /**
     * haveSim is used in single-SIM mode; haveSim1 and haveSim2 mark usable slots 0 and 1, whose
     * ids are sim1SubId and sim2SubId.
     */
    private boolean haveSim, haveSim1, haveSim2;
    UidDetail uidDetail;

    /**
     * Steps of the load chain; loadNext() moves from UNLOAD through the usable SIM steps to
     * WIFI_LOAD, then LOAD_DONE.
     */
    private enum LoadType {
        UNLOAD, SIM_LOAD, SIM1_LOAD, SIM2_LOAD, WIFI_LOAD, LOAD_DONE
    }

    private final UidDetailProvider appInfoResolver;


    /**
     * SIM info caches are set up only when osVersion starts with "OS" or parses as a number below
     * 2.5; updateSimStatus() reads SimInfoCache.
     */
    public DataUsageRankingLoader(Context context) {
        this.multiSimSupported = TelManager.getInstance().isMultiSimCard(MainApplication.getApp());
        rankingList = new ArrayList<>();
        usageList = Lists.newArrayList();
        this.context = context;
        if ((osVersion != null) && osVersion.startsWith("OS")) {
            SimInfoCache.init(this.context);
            SimInfoManager.getInstance().init(this.context);
        } else if ((osVersion != null) && Float.parseFloat(osVersion) < 2.5) {
            SimInfoCache.init(this.context);
            SimInfoManager.getInstance().init(this.context);
        }
        appInfoResolver = new UidDetailProvider(this.context);
    }

    /**
     * Adds size rows of stats into dataUsage and usageList, sending bytes to wifiBytes, or to
     * mobileBytes and allTotal. stats may be null only when size is 0, as callers pass. App uids
     * are keyed by app id; root (0) and system (1000) rows merge under key 1000; -5 keeps its own
     * key; other non-app uids, including -4, are dropped.
     */
    private SparseArray<UidUsage> addBytes(NetworkStats stats, SparseArray<UidUsage> dataUsage,
            int size, boolean isWifi) {
        Log.d(TAG, "addBytes size:" + size + " isWifi:" + isWifi);
        NetworkStats.Entry entry = null;
        int uid;
        long totalBytes = 0;
        for(int i = 0; i < size; i++) {
            // Passes the previous entry back so getValues() can fill and reuse it rather than
            // allocate one per row.
            entry = stats.getValues(i, entry);
            totalBytes = entry.rxBytes + entry.txBytes;
            boolean isAppUid = AppUidUtil.isAppUid(entry.uid);
            if (isAppUid) {
                uid = AppUidUtil.getAppId(entry.uid);
            } else {
                uid = entry.uid;
            }
            // The filter checks the raw uid, so an app row counts only if that exact uid was
            // collected.
            if (!uids.contains(entry.uid)) {
                Log.d(TAG, "addBytes error uid:" + entry.uid + " totalBytes:" + totalBytes);
                continue;
            } else if ((!isAppUid) && (uid != -5)) {
                // system (1000) and root (0) traffic is merged under the system uid
                if ((entry.uid == 1000) || (entry.uid == 0)) {
                    // Zero-byte system rows are skipped so they never create a ranking entry.
                    if (totalBytes <= 0) {
                        continue;
                    }
                    UidUsage uidUsage = dataUsage.get(1000);
                    if (uidUsage == null) {
                        uidUsage = new UidUsage(1000);
                        dataUsage.put(1000, uidUsage);
                        // dataUsage is fresh for each buildRankings() call, so each key enters
                        // usageList once per run.
                        usageList.add(uidUsage);
                    }
                    if (isWifi) {
                        uidUsage.wifiBytes += totalBytes;
                        uidUsage.addUid(entry.uid);
                    } else {
                        uidUsage.mobileBytes += totalBytes;
                        uidUsage.addUid(entry.uid);
                        allTotal += totalBytes;
                    }
                    Log.d(TAG, "addBytes system_UID:" + entry.uid + " mobileData:" + uidUsage.mobileBytes +
                            " wifiData:" + uidUsage.wifiBytes + " UID Bytes:" + totalBytes);
                } else {
                    Log.d(TAG, "addBytes Unknow UID:" + entry.uid + " totalBytes:" + totalBytes);
                }
                continue;
            }

            // Reached by app uids, keyed by app id, and by -5; the SIM passes and the Wi-Fi pass
            // all add into the same UidUsage.
            UidUsage uidUsage = dataUsage.get(uid);
            if (uidUsage == null) {
                uidUsage = new UidUsage(uid);
                dataUsage.put(uid, uidUsage);
                usageList.add(uidUsage);
            }
            if (isWifi) {
                uidUsage.wifiBytes += totalBytes;
                uidUsage.addUid(entry.uid);
            } else {
                uidUsage.mobileBytes += totalBytes;
                uidUsage.addUid(entry.uid);
                allTotal += totalBytes;
            }
            Log.d(TAG, "addBytes UID:" + entry.uid + " mobileData:" + uidUsage.mobileBytes +
                    " wifiData:" + uidUsage.wifiBytes + " UID Bytes:" + totalBytes);
        }
        return dataUsage;
    }


    /**
     * Sets loadType before querying so onSummaryLoaded() files the result under this step. SIM1
     * and SIM2 use per-slot subscriber and sub ids, SIM_LOAD the active subscriber, WIFI_LOAD a
     * wildcard; any other type throws.
     */
    private void loadData(LoadType type) {
        Log.d(TAG, "loadData type:" + type);
        loadType = type;
        if (type == LoadType.SIM1_LOAD) {
            template = NetworkTemplateHelper.getNetworkTemplate(
                    NetworkTemplateHelper.getSubscriberId2(context, 0), sim1SubId);
        } else if (type == LoadType.SIM2_LOAD) {
            template = NetworkTemplateHelper.getNetworkTemplate(
                    NetworkTemplateHelper.getSubscriberId2(context, 1), sim2SubId);
        } else if (type == LoadType.SIM_LOAD) {
            template = NetworkTemplate.buildTemplateMobileAll(NetworkTemplateHelper.getActiveSubscriberId(context));
        } else if (type == LoadType.WIFI_LOAD) {
            template = NetworkTemplate.buildTemplateWifiWildcard();
        } else {
            throw new IllegalStateException("unknown connectionType: " + loadType);
        }
        // The query runs on the calling thread and its result goes straight to onSummaryLoaded(),
        // which calls loadNext(), so the rest of the chain runs nested inside this call; template
        // must already be set because loadInBackground() reads the field.
        onSummaryLoaded(new NetworkSummaryLoader(context, statsSession,
                NetworkSummaryLoader.buildArgs(template, startTime, endTime)), loadInBackground());
    }

    /**
     * Rebuilds the accepted uid set from installed applications plus 0, -4 and -5. Uid 1000 passes
     * only if some installed application reports it. A failure is printed and leaves a partial
     * set.
     */
    private void collectUids() {
        uids.clear();

        try {
            PackageManager pm = context.getPackageManager();
            List<ApplicationInfo> mApplications = pm.getInstalledApplications(0);
            String uisStr = "";
            for (ApplicationInfo info : mApplications) {
                uids.add(info.uid);
            }
            uids.add(0);
            uids.add(-4);
            uids.add(-5);
            Log.d(TAG, "UID_REMOVED, UID_TETHERING  -4,-5");
            Iterator interator = uids.iterator();
            while (interator.hasNext()) {
                uisStr += Integer.valueOf((Integer) interator.next()) + ",";
            }
            Log.d(TAG, "getUids uisStr:" + uisStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Legacy path reading SimInfoCache. In multi-SIM mode haveSim stays false and each entry in
     * slot 0 or 1 sets that slot's flag and sub id; otherwise haveSim is set when any SIM entry
     * exists and both slot ids are zeroed.
     */
    private void updateSimStatus() {
        simInfos = SimInfoCache.getInstance().getSimInfoList();
        Boolean isMultiSim = null;
        isMultiSim = VivoSimCard.isMulSimCard();
        if (VivoSimCard.isMulSimCard()) {
            haveSim1 = false;
            haveSim2 = false;
            haveSim = false;
            for (SimInfo2 simInfo : simInfos) {
                Log.d(TAG, "sim info slot: " + simInfo.slotId + " display name : " +
                    simInfo.displayName + " sim id " + simInfo.subId);
                if (simInfo.slotId == 0) {
                    haveSim1 = true;
                    sim1SubId = simInfo.subId;
                } else if (simInfo.slotId == 1) {
                    haveSim2 = true;
                    sim2SubId = simInfo.subId;
                }
            }

        } else {
            if (simInfos.size() > 0) {
                haveSim = true;
            }
            haveSim1 = false;
            haveSim2 = false;
            sim1SubId = 0;
            sim2SubId = 0;
        }
        Log.d(TAG, "updateSimStatus mHaveSim:" + haveSim + " mHaveSim1:" +
                haveSim1 + " mHaveSim2:" + haveSim2);
    }

    /**
     * Clears every flag first, so a missing SIM, a radio that is off, or airplane mode leaves a
     * slot unusable. In single-SIM mode only slot 0 decides haveSim and the sub ids stay 0.
     */
    private void updateSimStatusFromTelephony() {
        com.vivo.tel.common.SimInfo2 mSimInfo1 =
                com.vivo.tel.common.TelManager.getInstance().getSimInfoBySlot(context, 0);
        com.vivo.tel.common.SimInfo2 mSimInfo2 =
                com.vivo.tel.common.TelManager.getInstance().getSimInfoBySlot(context, 1);
        haveSim1 = false;
        haveSim2 = false;
        haveSim = false;
        sim1SubId = 0;
        sim2SubId = 0;
        if (multiSimSupported && !NetworkTemplateHelper.isAirplaneModeOn(context)) {
            if ((mSimInfo1 != null) &&
                    com.vivo.tel.common.TelManager.getInstance().isRadioOn(context, 0)) {
                haveSim1 = true;
                sim1SubId = mSimInfo1.simId;
            }
            if ((mSimInfo2 != null) &&
                    com.vivo.tel.common.TelManager.getInstance().isRadioOn(context, 1)) {
                haveSim2 = true;
                sim2SubId = mSimInfo2.simId;
            }
        } else {
            if (!NetworkTemplateHelper.isAirplaneModeOn(context) && (mSimInfo1 != null) &&
                    com.vivo.tel.common.TelManager.getInstance().isRadioOn(context, 0)) {
                haveSim = true;
            }
        }
    }


    /**
     * Clears the previous run's stats so buildRankings() never mixes in a result from a step this
     * run skips.
     */
    private void startLoad() {
        loadType = LoadType.UNLOAD;
        simStats = null;
        sim2Stats = null;
        wifiStats = null;
        Log.d(TAG, "loadData mStartTime:" + startTime + " mEndTime:" + endTime);
        loadNext();
    }

    /**
     * UNLOAD goes to SIM1, SIM2 or WIFI in multi-SIM mode, or to SIM or WIFI otherwise; SIM1 goes
     * to SIM2 when present, else WIFI; SIM and SIM2 go to WIFI; WIFI ends the chain. With both
     * slots the order is SIM1_LOAD, SIM2_LOAD, WIFI_LOAD, then onLoadDone(), so Wi-Fi always loads
     * last.
     */
    private void loadNext() {
        Log.d(TAG, "loadNextData mLoadType:" + loadType);
        LoadType nextLoadType = LoadType.UNLOAD;
        switch (loadType) {
            case UNLOAD:
                boolean existsMultiSim_l = false;
                // Same legacy test as start(), so the branch taken matches how the slot flags were
                // filled.
                if (!osRelease.startsWith("5") && (sdkVersion < 21)) {
                    existsMultiSim_l = VivoSimCard.isMulSimCard();
                } else {
                    existsMultiSim_l = multiSimSupported;
                }

                if (existsMultiSim_l) {
                    if (haveSim1) {
                        nextLoadType = LoadType.SIM1_LOAD;
                    } else if (haveSim2) {
                        nextLoadType = LoadType.SIM2_LOAD;
                    } else {
                        nextLoadType = LoadType.WIFI_LOAD;
                    }
                } else {
                    if (haveSim) {
                        nextLoadType = LoadType.SIM_LOAD;
                    } else {
                        nextLoadType = LoadType.WIFI_LOAD;
                    }
                }
                break;

            case SIM_LOAD:
            case SIM2_LOAD:
                nextLoadType = LoadType.WIFI_LOAD;
                break;
            case SIM1_LOAD:
                if (haveSim2) {
                    nextLoadType = LoadType.SIM2_LOAD;
                } else {
                    nextLoadType = LoadType.WIFI_LOAD;
                }
                break;

            // WIFI_LOAD and LOAD_DONE return before loadData(), which ends the nested chain.
            default:
            case LOAD_DONE:
            case WIFI_LOAD:
                loadType = LoadType.LOAD_DONE;
                onLoadDone();
                return;
        }
        Log.d(TAG, "loadNextData type:" + nextLoadType);
        loadData(nextLoadType);
    }

    private void onLoadDone() {
        Log.d(TAG, "loadDataDone");
        buildRankings();
    }

    /**
     * Runs the whole load synchronously, so getRankingList() holds the result when this returns. A
     * RemoteException from opening the session is rethrown unchecked, while a failed forceUpdate()
     * is only logged and loading goes on with the existing stats.
     */
    public void start() {
        rankingList.clear();
        networkStatsService =
                INetworkStatsService.Stub.asInterface(ServiceManager.getService(Context.NETWORK_STATS_SERVICE));
        try {
            statsSession = networkStatsService.openSession();
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
        now = System.currentTimeMillis();
        startTime = TimeUtil.getStartOfDay(now);
        endTime = now;
        collectUids();
        if (!osRelease.startsWith("5") && (sdkVersion < 21)) {
            updateSimStatus();
        } else {
            updateSimStatusFromTelephony();
        }
        if (now - lastForceUpdate < 1 * DateUtils.SECOND_IN_MILLIS) {
            refreshed = true;
        } else {
            try {
                Log.d(TAG, "is sleep ");
                networkStatsService.forceUpdate();
                refreshed = true;
            } catch (Exception e) {
                Log.d(TAG, "Exception happened: " + e);
            }
        }

        startLoad();

    }

    /**
     * Stores stats under the current loadType and advances the chain; it relies on loadData()
     * having set loadType first.
     */
    public void onSummaryLoaded(Loader<NetworkStats> loader, NetworkStats stats) {
        Log.d(TAG, "SummaryForAllUidLoader finished");
        switch (loadType) {
            case SIM_LOAD:
                simStats = stats;
                break;
            case WIFI_LOAD:
                wifiStats = stats;
                break;
            case SIM1_LOAD:
                simStats = stats;
                break;
            case SIM2_LOAD:
                sim2Stats = stats;
                break;
            default:
                break;
        }
        loadNext();
    }

    /**
     * Copies the fields into locals, then returns null when the session or template is missing or
     * the query throws; buildRankings() counts null as empty.
     */
    public NetworkStats loadInBackground() {
        final NetworkTemplate template = this.template;
        final long start = startTime;
        final long end = endTime;
        Log.d(TAG, "loadInBackground start:" + start + " end:" + end);

        NetworkStats stats = null;
        try {
            stats = (statsSession != null && template != null) ?
                    statsSession.getSummaryForAllUid(template, start, end, false) : null;
        } catch (Exception ignored) {
        }

        return stats;
    }

    /**
     * Rebuilds totals from scratch on each call, sorts apps by mobile bytes then Wi-Fi bytes, both
     * descending, and appends at most five entries to rankingList.
     */
    public void buildRankings() {
        usageList.clear();
        final SparseArray<UidUsage> dataUsage = new SparseArray<UidUsage>();
        allTotal = 0;
        int size = 0;
        size = simStats != null ? simStats.size() : 0;
        Log.d(TAG, "networkStatsChange add SIM data -------------------------");
        addBytes(simStats, dataUsage, size, false);

        size = sim2Stats != null ? sim2Stats.size() : 0;
        Log.d(TAG, "networkStatsChange add SIM2 data -------------------------");
        addBytes(sim2Stats, dataUsage, size, false);

        size = wifiStats != null ? wifiStats.size() : 0;
        Log.d(TAG, "networkStatsChange add WIFI data -------------------------");
        addBytes(wifiStats, dataUsage, size, true);

        Log.d(TAG, "networkStatsChange mAllTotal:" + allTotal);

        Collections.sort(usageList);

        int i = 0;
        for(final UidUsage usage : usageList) {
            // Every app is rounded, not just the first five; e.g. 1,600,000 bytes becomes
            // 1,572,864.
            usage.mobileBytes = DataSizeFormatter.roundSize(usage.mobileBytes);
            Log.d(TAG, "formatTest appId:" + usage.appId + " mobileData:" + usage.mobileBytes);
            // Only the first five sorted apps are resolved and added; i counts the entries added.
            if (i < 5) {
                uidDetail = appInfoResolver.getUidDetail(usage.appId, true);
                Result.RankingInfo ranking = new Result.RankingInfo();
                if (usage.mobileBytes != 0) {
                    // Above 1 MiB shows MB, else KB, with one decimal: 1,572,864 gives "1.5MB",
                    // 512,000 gives "500.0KB", and exactly 1,048,576 gives "1024.0KB". Apps with
                    // no mobile bytes sort after all the others and show "*".
                    if (usage.mobileBytes > 1024 * 1024){
                        ranking.name = uidDetail.appName.toString();
                        ranking.level = String.format("%.1f", usage.mobileBytes * 1.0f / (1024 * 1024)) + "MB";
                        rankingList.add(ranking);
                    } else {
                        ranking.name = uidDetail.appName.toString();
                        ranking.level = String.format("%.1f", usage.mobileBytes * 1.0f / 1024) + "KB";
                        rankingList.add(ranking);
                    }
                } else {
                    ranking.name = uidDetail.appName.toString();
                    ranking.level = "*";
                    rankingList.add(ranking);
                }
                i++;
            }
        }
    }

    public List<Result.RankingInfo> getRankingList() {
        return rankingList;
    }

    /**
     * Totals for one app id; contributingUids records each raw uid merged in, and the natural
     * order is descending by mobile bytes, then Wi-Fi bytes.
     */
    public static class UidUsage implements Parcelable, Comparable {
        public final int appId;
        public SparseBooleanArray contributingUids = new SparseBooleanArray();

        public long mobileBytes;
        public long wifiBytes;

        public UidUsage(int appId) {
            this.appId = appId;
        }

        /**
         * Reads fields in the same order writeToParcel() writes them, so the two must change
         * together.
         */
        public UidUsage(Parcel parcel) {
            appId = parcel.readInt();
            contributingUids = parcel.readSparseBooleanArray();
            mobileBytes = parcel.readLong();
            wifiBytes = parcel.readLong();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(appId);
            dest.writeSparseBooleanArray(contributingUids);
            dest.writeLong(mobileBytes);
            dest.writeLong(wifiBytes);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Parcelable.Creator<UidUsage> CREATOR = new Parcelable.Creator<UidUsage>() {
            @Override
            public UidUsage createFromParcel(Parcel in) {
                return readEntry(in);
            }

            @Override
            public UidUsage[] newArray(int size) {
                return createArray(size);
            }

            public UidUsage readEntry(Parcel parcel) {
                return new UidUsage(parcel);
            }

            public UidUsage[] createArray(int i) {
                return new UidUsage[i];
            }
        };

        /**
         * Compares another against this to sort descending: with 10 mobile bytes here and 20 in
         * another, Long.compare(20, 10) is 1, so this sorts after.
         */
        public int compareByUsage(UidUsage another) {
            return (another.mobileBytes != mobileBytes) ?
                    Long.compare(another.mobileBytes, mobileBytes) :
                    Long.compare(another.wifiBytes, wifiBytes);
        }

        public void addUid(int uid) {
            contributingUids.put(uid, true);
        }

        /**
         * Throws ClassCastException for anything that isn't a UidUsage.
         */
        @Override
        public int compareTo(Object another) {
            return this.compareByUsage((UidUsage) another);
        }

        @Override
        public String toString() {
            return "AppId:" + appId + " mobileData:" + mobileBytes + " wifiData:" + wifiBytes;
        }
    }
}

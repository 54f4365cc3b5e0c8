/*
 * Keeps a process-wide snapshot of the SIM slots: how many SIMs are counted, how many are active,
 * which single slot is active, and SimInfo2 records for slots 0 and 1. init picks a path from the
 * platform property: on MTK it starts refreshSimInfoAsync, on QCOM it only reads the phone count.
 * The refresh methods each start a new background thread that builds fresh records and counts from
 * the telephony APIs. The multi-SIM loaders swap the new values into the fields under the instance
 * lock and notify listeners when the list size or a record changed. getActiveSimCount reads the
 * count under the same lock.
 */
package com.vivo.datausage;

import android.content.Context;
import android.os.Build;
import android.os.SystemProperties;
import android.provider.Settings;
import com.mediatek.telephony.Telephony;
import android.telephony.MSimTelephonyManager;
import android.telephony.SubInfoRecord;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.mediatek.telephony.TelephonyManagerEx;
import com.vivo.telphony.VivoSimCard;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class SimInfoManager
extends SimManagerBase {
    /**
     * Eagerly created singleton; init must run first, because the loaders and refreshSimStateAsync
     * read context for the SIM list and the settings.
     */
    private static final SimInfoManager instance = new SimInfoManager();
    private Context context;
    private DisplayMetrics displayMetrics;
    /**
     * Called in order on whichever background thread detects a change.
     */
    private List<SimInfo2.SimInfoListener> listeners = new ArrayList<SimInfo2.SimInfoListener>();
    private int simCount;
    private int activeSimCount;
    /**
     * Slot index 0 or 1 when exactly one SIM is active, otherwise -1 (both active or none).
     */
    private int activeSlotId;
    private SimInfo2 sim1Info = new SimInfo2();
    private SimInfo2 sim2Info = new SimInfo2();
    private ArrayList<SimInfo2> simList = new ArrayList<SimInfo2>();
    private float density = -1.0f;
    final int sdkVersion = Build.VERSION.SDK_INT;
    /**
     * Read once when the class loads; init and the refresh threads branch on its prefix.
     */
    static String platform = SystemProperties.get("ro.vivo.product.platform");

    public void init(Context context) {
        // The application context is kept so the singleton does not hold a shorter-lived context;
        // display metrics come from the passed context.
        this.context = context.getApplicationContext();
        this.displayMetrics = context.getResources().getDisplayMetrics();
        // On MTK the SIM data loads on another thread, so counts read right after init can still
        // be the defaults.
        if (platform.startsWith("MTK")) {
            this.refreshSimInfoAsync();
        } else if (platform.startsWith("QCOM")) {
            // API 21 and up read the phone count by reflection; older releases use
            // MSimTelephonyManager.
            if (this.sdkVersion >= 21) {
                this.simCount = this.getPhoneCountReflect();
            } else {
                this.simCount = MSimTelephonyManager.getDefault().getPhoneCount();
            }
        }
    }

    public static SimInfoManager getInstance() {
        return instance;
    }

    /**
     * Loader for API 20 and below: reads inserted SIMs from the older telephony provider, fills
     * records for slots 0 and 1, and ignores any other slot.
     */
    private void loadSimInfoLegacy() {
        List<Telephony.SIMInfo> siminfoList = Telephony.SIMInfo.getInsertedSIMList(this.context);
        this.log("getSimInfo()-->list.size() = " + (siminfoList == null ? 0 : siminfoList.size()));
        ArrayList<SimInfo2> newSimList = new ArrayList<SimInfo2>();
        SimInfo2 newSim1 = new SimInfo2();
        SimInfo2 newSim2 = new SimInfo2();
        int newSimCount = 0;
        // A null or empty list leaves both records blank and the count at zero, and this still
        // replaces the previous snapshot.
        if (siminfoList != null && !siminfoList.isEmpty()) {
            // The count includes every returned record, even those for slots other than 0 and 1
            // that are skipped below.
            newSimCount = siminfoList.size();
            for (Telephony.SIMInfo siminfo : siminfoList) {
                if (siminfo.mSlot == 0) {
                    this.log("----copy sim 1---");
                    SimInfoCopier.copySimInfo(newSim1, siminfo);
                    newSimList.add(newSim1);
                    continue;
                }
                if (siminfo.mSlot != 1) continue;
                this.log("----copy sim 2---");
                SimInfoCopier.copySimInfo(newSim2, siminfo);
                newSimList.add(newSim2);
            }
        }
        // Computed before the swap below, since the old list is cleared and replaced afterwards;
        // going from two inserted SIMs to one gives 2 != 1 and forces a notification.
        boolean hasListChanged = newSimList.size() != this.simList.size();
        synchronized (this) {
            if (this.simList != null) {
                this.simList.clear();
            }
            this.simList = newSimList;
        }
        int sim1State = VivoSimCard.getSimStateBySlot(VivoSimCard.SIM_SLOT_1);
        int sim2State = VivoSimCard.getSimStateBySlot(VivoSimCard.SIM_SLOT_2);
        // A slot counts as active only when its state equals 5; the dual SIM mode setting below
        // can then switch active slots off but never on.
        boolean active1 = 5 == sim1State;
        boolean active2 = 5 == sim2State;
        int simChoice = Settings.System.getInt(this.context.getContentResolver(), "dual_sim_mode_setting", -1);
        this.log("getSimInfo() simMode = " + simChoice + ", sim1Active = " + active1 + ", sim2Active = " + active2);
        // dual_sim_mode_setting: 0 = no SIM, 1 = SIM 1 only, 2 = SIM 2 only, otherwise both
        switch (simChoice) {
            case 0: {
                active1 = false;
                active2 = false;
                break;
            }
            case 1: {
                active2 = false;
                break;
            }
            case 2: {
                active1 = false;
                break;
            }
        }
        newSim1.active = active1;
        newSim2.active = active2;
        // Reduces the two flags to a count and a slot: both active gives 2 and -1, only slot 1
        // gives 1 and 1, neither gives 0 and -1.
        if (active1 && active2) {
            synchronized (this) {
                this.activeSimCount = 2;
                this.activeSlotId = -1;
            }
        } else if (active1) {
            synchronized (this) {
                this.activeSimCount = 1;
                this.activeSlotId = 0;
            }
        } else if (active2) {
            synchronized (this) {
                this.activeSimCount = 1;
                this.activeSlotId = 1;
            }
        } else {
            synchronized (this) {
                this.activeSimCount = 0;
                this.activeSlotId = -1;
            }
        }
        synchronized (this) {
            // The old records are compared before they are replaced, and the result is ORed into
            // the size check so either kind of change triggers one notification.
            boolean infoChanged = this.sim1Info.isDifferentFrom(newSim1) || this.sim2Info.isDifferentFrom(newSim2);
            this.sim1Info = newSim1;
            this.sim2Info = newSim2;
            this.simCount = newSimCount;
            hasListChanged |= infoChanged;
        }
        // Listeners run outside the lock, after every field already holds the new snapshot.
        if (hasListChanged) {
            this.notifyListeners();
        }
        this.logSimCounts();
    }

    /**
     * Same flow as the legacy loader, but for API 21 and up: the active subscription list comes
     * from a reflective call to getActiveSubInfoList on SubscriptionManager, and records are
     * matched by slotId.
     */
    private void loadSubscriptionInfo() {
        List<SubInfoRecord> siminfoList = (List<SubInfoRecord>) com.vivo.tel.common.ReflectUtils.invokeMethod(null, com.vivo.tel.common.ReflectUtils.findMethod(SubscriptionManager.class, "getActiveSubInfoList", new Class[0]));
        this.log("getSimInfo()-->list.size() = " + (siminfoList == null ? 0 : siminfoList.size()));
        ArrayList<SimInfo2> newSimList = new ArrayList<SimInfo2>();
        SimInfo2 newSim1 = new SimInfo2();
        SimInfo2 newSim2 = new SimInfo2();
        int newSimCount = 0;
        if (siminfoList != null && !siminfoList.isEmpty()) {
            newSimCount = siminfoList.size();
            for (SubInfoRecord siminfo : siminfoList) {
                if (siminfo.slotId == 0) {
                    this.log("----copy sim 1---");
                    SimInfoCopier.copySimInfo(newSim1, siminfo);
                    newSimList.add(newSim1);
                    continue;
                }
                if (siminfo.slotId != 1) continue;
                this.log("----copy sim 2---");
                SimInfoCopier.copySimInfo(newSim2, siminfo);
                newSimList.add(newSim2);
            }
        }
        boolean hasListChanged = newSimList.size() != this.simList.size();
        synchronized (this) {
            if (this.simList != null) {
                this.simList.clear();
            }
            this.simList = newSimList;
        }
        int sim1State = VivoSimCard.getSimStateBySlot(VivoSimCard.SIM_SLOT_1);
        int sim2State = VivoSimCard.getSimStateBySlot(VivoSimCard.SIM_SLOT_2);
        boolean active1 = 5 == sim1State;
        boolean active2 = 5 == sim2State;
        int simChoice = Settings.System.getInt(this.context.getContentResolver(), "dual_sim_mode_setting", -1);
        this.log("getSimInfo() simMode = " + simChoice + ", sim1Active = " + active1 + ", sim2Active = " + active2);
        // dual_sim_mode_setting: 0 = no SIM, 1 = SIM 1 only, 2 = SIM 2 only, otherwise both
        switch (simChoice) {
            case 0: {
                active1 = false;
                active2 = false;
                break;
            }
            case 1: {
                active2 = false;
                break;
            }
            case 2: {
                active1 = false;
                break;
            }
        }
        newSim1.active = active1;
        newSim2.active = active2;
        if (active1 && active2) {
            synchronized (this) {
                this.activeSimCount = 2;
                this.activeSlotId = -1;
            }
        } else if (active1) {
            synchronized (this) {
                this.activeSimCount = 1;
                this.activeSlotId = 0;
            }
        } else if (active2) {
            synchronized (this) {
                this.activeSimCount = 1;
                this.activeSlotId = 1;
            }
        } else {
            synchronized (this) {
                this.activeSimCount = 0;
                this.activeSlotId = -1;
            }
        }
        synchronized (this) {
            boolean infoChanged = this.sim1Info.isDifferentFrom(newSim1) || this.sim2Info.isDifferentFrom(newSim2);
            this.sim1Info = newSim1;
            this.sim2Info = newSim2;
            this.simCount = newSimCount;
            hasListChanged |= infoChanged;
        }
        if (hasListChanged) {
            this.notifyListeners();
        }
        this.logSimCounts();
    }

    /**
     * Builds placeholder records named sim1 and sim2 for slots 0 and 1 and sets the counts from
     * the slot states alone, without the dual SIM mode setting; simCount ends up as the number of
     * active slots, replacing the phone count read first.
     */
    private void initSimStates() {
        SimInfo2 newSim1 = new SimInfo2(0L, 0, "", "sim1", "", 0, 0, 0);
        SimInfo2 newSim2 = new SimInfo2(1L, 1, "", "sim2", "", 0, 0, 0);
        if (this.sdkVersion <= 20) {
            this.simCount = MSimTelephonyManager.getDefault().getPhoneCount();
        } else {
            this.simCount = this.getPhoneCountReflect();
        }
        Log.i("TelephonyConfig_MTK", "**TelephonyManager.getDefault().getPhoneCount() mSimCount : " + this.simCount);
        if (this.simCount <= 0) {
        }
        int sim1State = VivoSimCard.getSimStateBySlot(VivoSimCard.SIM_SLOT_1);
        int sim2State = VivoSimCard.getSimStateBySlot(VivoSimCard.SIM_SLOT_2);
        boolean active1 = 5 == sim1State;
        boolean active2 = 5 == sim2State;
        newSim1.active = active1;
        newSim2.active = active2;
        Log.i("TelephonyConfig_MTK", "sim1State : " + sim1State + ", sim2State : " + sim2State);
        if (active1 && active2) {
            synchronized (this) {
                this.simCount = 2;
                this.activeSimCount = 2;
                this.activeSlotId = -1;
            }
        } else if (active1) {
            synchronized (this) {
                this.simCount = 1;
                this.activeSimCount = 1;
                this.activeSlotId = 0;
            }
        } else if (active2) {
            synchronized (this) {
                this.simCount = 1;
                this.activeSimCount = 1;
                this.activeSlotId = 1;
            }
        } else {
            synchronized (this) {
                this.simCount = 0;
                this.activeSimCount = 0;
                this.activeSlotId = -1;
            }
        }
        boolean infoChanged = false;
        synchronized (this) {
            // The change is signalled through SimInfoCache's listeners rather than this class's
            // list.
            infoChanged = this.sim1Info.isDifferentFrom(newSim1) || this.sim2Info.isDifferentFrom(newSim2);
            this.sim1Info = newSim1;
            this.sim2Info = newSim2;
        }
        if (infoChanged) {
            SimInfoCache.getInstance().notifyListeners();
        }
        this.logSimCounts();
    }

    /**
     * Calls getPhoneCount reflectively on the default TelephonyManager; any listed reflection
     * failure is logged and yields 0.
     */
    private int getPhoneCountReflect() {
        int phoneCount = 0;
        try {
            // getDeclaredMethod looks only at methods declared on the runtime class of the default
            // manager, not at inherited ones.
            Method method = TelephonyManager.getDefault().getClass().getDeclaredMethod("getPhoneCount", new Class[0]);
            phoneCount = (Integer)method.invoke(TelephonyManager.getDefault(), new Object[0]);
        }
        catch (NoSuchMethodException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            e.printStackTrace();
            Log.e("TelephonyConfig_MTK", "getLine1NumberForSubscriber reflect error");
        }
        return phoneCount;
    }

    private void notifyListeners() {
        if (this.listeners.size() > 0) {
            for (SimInfo2.SimInfoListener listener : this.listeners) {
                listener.onSimInfoChanged();
            }
        }
    }

    public void log(String message) {
        Log.v("TelephonyConfig_MTK", message);
    }

    public synchronized int getActiveSimCount() {
        return this.activeSimCount;
    }

    /**
     * Each call starts its own thread with no queue, so two calls may load at the same time and
     * their order is not fixed.
     */
    public void refreshSimInfoAsync() {
        new Thread(new Runnable(){

            @Override
            public void run() {
                int simState = -1;
                // Multi-SIM devices load records by API level, refresh SimInfoCache, and load once
                // more if this class's list size differs from the cache's list.
                if (VivoSimCard.isMulSimCard()) {
                    if (SimInfoManager.this.sdkVersion <= 20) {
                        SimInfoManager.this.loadSimInfoLegacy();
                    } else {
                        SimInfoManager.this.loadSubscriptionInfo();
                    }
                    SimInfoCache.refresh();
                    if (SimInfoManager.this.simList.size() != SimInfoCache.simInfoList.size()) {
                        if (SimInfoManager.this.sdkVersion <= 20) {
                            SimInfoManager.this.loadSimInfoLegacy();
                        } else if (platform.startsWith("MTK")) {
                            SimInfoManager.this.loadSubscriptionInfo();
                        }
                    }
                } else {
                    // Single-SIM path: before API 19 the default TelephonyManager state is used,
                    // and on MTK the slot 0 state from TelephonyManagerEx; on any other platform
                    // at API 19 or later simState stays -1, so no SIM is marked active.
                    if (SimInfoManager.this.sdkVersion < 19) {
                        simState = TelephonyManager.getDefault().getSimState();
                    } else if (platform.startsWith("MTK")) {
                        simState = TelephonyManagerEx.getDefault().getSimState(0);
                    }
                    // Only SIM_STATE_READY counts, and simCount is left untouched on this path.
                    if (simState == TelephonyManager.SIM_STATE_READY) {
                        SimInfoManager.this.activeSlotId = 0;
                        SimInfoManager.this.activeSimCount = 1;
                    } else {
                        SimInfoManager.this.activeSlotId = -1;
                        SimInfoManager.this.activeSimCount = 0;
                    }
                    SimInfoCache.refresh();
                }
                SimInfoManager.this.logSimCounts();
            }
        }).start();
    }

    /**
     * Lighter refresh on its own thread: multi-SIM devices refresh SimInfoCache and recompute from
     * slot states, while single-SIM devices recompute counts and notify SimInfoCache listeners
     * only when a value differs.
     */
    public void refreshSimStateAsync() {
        new Thread(new Runnable(){

            @Override
            public void run() {
                if (VivoSimCard.isMulSimCard()) {
                    SimInfoCache.refresh();
                    SimInfoManager.this.initSimStates();
                } else {
                    Log.v("TelephonyConfig_MTK", "update sim state MultiSimEnable=  false");
                    int i = 0;
                    int activeSlot = -1;
                    int simCountTemp = 0;
                    int newSimCount = 0;
                    int activeSimCountTemp = 0;
                    if (SimInfoManager.this.sdkVersion <= 20) {
                        newSimCount = MSimTelephonyManager.getDefault().getPhoneCount();
                    } else {
                        newSimCount = SimInfoManager.this.getPhoneCountReflect();
                    }
                    if (TelephonyManager.getDefault().getSimState() == TelephonyManager.SIM_STATE_READY) {
                        activeSimCountTemp = 1;
                        activeSlot = 0;
                    } else {
                        activeSimCountTemp = 0;
                        activeSlot = -1;
                    }
                    try {
                        // Settings.Global.getInt without a default throws when the setting is
                        // missing; the catch leaves the variable at 0, which is treated as
                        // airplane mode off.
                        simCountTemp = Settings.Global.getInt(SimInfoManager.this.context.getContentResolver(), "airplane_mode_on");
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    // in airplane mode no SIM counts as active
                    if (simCountTemp == 1) {
                        activeSlot = -1;
                        activeSimCountTemp = 0;
                    }
                    // Compared against the current fields before they are overwritten; a SIM going
                    // from ready to not ready gives slot 0 to -1 and count 1 to 0, which sets the
                    // flag.
                    if (newSimCount != SimInfoManager.this.simCount || activeSlot != SimInfoManager.this.activeSlotId || activeSimCountTemp != SimInfoManager.this.activeSimCount) {
                        i = 1;
                    }
                    SimInfoManager.this.simCount = newSimCount;
                    SimInfoManager.this.activeSlotId = activeSlot;
                    SimInfoManager.this.activeSimCount = activeSimCountTemp;
                    if (i != 0) {
                        SimInfoCache.getInstance().notifyListeners();
                    }
                    // The cache is refreshed after listeners are notified, so on this path
                    // listeners run before SimInfoCache.refresh.
                    SimInfoCache.refresh();
                }
                SimInfoManager.this.logSimCounts();
            }
        }).start();
    }

    public void logSimCounts() {
        this.log("mSimCount=" + this.simCount);
        this.log("mActiveSimCount=" + this.activeSimCount);
        this.log("mActiveSlotId=" + this.activeSlotId);
    }
}

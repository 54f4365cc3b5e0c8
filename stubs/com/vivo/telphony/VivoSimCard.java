package com.vivo.telphony;

import android.content.Context;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

/**
 * Stand-in for vivo's framework class com.vivo.telphony.VivoSimCard (per-slot SIM queries of
 * vivo's dual-SIM telephony). It answers from Android's TelephonyManager and SubscriptionManager.
 */
public class VivoSimCard {
    public static final int SIM_SLOT_1 = 0;
    public static final int SIM_SLOT_2 = 1;

    public static boolean isMulSimCard() {
        return TelephonyManager.getDefault().getPhoneCount() > 1;
    }

    /** A TelephonyManager.SIM_STATE_* value. */
    public static int getSimStateBySlot(int slot) {
        return TelephonyManager.getDefault().getSimState(slot);
    }

    public static boolean isSimInserted(int slot) {
        int state = getSimStateBySlot(slot);
        return state != TelephonyManager.SIM_STATE_ABSENT && state != TelephonyManager.SIM_STATE_UNKNOWN;
    }

    /** The SIM in the slot, or null when the slot has no active subscription. */
    public static SimInfo getSIMInfoBySlot(Context context, int slot) {
        SubscriptionInfo info = SubscriptionManager.from(context).getActiveSubscriptionInfoForSimSlotIndex(slot);
        return info == null ? null : new SimInfo(info);
    }
}

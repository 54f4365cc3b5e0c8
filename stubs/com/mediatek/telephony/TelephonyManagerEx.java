package com.mediatek.telephony;

import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

/**
 * Stand-in for MediaTek's framework class com.mediatek.telephony.TelephonyManagerEx (per-slot
 * telephony queries on MTK phones). It answers from Android's TelephonyManager.
 */
public class TelephonyManagerEx {
    private static final TelephonyManagerEx instance = new TelephonyManagerEx();

    public static TelephonyManagerEx getDefault() {
        return instance;
    }

    public String getSubscriberId(int slot) {
        return TelephonyManager.getDefault().getSubscriberId(SubscriptionManager.getSubscriptionId(slot));
    }

    public int getSimState(int slot) {
        return TelephonyManager.getDefault().getSimState(slot);
    }
}

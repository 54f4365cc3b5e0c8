package com.mediatek.telephony;

import android.content.Context;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

import com.vivo.telphony.SimInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for MediaTek's addition to the framework, android.provider.Telephony.SIMInfo (the
 * inserted SIMs of an MTK phone). Android's own android.provider.Telephony has no such class, so
 * the stand-in sits here. It answers from Android's SubscriptionManager, in the same record as the
 * vivo SimInfo stand-in.
 */
public class Telephony {

    public static class SIMInfo extends SimInfo {

        SIMInfo(SubscriptionInfo info) {
            super(info);
        }

        /** The active SIMs, or null when there are none. */
        public static List<SIMInfo> getInsertedSIMList(Context context) {
            List<SubscriptionInfo> active = SubscriptionManager.from(context).getActiveSubscriptionInfoList();
            if (active == null || active.isEmpty()) {
                return null;
            }
            List<SIMInfo> list = new ArrayList<>();
            for (SubscriptionInfo info : active) {
                list.add(new SIMInfo(info));
            }
            return list;
        }
    }
}

package com.vivo.telphony;

import android.telephony.SubscriptionInfo;

/**
 * Stand-in for vivo's framework class com.vivo.telphony.SimInfo, the record of one SIM that
 * VivoSimCard returns, filled from Android's SubscriptionInfo.
 */
public class SimInfo {
    public long mSimId;
    public String mICCId;
    public String mDisplayName;
    public String mNumber;
    public int mColor;
    public int mDispalyNumberFormat;
    public int mSimBackgroundRes;
    public int mSlot;

    protected SimInfo(SubscriptionInfo info) {
        mSimId = info.getSubscriptionId();
        mICCId = info.getIccId();
        mDisplayName = String.valueOf(info.getDisplayName());
        mNumber = info.getNumber();
        mColor = info.getIconTint();
        mSlot = info.getSimSlotIndex();
    }
}

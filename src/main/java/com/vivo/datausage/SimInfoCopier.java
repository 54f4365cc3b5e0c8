/*
 * Fills a SimInfo2 from either the older per-SIM telephony record or a subscription record,
 * turning null text fields into empty strings so later comparisons and display never see null.
 */
package com.vivo.datausage;

import com.mediatek.telephony.Telephony;
import android.telephony.SubInfoRecord;

public class SimInfoCopier {
    public static boolean enabled = false;

    public static void copySimInfo(SimInfo2 info, Telephony.SIMInfo oldInfo) {
        info.color = oldInfo.mColor;
        info.displayNumberFormat = oldInfo.mDispalyNumberFormat;
        info.iccId = oldInfo.mICCId == null ? "" : oldInfo.mICCId;
        info.number = oldInfo.mNumber == null ? "" : oldInfo.mNumber;
        info.simIconRes = oldInfo.mSimBackgroundRes;
        info.subId = oldInfo.mSimId;
        info.slotId = oldInfo.mSlot;
        info.displayName = oldInfo.mDisplayName == null ? "" : oldInfo.mDisplayName;
    }

    public static void copySimInfo(SimInfo2 info, SubInfoRecord newInfo) {
        info.color = newInfo.color;
        info.displayNumberFormat = newInfo.displayNumberFormat;
        info.iccId = newInfo.iccId == null ? "" : newInfo.iccId;
        info.number = newInfo.number == null ? "" : newInfo.number;
        // The icon is picked by using the color as an index into the record's icon array; a color
        // outside that array's bounds gives 0 instead of an exception.
        info.simIconRes = newInfo.color >= 0 && newInfo.color < newInfo.simIconRes.length ? newInfo.simIconRes[newInfo.color] : 0;
        info.subId = newInfo.subId;
        info.slotId = newInfo.slotId;
        info.displayName = newInfo.displayName == null ? "" : newInfo.displayName;
    }
}

/*
 * Only public fields and the default constructor.
 */
package android.telephony;

/**
 * Stand-in for android.telephony.SubInfoRecord, the SIM record of the Android L preview and of
 * MediaTek's framework, which SubscriptionManager.getActiveSubInfoList() listed. That method is
 * gone from Android, so on this host no record is ever made; the class carries the fields the
 * code copies.
 */
public class SubInfoRecord {
    public long subId;
    public int slotId;
    public int color;
    public int displayNumberFormat;
    public int[] simIconRes;
    public String iccId;
    public String number;
    public String displayName;
}

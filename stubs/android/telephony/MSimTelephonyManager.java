/*
 * Each slot query maps the slot to a subscription id and asks Android's TelephonyManager.
 */
package android.telephony;

/**
 * Stand-in for Qualcomm's framework class android.telephony.MSimTelephonyManager (per-slot
 * telephony queries on Qualcomm multi-SIM phones). It answers from Android's TelephonyManager.
 */
public class MSimTelephonyManager {
    private static final MSimTelephonyManager instance = new MSimTelephonyManager();

    public static MSimTelephonyManager getDefault() {
        return instance;
    }

    public int getPhoneCount() {
        return TelephonyManager.getDefault().getPhoneCount();
    }

    public String getSubscriberId(int slot) {
        return TelephonyManager.getDefault().getSubscriberId(SubscriptionManager.getSubscriptionId(slot));
    }

    public String getLine1Number(int slot) {
        return TelephonyManager.getDefault().getLine1Number(SubscriptionManager.getSubscriptionId(slot));
    }
}

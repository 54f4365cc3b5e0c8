/*
 * Gathers per-slot SIM details and radio state through reflection, resolving hidden
 * SubscriptionManager, SubscriptionInfo, TelephonyManager and ITelephony methods once when
 * constructed and storing them in Method fields. isMultiSimCard decides each query's route: false
 * sends it to the public single-SIM TelephonyManager calls, true to the cached per-subscription or
 * per-slot methods. getSimInfoBySlot turns a slot into a subscription id with getSimIdBySlot and
 * hands it to getSubscriptionInfo, which converts a SubscriptionInfo into a SimInfo2 and adds
 * operator, icon and, when missing, the phone number. Lookups that yield nothing turn into 0,
 * empty strings, null or false.
 */
package com.vivo.tel.common.sim;

import android.content.Context;
import android.os.ServiceManager;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.internal.telephony.ITelephony;
import com.vivo.tel.common.ReflectUtils;
import com.vivo.tel.common.SimInfo2;
import com.vivo.tel.common.SimInfoProvider;
import com.vivo.tel.common.TelLogger;
import com.vivo.tel.common.TelManager;

import java.lang.reflect.Method;

public class ReflectiveSimServiceAlt implements SimInfoProvider {
    private TelLogger logger = new TelLogger(ReflectiveSimServiceAlt.class.getSimpleName());
    private String subscriptionManagerClassName = "android.telephony.SubscriptionManager";
    private String subscriptionInfoClassName = "android.telephony.SubscriptionInfo";

    /**
     * Filled only by initReflection; toSubscriptionInfo looks up every SubscriptionInfo getter on
     * subscriptionInfoClass.
     */
    private Class subscriptionManagerClass;
    private Class subscriptionInfoClass;


    private Method getSmsManagerForSubscriptionIdMethod;
    /**
     * Called statically with a null target; the result is cast to an int array whose first entry
     * becomes the slot's subscription id.
     */
    private Method getSubIdMethod;
    private Method getSimStateMethod;
    /**
     * Holds the static getSlotIndex(int) lookup; getSlotIndex unboxes its result into the slot
     * used for the icon.
     */
    private Method getSlotIdMethod;
    /**
     * A null value here makes getSubscriptionInfo skip every multi-SIM step and return null.
     */
    private Method getActiveSubscriptionInfoMethod;
    private Method getDefaultDataSubIdMethod;
    private Method getSubscriberIdMethod;
    /**
     * A failed lookup makes isMultiSimCard answer false, so each caller that checks it falls into
     * its single-SIM branch.
     */
    private Method isMultiSimEnabledMethod;
    private Method getCallStateMethod;
    /**
     * Only the TelManager.isMtk multi-SIM route of isRadioOn uses this, with a subscription id and
     * a package name.
     */
    private Method isRadioOnForSubscriberMethod;
    private Method isRadioOnMethod;
    private Method isRadioOnWithPackageMethod;
    private Method getSimOperatorMethod;
    private Method getSimOperatorNameMethod;
    private Method getDataEnabledMethod;
    private Method setDataEnabledMethod;

    private Method fromMethod;
    private Method getLine1NumberMethod;

    /**
     * initReflection must run before toSubscriptionInfo or getSubscriptionInfo can work, because
     * the subscription class and method fields come only from it; the other lookups are separate.
     * Every lookup can be null, and the queries test the field or the invoked value before relying
     * on it.
     */
    public ReflectiveSimServiceAlt() {
        initReflection();
        getSmsManagerForSubscriptionIdMethod = ReflectUtils.findMethod(SmsManager.class, "getSmsManagerForSubscriptionId", new Class[] { Integer.TYPE });
        getSimStateMethod = ReflectUtils.findMethod(TelephonyManager.class, "getSimState", new Class[] { Integer.TYPE });

        getSubscriberIdMethod = ReflectUtils.findMethod(TelephonyManager.class, "getSubscriberId", new Class[] { Integer.TYPE });

        isMultiSimEnabledMethod = ReflectUtils.findMethod(TelephonyManager.class, "isMultiSimEnabled", new Class[] {});

        getCallStateMethod = ReflectUtils.findMethod(TelephonyManager.class, "getCallState", new Class[] {Integer.TYPE});

        isRadioOnForSubscriberMethod = ReflectUtils.findMethod(ITelephony.class, "isRadioOnForSubscriber", new Class[] {Integer.TYPE, String.class});

        isRadioOnMethod = ReflectUtils.findMethod(ITelephony.class, "isRadioOn", new Class[] {});

        isRadioOnWithPackageMethod = ReflectUtils.findMethod(ITelephony.class, "isRadioOn", new Class[] {String.class});

        getSimOperatorMethod = ReflectUtils.findMethod(TelephonyManager.class, "getSimOperator", new Class[] {Integer.TYPE});

        getSimOperatorNameMethod = ReflectUtils.findMethod(TelephonyManager.class, "getSimOperatorName", new Class[] {Integer.TYPE});

        getDataEnabledMethod = ReflectUtils.findMethod(TelephonyManager.class, "getDataEnabled", new Class[] {});

        setDataEnabledMethod = ReflectUtils.findMethod(TelephonyManager.class, "setDataEnabled", new Class[] { boolean.class });

        // The per-subscription number getter looked up here is getLine1Number with an int
        // argument; getLine1NumberForSub is its only user.
        getLine1NumberMethod = ReflectUtils.findMethod(TelephonyManager.class, "getLine1Number", new Class[] { Integer.TYPE });


    }

    /**
     * Fills a new SimInfo2 from a SubscriptionInfo object by invoking its getters one by one, each
     * found again on every call. A null return keeps the SimInfo2 default for that field. Only
     * getSubscriptionInfo calls it, after getActiveSubscriptionInfoMethod proved non-null, which
     * also means subscriptionInfoClass was resolved.
     */
    private SimInfo2 toSubscriptionInfo(Object subscriptionInfo) {
        SimInfo2 info = new SimInfo2();
        // The id stored here is the one later used for the phone-number fallback in
        // getSubscriptionInfo.
        Object ret = ReflectUtils.invokeMethod(subscriptionInfo, ReflectUtils.findMethod(subscriptionInfoClass, "getSubscriptionId", new Class[0]), (Object[]) null);
        if (ret != null) {
            info.simId = ((Integer) ret).intValue();
        }

        ret = ReflectUtils.invokeMethod(subscriptionInfo, ReflectUtils.findMethod(subscriptionInfoClass, "getIccId", new Class[0]), (Object[]) null);

        if (ret != null) {
            info.iccId = (String) ret;
        }

        ret = ReflectUtils.invokeMethod(subscriptionInfo, ReflectUtils.findMethod(subscriptionInfoClass, "getDisplayName", new Class[0]), (Object[]) null);

        if (ret != null) {
            info.displayName = (String) ret;
        }

        ret = ReflectUtils.invokeMethod(subscriptionInfo, ReflectUtils.findMethod(subscriptionInfoClass, "getNameSource", new Class[0]), (Object[]) null);

        if (ret != null) {
            info.nameSource = ((Integer)ret).intValue();
        }

        ret = ReflectUtils.invokeMethod(subscriptionInfo, ReflectUtils.findMethod(subscriptionInfoClass, "getNumber", new Class[0]), (Object[]) null);

        if (ret != null) {
            info.number = ((String)ret);
        }

        ret = ReflectUtils.invokeMethod(subscriptionInfo, ReflectUtils.findMethod(subscriptionInfoClass, "getDataRoaming", new Class[0]), (Object[]) null);

        if (ret != null) {
            info.subscriptionType = (Integer) ret;
        }


        ret = ReflectUtils.invokeMethod(subscriptionInfo, ReflectUtils.findMethod(subscriptionInfoClass, "getSimSlotIndex", new Class[0]), (Object[]) null);

        if (ret != null) {
            info.slot = (Integer) ret;
        }

        // Sets only the display operator name; the operator code is filled in afterwards by
        // getSubscriptionInfo.
        ret = ReflectUtils.invokeMethod(subscriptionInfo, ReflectUtils.findMethod(subscriptionInfoClass, "getCarrierName", new Class[0]), (Object[]) null);

        if (ret != null) {
            info.operatorName = (String) ret;
        }

        return info;
    }

    /**
     * Looks up the SubscriptionManager methods getSlotIndex, getSubId, getActiveSubscriptionInfo,
     * getDefaultDataSubscriptionId and from, but only when both class names resolve; otherwise
     * those fields remain null.
     */
    private void initReflection() {
        subscriptionManagerClass = ReflectUtils.findClass(subscriptionManagerClassName);

        subscriptionInfoClass = ReflectUtils.findClass(subscriptionInfoClassName);

        if (subscriptionManagerClass != null && subscriptionInfoClass != null) {

            getSlotIdMethod = ReflectUtils.findMethod(subscriptionManagerClass, "getSlotIndex", new Class[] { Integer.TYPE });
            getSubIdMethod = ReflectUtils.findMethod(subscriptionManagerClass, "getSubId", new Class[] { Integer.TYPE });
            getActiveSubscriptionInfoMethod = ReflectUtils.findMethod(subscriptionManagerClass, "getActiveSubscriptionInfo", new Class[] { Integer.TYPE });
            getDefaultDataSubIdMethod = ReflectUtils.findMethod(subscriptionManagerClass, "getDefaultDataSubscriptionId", new Class[0]);
            fromMethod = ReflectUtils.findMethod(subscriptionManagerClass, "from", new Class[] { Context.class });
        }
    }

    /**
     * A static call with a null target; a null result makes getSubscriptionInfo return null.
     */
    private Object getSubscriptionManager(Context context) {
        return ReflectUtils.invokeMethod(null, fromMethod, context);
    }

    /**
     * Describes the only SIM of a single-SIM device using public TelephonyManager getters plus
     * fixed values: slot 0, simId 1, display name "sim". getSubscriptionInfo uses it only when
     * isMultiSimCard is false and slot 0 reports an inserted SIM.
     */
    private SimInfo2 getFallbackSimInfo(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService("phone");
        SimInfo2 info = new SimInfo2();
        info.slot = 0;
        info.simId = 1;
        info.displayName = "sim";
        info.number = telephonyManager.getLine1Number();
        info.operator = telephonyManager.getSimOperator();
        info.operatorName = telephonyManager.getSimOperatorName();
        info.carrierType = getSimIconResource(context, 0);
        return info;
    }

    /**
     * With multi-SIM enabled, slot 0 maps to the first numbered SIM icon and every other value to
     * the second; with it disabled, the plain SIM icon is returned whatever the slot. For example,
     * slot 2 on a multi-SIM device gets the second icon.
     */
    private int getSimIconResource(Context context,int slotIndex) {
        if (isMultiSimCard(context)) {
            if (slotIndex==0)
                return com.vivo.doctors.R.drawable.bbk_contacts_sim_icon1;
            else
                return com.vivo.doctors.R.drawable.bbk_contacts_sim_icon2;
        }

        return com.vivo.doctors.R.drawable.bbk_contacts_sim_icon;
    }

    /**
     * Takes the first entry of the id array from getSubId and widens it to long; 0 is returned on
     * single-SIM devices and for a null or empty array. For example, {5, 7} gives 5.
     */
    @Override
    public long getSimIdBySlot(Context context, int slotIndex) {
        long id = 0;
        if (isMultiSimCard(context)) {
            int[] subs = (int[])ReflectUtils.invokeMethod(null, getSubIdMethod, slotIndex);
            if (subs != null && subs.length > 0) {
                id = subs[0];
            }
        }
        return id;
    }

    /**
     * With multi-SIM, the hidden getSubscriberId(int) receives simId cast to int, and null comes
     * back if the method or its result is missing; without multi-SIM, simId plays no part and the
     * default subscriber id is returned.
     */
    @Override
    public String getSubscriberId3(Context context, long simId) {
        TelephonyManager telephonyManager = new TelephonyManager(context);
        if (isMultiSimCard(context)) {
            if (getSubscriberIdMethod != null) {
                Object val = ReflectUtils.invokeMethod(telephonyManager, getSubscriberIdMethod,(int) simId);
                if (val != null) {
                    return (String) val;
                }
            }
            return null;
        } else {
            return telephonyManager.getSubscriberId();
        }
    }

    /**
     * Returns false both when isMultiSimEnabled could not be found and when invoking it yields
     * null.
     */
    @Override
    public boolean isMultiSimCard (Context context){
        Object val = null;
        if (isMultiSimEnabledMethod != null) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
            val = ReflectUtils.invokeMethod(telephonyManager, isMultiSimEnabledMethod);
        }

        if (val != null)
            return (boolean) val;
        else
            return false;
    }

    /**
     * Falls back to slot 0 on single-SIM devices and on a null result, so getSubscriptionInfo then
     * shows the first slot's icon.
     */
    public int getSlotIndex(Context context, long simId) {
        int slotId = 0;
        if (isMultiSimCard(context)) {
            Object val = ReflectUtils.invokeMethod(null, getSlotIdMethod, (int)simId);
            if (val != null) {
                slotId = (int)val;
            }
        }
        return slotId;
    }


    @Override
    public boolean isSimInserted(Context context, int slotId) {
        // getSimState5 yields 0, equal to SIM_STATE_UNKNOWN, when the state cannot be read, so a
        // failed read counts as not inserted.
        int status = getSimState5(context, slotId);
        return status != TelephonyManager.SIM_STATE_ABSENT && status != TelephonyManager.SIM_STATE_UNKNOWN;
    }

    /**
     * Returns null when the multi-SIM lookups, the SubscriptionManager or the active info for
     * simId are missing, or, on single-SIM devices, when slot 0 has no SIM; in that case simId is
     * not used.
     */
    public SimInfo2 getSubscriptionInfo(Context context, long simId) {
        SimInfo2 info = null;
        if (isMultiSimCard(context)) {
            if (getActiveSubscriptionInfoMethod != null) {
                int sub = (int) simId;
                Object subscriptionManager = getSubscriptionManager(context);
                if (subscriptionManager != null) {
                    Object val = ReflectUtils.invokeMethod(subscriptionManager, getActiveSubscriptionInfoMethod, sub);
                    if (val != null) {
                        info = toSubscriptionInfo(val);
                        // Operator and icon follow the requested simId, while the number fallback
                        // below uses the id read from the SubscriptionInfo.
                        info.operator = getSimOperatorForSub(context, simId);
                        info.carrierType = getSimIconResource(context, getSlotIndex(context, simId));
                        // TextUtils.isEmpty covers both null and "", and the fallback itself
                        // yields "" rather than null when it fails.
                        if (TextUtils.isEmpty(info.number)) {
                            info.number = getLine1NumberForSub(context, info.simId);
                        }
                    }
                }

            }
        } else {
            if (isSimInserted(context, 0)) {
                info = getFallbackSimInfo(context);
            }
        }

        return info;
    }

    /**
     * Multi-SIM with TelManager.isMtk asks ITelephony per subscription; other multi-SIM devices
     * rely on the slot's SIM state; single-SIM devices call the isRadioOn overload matching
     * TelManager.androidVersion. ITelephony exceptions are logged and the answer is false.
     */
    @Override
    public boolean isRadioOn(Context context, int slotId) {
        boolean ret = false;
        if (isMultiSimCard(context)) {
            if (TelManager.isMtk) {
                try {
                    ITelephony iTel = ITelephony.Stub.asInterface(ServiceManager.checkService("phone"));
                    if (iTel == null || isRadioOnForSubscriberMethod == null) {
                        return false;
                    }
                    // No id found means 0 from getSimIdBySlot, and ids of 0 or below skip the call
                    // so the method ends with false.
                    long simId = getSimIdBySlot(context, slotId);
                    if (simId > 0) {
                        Object val = ReflectUtils.invokeMethod(iTel, isRadioOnForSubscriberMethod,(int) simId,"com.iqoo.secure");
                        if (val != null) {
                            return (boolean) val;
                        }
                    }
                } catch (Exception e) {
                    logger.logDebug(e.toString());
                }
            } else {
                int sim_state = getSimState5(context, slotId);
                // Only a ready SIM counts as radio on.
                if (sim_state == TelephonyManager.SIM_STATE_READY) {
                    ret = true;
                }
            }
        } else {
            try {
                ITelephony iTel = ITelephony.Stub.asInterface(ServiceManager.getService("phone"));
                // The ternary checks that the overload needed for this version was found: 23 or
                // above needs the String form, below that the no-argument form. For example,
                // version 24 with isRadioOnWithPackageMethod null keeps ret false.
                if (iTel != null && (TelManager.androidVersion >= 23 ? isRadioOnWithPackageMethod : isRadioOnMethod) != null) {
                    Object val = null;
                    if (TelManager.androidVersion >= 23){
                        val = ReflectUtils.invokeMethod(iTel, isRadioOnWithPackageMethod,"com.iqoo.secure");
                    } else {
                        val = ReflectUtils.invokeMethod(iTel, isRadioOnMethod);
                    }

                    if (val != null) {
                        ret = (boolean) val;
                    }
                }
            } catch (Exception e) {
                logger.logDebug(e.toString());
            }
        }
        return ret;
    }

    /**
     * A single-SIM device gets id 0 here, and getSubscriptionInfo then reports slot 0 regardless
     * of slotId.
     */
    @Override
    public SimInfo2 getSimInfoBySlot(Context context, int slotId) {
        return getSubscriptionInfo(context, getSimIdBySlot(context, slotId));
    }

    /**
     * Unlike the other queries, this does not check isMultiSimCard; it returns "" rather than null
     * when the lookup or its result is missing.
     */
    public String getLine1NumberForSub(Context context, long simId) {
        TelephonyManager telephonyManager = new TelephonyManager(context);
        String number = "";
        if (getLine1NumberMethod != null && telephonyManager != null) {
            Object val = ReflectUtils.invokeMethod(telephonyManager, getLine1NumberMethod, (int) simId);
            if (val != null) {
                number = (String) val;
            }
        }
        return number;

    }

    /**
     * Uses the public getSimState() without multi-SIM and the reflected getSimState(int) with it;
     * a missing method or null result leaves 0.
     */
    public int getSimState5(Context context, int slotId) {
        int state = 0;
        if (!isMultiSimCard(context)) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
            state = telephonyManager.getSimState();
        } else if (getSimStateMethod != null) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
            Object val = ReflectUtils.invokeMethod(telephonyManager, getSimStateMethod, slotId);
            if (val != null) {
                state = (Integer) val;
            }
        }
        return state;
    }

    /**
     * Single-SIM devices ignore simId and use the default operator; multi-SIM devices call
     * getSimOperator(int) and get "" when it or its result is missing.
     */
    public String getSimOperatorForSub(Context context, long simId) {
        String operator = "";
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
        if (!isMultiSimCard(context)) {
            operator = telephonyManager.getSimOperator();
        } else if (getSimOperatorMethod != null) {
            Object val = ReflectUtils.invokeMethod(telephonyManager, getSimOperatorMethod, (int) simId);
            if (val != null) {
                operator = (String) val;
            }
        }
        return operator;
    }
}

/*
 * Answers SIM and subscription queries for SimInfoProvider callers through SubscriptionManager,
 * SubscriptionInfo, TelephonyManager and ITelephony methods found by reflection, passing
 * subscription ids as int. The constructor and initReflection look the Methods up once into
 * fields; each query asks isMultiSimCard and then calls either the per-subscription or per-slot
 * Method or the plain single-SIM TelephonyManager call. getSimInfoBySlot turns a slot into its
 * first subscription id, and getSubscriptionInfoById reads the active SubscriptionInfo through its
 * getters into a SimInfo2, adding the operator code, an icon drawable id for the slot and, if
 * empty, the line number. Ids stay long in the SimInfoProvider methods and are narrowed to int at
 * each reflected call.
 */
package com.vivo.tel.common.sim;

import android.content.Context;
import android.os.Build;
import android.os.ServiceManager;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.internal.telephony.ITelephony;
import com.vivo.doctors.R;
import com.vivo.tel.common.ReflectUtils;
import com.vivo.tel.common.SimInfo2;
import com.vivo.tel.common.SimInfoProvider;
import com.vivo.tel.common.TelLogger;
import com.vivo.tel.common.TelManager;

import java.lang.reflect.Method;

public class SubscriptionInfoProvider implements SimInfoProvider
{
    /**
     * Both stay null when the name can't be resolved, and then initReflection looks up no
     * SubscriptionManager method, fromMethod included.
     */
    private Class subscriptionManagerClass;
    private Class subscriptionInfoClass;

    private Method getSlotIdMethod;
    private Method getSubIdMethod;
    private Method getActiveSubscriptionInfoMethod;
    private Method getDefaultDataSubIdMethod;
    /**
     * SubscriptionManager.from(Context), used by getSubscriptionManager to get the instance that
     * getActiveSubscriptionInfo is invoked on.
     */
    private Method fromMethod;

    private TelLogger logger = new TelLogger(SubscriptionInfoProvider.class.getSimpleName());

    private String subscriptionManagerClassName = "android.telephony.SubscriptionManager";
    private String subscriptionInfoClassName = "android.telephony.SubscriptionInfo";

    private Method getSmsManagerForSubscriptionIdMethod;
    private Method getSimStateMethod; // sim_state
    private Method getSubscriberIdMethod;
    private Method isMultiSimEnabledMethod;

    private Method getCallStateMethod;
    private Method isRadioOnForSubscriberMethod;
    private Method isRadioOnMethod;
    /**
     * The isRadioOn overload taking a String; isRadioOn calls it instead of isRadioOnMethod from
     * Android M on.
     */
    private Method isRadioOnForPackageMethod;
    private Method getSimOperatorMethod;
    private Method getSimOperatorNameMethod;

    private Method getDataEnabledMethod;
    private Method setDataEnabledMethod;

    private Method getLine1NumberMethod;

    /**
     * Every subscription-id parameter looked up here is an int; the operator name comes from
     * getSimOperatorNameForSubscription and the number from getLine1NumberForSubscriber.
     */
    public SubscriptionInfoProvider()
    {
        initReflection();
        getSmsManagerForSubscriptionIdMethod = ReflectUtils.findMethod(SmsManager.class,
                "getSmsManagerForSubscriptionId", new Class[]{int.class});

        getSimStateMethod = ReflectUtils.findMethod(TelephonyManager.class, "getSimState", new Class[]{int.class});

        getSubscriberIdMethod = ReflectUtils.findMethod(TelephonyManager.class, "getSubscriberId",
                new Class[]{int.class});

        isMultiSimEnabledMethod = ReflectUtils.findMethod(TelephonyManager.class, "isMultiSimEnabled", new Class[]{});

        getCallStateMethod = ReflectUtils.findMethod(TelephonyManager.class, "getCallState", new Class[]{int.class});

        isRadioOnForSubscriberMethod = ReflectUtils.findMethod(ITelephony.class, "isRadioOnForSubscriber",
                new Class[]{int.class});
        isRadioOnMethod = ReflectUtils.findMethod(ITelephony.class, "isRadioOn", new Class[]{});
        isRadioOnForPackageMethod = ReflectUtils.findMethod(ITelephony.class, "isRadioOn", new Class[]{String.class});
        getSimOperatorMethod = ReflectUtils.findMethod(TelephonyManager.class, "getSimOperator",
                new Class[]{int.class});
        getSimOperatorNameMethod = ReflectUtils.findMethod(TelephonyManager.class, "getSimOperatorNameForSubscription",
                new Class[]{int.class});

        getDataEnabledMethod = ReflectUtils.findMethod(TelephonyManager.class, "getDataEnabled", new Class[]{});
        setDataEnabledMethod = ReflectUtils.findMethod(TelephonyManager.class, "setDataEnabled",
                new Class[]{boolean.class});
        getLine1NumberMethod = ReflectUtils.findMethod(TelephonyManager.class, "getLine1NumberForSubscriber",
                new Class[]{int.class});
    }

    /**
     * Calls SubscriptionInfo getters one by one, looking each Method up again on every call, and
     * copies non-null results into a new SimInfo2. The int from getSubscriptionId is widened into
     * the long simId, and operatorName takes the carrier name, so getSubscriptionInfoById only
     * adds operator.
     */
    private SimInfo2 parseSubscriptionInfo(Object subscriptionInfo) {
        SimInfo2 simInfo = new SimInfo2();
        Object obj;
        obj = ReflectUtils.invokeMethod(subscriptionInfo, ReflectUtils.findMethod(subscriptionInfoClass,
                "getSubscriptionId", new Class[]{}), (Object[]) null);
        if (obj != null) {
            simInfo.simId = (int) obj;
        }
        obj = ReflectUtils.invokeMethod(subscriptionInfo, ReflectUtils.findMethod(subscriptionInfoClass,
                "getIccId", new Class[]{}), (Object[]) null);
        if (obj != null) {
            simInfo.iccId = (String) obj;
        }
        obj = ReflectUtils.invokeMethod(subscriptionInfo, ReflectUtils.findMethod(subscriptionInfoClass,
                "getDisplayName", new Class[]{}), (Object[]) null);
        if (obj != null) {
            simInfo.displayName = (String) obj;
        }
        obj = ReflectUtils.invokeMethod(subscriptionInfo, ReflectUtils.findMethod(subscriptionInfoClass,
                "getNameSource", new Class[]{}), (Object[]) null);
        if (obj != null) {
            simInfo.nameSource = (int) obj;
        }
        obj = ReflectUtils.invokeMethod(subscriptionInfo, ReflectUtils.findMethod(subscriptionInfoClass,
                "getNumber", new Class[]{}), (Object[]) null);
        if (obj != null) {
            simInfo.number = (String) obj;
        }
        // The data roaming setting is stored in subscriptionType.
        obj = ReflectUtils.invokeMethod(subscriptionInfo, ReflectUtils.findMethod(subscriptionInfoClass,
                "getDataRoaming", new Class[]{}), (Object[]) null);
        if (obj != null) {
            simInfo.subscriptionType = (int) obj;
        }
        obj = ReflectUtils.invokeMethod(subscriptionInfo, ReflectUtils.findMethod(subscriptionInfoClass,
                "getSimSlotIndex", new Class[]{}), (Object[]) null);
        if (obj != null) {
            simInfo.slot = (int) obj;
        }
        obj = ReflectUtils.invokeMethod(subscriptionInfo, ReflectUtils.findMethod(subscriptionInfoClass,
                "getCarrierName", new Class[]{}), (Object[]) null);
        if (obj != null) {
            simInfo.operatorName = (String) obj;
        }
        return simInfo;
    }

    /**
     * Methods are looked up only when both classes resolved, so getActiveSubscriptionInfoMethod
     * and fromMethod are otherwise null.
     */
    private void initReflection() {
        subscriptionManagerClass = ReflectUtils.findClass(subscriptionManagerClassName);
        subscriptionInfoClass = ReflectUtils.findClass(subscriptionInfoClassName);
        if (subscriptionManagerClass != null && subscriptionInfoClass != null) {
            getSlotIdMethod = ReflectUtils.findMethod(subscriptionManagerClass, "getSlotId",
                    new Class[]{int.class});
            getSubIdMethod = ReflectUtils.findMethod(subscriptionManagerClass, "getSubId", new Class[]{int.class});
            getActiveSubscriptionInfoMethod = ReflectUtils.findMethod(subscriptionManagerClass,
                    "getActiveSubscriptionInfo", new Class[]{int.class});
            getDefaultDataSubIdMethod = ReflectUtils.findMethod(subscriptionManagerClass, "getDefaultDataSubId",
                    new Class[]{});
            fromMethod = ReflectUtils.findMethod(subscriptionManagerClass, "from", new Class[]{Context.class});
        }
    }

    /**
     * Static call to SubscriptionManager.from with the caller's context; getSubscriptionInfoById
     * checks the result for null.
     */
    private Object getSubscriptionManager(Context context) {
        return ReflectUtils.invokeMethod(null, fromMethod, context);
    }

    /**
     * Single-SIM record with slot 0, id 1, display name "sim", the default TelephonyManager's
     * number and operator, and the slot 0 icon from getSimIconRes.
     */
    private SimInfo2 getDefaultSubscriptionInfo(Context context) {
        TelephonyManager tm = TelephonyManager.getDefault();
        SimInfo2 simInfo = new SimInfo2();
        simInfo.slot = 0;
        simInfo.simId = 1;
        simInfo.displayName = "sim";
        simInfo.number = tm.getLine1Number();
        simInfo.operator = tm.getSimOperator();
        simInfo.operatorName = tm.getSimOperatorName();
        simInfo.carrierType = getSimIconRes(context, 0);
        return simInfo;
    }

    /**
     * Returns a drawable resource id that callers store in carrierType: multi-SIM gives icon1 for
     * slot 0 and icon2 for any other slot, such as 1 or -1; single-SIM always gets the plain icon.
     */
    private int getSimIconRes(Context context, int slot) {
        int result;
        if (isMultiSimCard(context)) {
            if (slot == 0) {
                result = R.drawable.bbk_contacts_sim_icon1;
            } else {
                result = R.drawable.bbk_contacts_sim_icon2;
            }
        } else {
            result = R.drawable.bbk_contacts_sim_icon;
        }
        return result;
    }

    /**
     * getSubId returns int[] here; the first entry is widened to long, and 0 means multi-SIM is
     * off or the array is null or empty.
     */
    @Override
    public long getSimIdBySlot(Context context, int slot)
    {
        long simId = 0;
        if (isMultiSimCard(context)) {
            int[] subIds = (int[]) ReflectUtils.invokeMethod(null, getSubIdMethod, slot);
            if (subIds != null && subIds.length > 0) {
                simId = subIds[0];
            }
        }
        return simId;
    }

    /**
     * Narrows simid to int for getSubscriberId(int), so 3L becomes 3; single-SIM ignores simid and
     * uses the default subscriber id.
     */
    @Override
    public String getSubscriberId3(Context context, long simid)
    {
        String subscriberId = null;
        TelephonyManager tm = TelephonyManager.getDefault();
        if (isMultiSimCard(context)) {
            if (getSubscriberIdMethod != null) {
                Object obj = ReflectUtils.invokeMethod(tm, getSubscriberIdMethod,
                        (int) simid);
                if (obj != null) {
                    subscriberId = (String) obj;
                }
            }
        } else {
            subscriberId = tm.getSubscriberId();
        }
        return subscriberId;
    }

    /**
     * A missing Method or null result counts as single-SIM; context is not read, so isRadioOn may
     * pass null.
     */
    @Override
    public boolean isMultiSimCard(Context context)
    {
        Object obj = null;
        if (isMultiSimEnabledMethod != null) {
            obj = ReflectUtils.invokeMethod(TelephonyManager.getDefault(), isMultiSimEnabledMethod);
        }
        return (obj != null) ? (boolean) obj : false;
    }

    /**
     * Maps a subscription id back to its slot through SubscriptionManager.getSlotId(int); returns
     * 0 when multi-SIM is off or the reply is null.
     */
    public int getSlotId(Context context, long subId) {
        int slot = 0;
        if (isMultiSimCard(context)) {
            Object obj = ReflectUtils
                    .invokeMethod(null, getSlotIdMethod, (int) subId);
            if (obj != null) {
                slot = (int) obj;
            }
        }
        return slot;
    }
    
    @Override
    public boolean isSimInserted(Context context, int slot)
    {
        // SIM_STATE_UNKNOWN or SIM_STATE_ABSENT means no SIM; getSimState3 returns 0, equal to
        // SIM_STATE_UNKNOWN, when it can't read the state.
        int simState = getSimState3(context, slot);
        if (simState == TelephonyManager.SIM_STATE_UNKNOWN
                || simState == TelephonyManager.SIM_STATE_ABSENT) {
            return false;
        }
        return true;
    }

    /**
     * The multi-SIM path needs, in turn, the getActiveSubscriptionInfo Method, a
     * SubscriptionManager for the context and a non-null SubscriptionInfo; missing any gives null.
     * Single-SIM ignores subId and returns the default record if slot 0 has a SIM, else null.
     */
    public SimInfo2 getSubscriptionInfoById(Context context, long subId) {
        SimInfo2 simInfo = null;
        if (isMultiSimCard(context)) {
            if (getActiveSubscriptionInfoMethod != null) {
                // A long outside int range keeps only its low 32 bits here; 3L becomes 3.
                int subIdInt = (int) subId;
                Object subscriptionManager = getSubscriptionManager(context);
                if (subscriptionManager != null) {
                    Object obj = ReflectUtils.invokeMethod(subscriptionManager,
                            getActiveSubscriptionInfoMethod, subIdInt);
                    if (obj != null) {
                        simInfo = parseSubscriptionInfo(obj);
                        simInfo.operator = getSimOperator(context, subId);
                        // The icon follows the slot from getSlotId rather than the slot parsed
                        // from the record, so icon1 appears only when getSlotId returns 0.
                        simInfo.carrierType = getSimIconRes(context, getSlotId(context, subId));
                        // When the SubscriptionInfo carries no number, the line number for the
                        // parsed simId is taken from TelephonyManager, giving "" if that is
                        // unavailable too.
                        if (TextUtils.isEmpty(simInfo.number)) {
                            simInfo.number = getLine1Number(context, simInfo.simId);
                        }
                    }
                }
            }
        } else if (isSimInserted(context, 0)) {
            return getDefaultSubscriptionInfo(context);
        }
        return simInfo;
    }

    /**
     * Same three paths as the long-id provider, except that the single-SIM path picks the
     * isRadioOn overload by platform level: from Android M on it passes a package name string,
     * before that it calls the no-argument form.
     */
    @Override
    public boolean isRadioOn(Context context, int slot)
    {
        boolean result = false;
        if (isMultiSimCard(context)) {
            if (TelManager.isMtk) {
                try {
                    ITelephony phone = ITelephony.Stub.asInterface(ServiceManager.checkService(Context.TELEPHONY_SERVICE));
                    if (phone != null && isRadioOnForSubscriberMethod != null) {
                        // Null context works because getSimIdBySlot only hands it to
                        // isMultiSimCard; id 0 means no subscription and leaves false.
                        long subId = getSimIdBySlot(null, slot);
                        if (subId > 0L) {
                            Object obj = ReflectUtils.invokeMethod(phone, isRadioOnForSubscriberMethod, (int) subId);
                            if (obj != null) {
                                result = (boolean) obj;
                            }
                        }
                    } else {
                        return false;
                    }
                } catch (Exception e) {
                    this.logger.logDebug(e.toString());
                }
            } else {
                result = (getSimState3(context, slot) == TelephonyManager.SIM_STATE_READY);
            }
        } else {
            try {
                ITelephony phone = ITelephony.Stub.asInterface(ServiceManager.getService(Context.TELEPHONY_SERVICE));
                // The Method checked here must be the one invoked below, so this version test and
                // the next one have to stay in step.
                if (phone != null && (TelManager.androidVersion >= Build.VERSION_CODES.M
                        ? isRadioOnForPackageMethod : isRadioOnMethod) != null) {
                    Object obj;
                    if (TelManager.androidVersion >= Build.VERSION_CODES.M) {
                        obj = ReflectUtils.invokeMethod(phone, isRadioOnForPackageMethod, "com.iqoo.secure");
                    } else {
                        obj = ReflectUtils.invokeMethod(phone, isRadioOnMethod);
                    }
                    if (obj == null) {
                        result = false;
                    } else {
                        result = (boolean) obj;
                    }
                }
            } catch (Exception e) {
                this.logger.logDebug(e.toString());
            }
        }
        return result;
    }

    /**
     * Slot to first subscription id, then id to record; with no subscription the id passed is 0.
     */
    @Override
    public SimInfo2 getSimInfoBySlot(Context context, int slot)
    {
        long simId = getSimIdBySlot(context, slot);
        return getSubscriptionInfoById(context, simId);
    }

    /**
     * Asks getLine1NumberForSubscriber(int) for subId whatever the multi-SIM state; returns ""
     * when the Method or TelephonyManager is missing or the reply is null.
     */
    public String getLine1Number(Context context, long subId)
    {
        String number = "";
        TelephonyManager tm = TelephonyManager.getDefault();
        if (getLine1NumberMethod != null && tm != null) {
            Object numObj = ReflectUtils.invokeMethod(
                    tm, getLine1NumberMethod, (int) subId);
            if (numObj != null) {
                number = (String) numObj;
            }
        }
        return number;
    }

    /**
     * Multi-SIM reads the state per slot through getSimState(int); single-SIM ignores slot.
     * Returns 0 when the Method is missing or yields null.
     */
    public int getSimState3(Context context, int slot) {
        int state = 0;
        if (!isMultiSimCard(context)) {
            state = TelephonyManager.getDefault().getSimState();
        } else {
            if (getSimStateMethod != null) {
                Object obj = ReflectUtils.invokeMethod(TelephonyManager.getDefault(), getSimStateMethod, slot);
                if (obj != null) {
                    state = (int) obj;
                }
            }
        }
        return state;
    }

    /**
     * Operator code for the subscription, with simid narrowed to int on multi-SIM and "" when that
     * lookup yields nothing; single-SIM returns the default value and ignores simid.
     */
    public String getSimOperator(Context context, long simid)
    {
        String result = "";
        TelephonyManager tm = TelephonyManager.getDefault();
        if (!isMultiSimCard(context)) {
            result = tm.getSimOperator();
        } else {
            if (getSimOperatorMethod != null) {
                Object obj = ReflectUtils.invokeMethod(tm, getSimOperatorMethod, (int) simid);
                if (obj != null) {
                    result = (String) obj;
                }
            }
        }
        return result;
    }
}

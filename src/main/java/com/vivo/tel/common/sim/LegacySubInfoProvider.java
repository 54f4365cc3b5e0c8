/*
 * Answers SIM and subscription queries for SimInfoProvider callers by reaching telephony APIs that
 * take long subscription ids through reflection. The constructor and initReflection look each
 * Method up once and keep it in a field, and the later null checks treat a field that stayed null
 * as an absent API. Each query first asks isMultiSimCard, then either calls the per-subscription
 * or per-slot Method or falls back to the plain single-SIM TelephonyManager call. getSimInfoBySlot
 * turns a slot into a subscription id with getSimIdBySlot and hands it to getSubscriptionInfoById,
 * which reads a SubInfoRecord's fields into a SimInfo2 and adds the operator code and name. A null
 * reflected result leaves a default: 0, an empty string, false or null.
 */
package com.vivo.tel.common.sim;

import android.content.Context;
import android.os.ServiceManager;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;
import com.vivo.tel.common.ReflectUtils;
import com.vivo.tel.common.SimInfo2;
import com.vivo.tel.common.SimInfoProvider;
import com.vivo.tel.common.TelLogger;
import com.vivo.tel.common.TelManager;

import java.lang.reflect.Method;

public class LegacySubInfoProvider implements SimInfoProvider
{
    /**
     * Both stay null when the class can't be resolved by name, and then initReflection looks up
     * none of the SubscriptionManager methods below.
     */
    private Class subscriptionManagerClass;
    private Class subInfoRecordClass;

    /**
     * Filled only when both classes above resolved; getSubIdMethod and
     * getSubInfoForSubscriberMethod are invoked with a null receiver, as static methods.
     */
    private Method getSlotIdMethod;
    private Method getSubIdMethod;
    private Method getSubInfoForSubscriberMethod;
    private Method getDefaultDataSubIdMethod;

    private TelLogger logger = new TelLogger(LegacySubInfoProvider.class.getSimpleName());

    private String subscriptionManagerClassName = "android.telephony.SubscriptionManager";
    private String subInfoRecordClassName = "android.telephony.SubInfoRecord";

    private Method getSmsManagerMethod;
    private Method getSimStateMethod; // sim_state
    private Method getSubscriberIdMethod;
    private Method isMultiSimEnabledMethod;

    private Method getCallStateMethod;
    private Method isRadioOnForSubscriberMethod;
    private Method isRadioOnMethod;
    private Method getSimOperatorMethod;
    private Method getSimOperatorNameMethod;

    private Method getDataEnabledMethod;
    private Method setDataEnabledMethod;

    public LegacySubInfoProvider()
    {
        initReflection();
        getSmsManagerMethod = ReflectUtils.findMethod(SmsManager.class, "getSmsManagerForSubscriber",
                new Class[]{long.class});
        // getSimState takes the slot index as an int, while the subscriber, call-state, radio and
        // operator lookups take a long subscription id.
        getSimStateMethod = ReflectUtils.findMethod(TelephonyManager.class, "getSimState", new Class[]{int.class});

        getSubscriberIdMethod = ReflectUtils.findMethod(TelephonyManager.class, "getSubscriberId",
                new Class[]{long.class});

        isMultiSimEnabledMethod = ReflectUtils.findMethod(TelephonyManager.class, "isMultiSimEnabled", new Class[]{});

        getCallStateMethod = ReflectUtils.findMethod(TelephonyManager.class, "getCallState", new Class[]{long.class});

        // Looked up on the ITelephony interface and invoked on the binder proxy that isRadioOn
        // gets from ServiceManager.
        isRadioOnForSubscriberMethod = ReflectUtils.findMethod(ITelephony.class, "isRadioOnForSubscriber",
                new Class[]{long.class});
        isRadioOnMethod = ReflectUtils.findMethod(ITelephony.class, "isRadioOn", new Class[]{});
        getSimOperatorMethod = ReflectUtils.findMethod(TelephonyManager.class, "getSimOperator",
                new Class[]{long.class});
        getSimOperatorNameMethod = ReflectUtils.findMethod(TelephonyManager.class, "getSimOperatorName",
                new Class[]{long.class});

        getDataEnabledMethod = ReflectUtils.findMethod(TelephonyManager.class, "getDataEnabled", new Class[]{});
        setDataEnabledMethod = ReflectUtils.findMethod(TelephonyManager.class, "setDataEnabled",
                new Class[]{boolean.class});
    }

    /**
     * Copies fields of a SubInfoRecord into a new SimInfo2, skipping any field whose value comes
     * back null so the SimInfo2 default stays. Each cast unboxes the value, so subId must hold a
     * Long and the numeric fields Integers.
     */
    private SimInfo2 parseSubscriptionInfo(Object subscriptionInfo) {
        SimInfo2 simInfo = new SimInfo2();
        Object obj;
        obj = ReflectUtils.getFieldValue(subInfoRecordClass, subscriptionInfo, "subId");
        if (obj != null) {
            simInfo.simId = (long) obj;
        }
        obj = ReflectUtils.getFieldValue(subInfoRecordClass, subscriptionInfo, "iccId");
        if (obj != null) {
            simInfo.iccId = (String) obj;
        }
        obj = ReflectUtils.getFieldValue(subInfoRecordClass, subscriptionInfo, "displayName");
        if (obj != null) {
            simInfo.displayName = (String) obj;
        }
        obj = ReflectUtils.getFieldValue(subInfoRecordClass, subscriptionInfo, "nameSource");
        if (obj != null) {
            simInfo.nameSource = (int) obj;
        }
        obj = ReflectUtils.getFieldValue(subInfoRecordClass, subscriptionInfo, "color");
        if (obj != null) {
            simInfo.color = (int) obj;
        }
        obj = ReflectUtils.getFieldValue(subInfoRecordClass, subscriptionInfo, "number");
        if (obj != null) {
            simInfo.number = (String) obj;
        }
        obj = ReflectUtils.getFieldValue(subInfoRecordClass, subscriptionInfo, "displayNumberFormat");
        if (obj != null) {
            simInfo.displayNumberFormat = (int) obj;
        }
        // The record's dataRoaming value is stored in subscriptionType.
        obj = ReflectUtils.getFieldValue(subInfoRecordClass, subscriptionInfo, "dataRoaming");
        if (obj != null) {
            simInfo.subscriptionType = (int) obj;
        }
        // slot must be filled before the simIconRes step, which indexes that array by it.
        obj = ReflectUtils.getFieldValue(subInfoRecordClass, subscriptionInfo, "slotId");
        if (obj != null) {
            simInfo.slot = (int) obj;
        }
        obj = ReflectUtils.getFieldValue(subInfoRecordClass, subscriptionInfo, "simIconRes");
        if (obj != null) {
            int[] simIconRes = (int[]) obj;
            // Reads the icon only for 0 <= slot <= length - 1: with a two-entry array, slot 1
            // gives simIconRes[1], while slot 2 or -1 leaves carrierType unchanged.
            if (simIconRes != null 
                    && simIconRes.length - 1 >= simInfo.slot 
                    && simInfo.slot >= 0){
                simInfo.carrierType = simIconRes[simInfo.slot];
            }
        }
        return simInfo;
    }
    
    /**
     * Resolves SubscriptionManager and SubInfoRecord by name and looks up methods only when both
     * exist, so without SubInfoRecord all four method fields stay null.
     */
    private void initReflection() {
        subscriptionManagerClass = ReflectUtils.findClass(subscriptionManagerClassName);
        subInfoRecordClass = ReflectUtils.findClass(subInfoRecordClassName);
        if (subscriptionManagerClass != null && subInfoRecordClass != null) {
            getSlotIdMethod = ReflectUtils.findMethod(subscriptionManagerClass,"getSlotId", new Class[]{long.class});
            getSubIdMethod = ReflectUtils.findMethod(subscriptionManagerClass,"getSubId", new Class[]{int.class});
            getSubInfoForSubscriberMethod = ReflectUtils.findMethod(subscriptionManagerClass,
                    "getSubInfoForSubscriber", new Class[]{long.class});
            getDefaultDataSubIdMethod = ReflectUtils.findMethod(subscriptionManagerClass, "getDefaultDataSubId",
                    new Class[]{});
        }
    }
    
    /**
     * Builds the single-SIM record with fixed slot 0, sim id 1 and display name "sim", taking
     * number, operator code and operator name from the default TelephonyManager;
     * getSubscriptionInfoById uses it when multi-SIM is off.
     */
    private SimInfo2 getDefaultSubscriptionInfo() {
        TelephonyManager tm = TelephonyManager.getDefault();
        SimInfo2 simInfo = new SimInfo2();
        simInfo.slot = 0;
        simInfo.simId = 1L;
        simInfo.displayName = "sim";
        simInfo.number = tm.getLine1Number();
        simInfo.operator = tm.getSimOperator();
        simInfo.operatorName = tm.getSimOperatorName();
        return simInfo;
    }
    
    /**
     * Returns the first id from SubscriptionManager.getSubId(slot), or 0 when multi-SIM is off or
     * the array is null or empty; getSubId returning {5, 7} gives 5.
     */
    @Override
    public long getSimIdBySlot(Context context, int slot)
    {
        long simId = 0;
        if (isMultiSimCard(context)) {
            long[] subIds = (long[]) ReflectUtils.invokeMethod(null, getSubIdMethod, slot);
            if (subIds != null && subIds.length > 0) {
                simId = subIds[0];
            }
        }
        return simId;
    }

    /**
     * On multi-SIM devices calls getSubscriberId(long) for simid and returns null when that Method
     * is absent or yields null; otherwise returns the default TelephonyManager's subscriber id and
     * ignores simid.
     */
    @Override
    public String getSubscriberId3(Context context, long simid)
    {
        String subscriberId = null;
        TelephonyManager tm = TelephonyManager.getDefault();
        if (isMultiSimCard(context)) {
            if (getSubscriberIdMethod != null) {
                Object obj = ReflectUtils.invokeMethod(tm, getSubscriberIdMethod, simid);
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
     * A missing Method or a null result counts as single-SIM. The other queries branch on this
     * answer, directly or through getSimState2, and context is not read, which is why isRadioOn
     * can pass null.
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
     * Multi-SIM: fetches the SubInfoRecord for subId, parses it, then adds operator code and name
     * through the per-subscription lookups; null if the Method is absent or returns no record.
     * Single-SIM: ignores subId and builds the fixed default record when slot 0 holds a SIM, else
     * null.
     */
    public SimInfo2 getSubscriptionInfoById(Context context, long subId) {
        SimInfo2 simInfo = null;
        if (isMultiSimCard(context)) {
            if (getSubInfoForSubscriberMethod != null) {
                Object obj = ReflectUtils.invokeMethod(null, getSubInfoForSubscriberMethod, subId);
                if (obj != null) {
                    simInfo = parseSubscriptionInfo(obj);
                    simInfo.operator = getSimOperator(context, subId);
                    simInfo.operatorName = getSimOperatorName(context, subId);
                }
            }
        } else if (isSimInserted(context, 0)) {
            return getDefaultSubscriptionInfo();
        }
        return simInfo;
    }
    
    @Override
    public boolean isSimInserted(Context context, int slot)
    {
        // Any state other than SIM_STATE_UNKNOWN or SIM_STATE_ABSENT counts as inserted;
        // getSimState2 falls back to 0, which equals SIM_STATE_UNKNOWN, so a failed lookup reads
        // as not inserted.
        int simState = getSimState2(context, slot);
        if (simState == TelephonyManager.SIM_STATE_UNKNOWN
                || simState == TelephonyManager.SIM_STATE_ABSENT) {
            return false;
        }
        return true;
    }

    /**
     * Starts from "" so a missing Method or null reply on multi-SIM gives an empty string;
     * single-SIM returns the default TelephonyManager value and ignores simid.
     */
    public String getSimOperator(Context context, long simid)
    {
        String operator = "";
        TelephonyManager tm = TelephonyManager.getDefault();
        if (!isMultiSimCard(context)) {
            operator = tm.getSimOperator();
        } else {
            if (getSimOperatorMethod != null) {
                Object obj = ReflectUtils.invokeMethod(tm, getSimOperatorMethod, simid);
                if (obj != null) {
                    operator = (String) obj;
                }
            }
        }
        return operator;
    }

    /**
     * Three paths decide the result: multi-SIM with TelManager.isMtk asks ITelephony per
     * subscription, other multi-SIM devices take SIM_STATE_READY as radio on, and single-SIM asks
     * ITelephony.isRadioOn. Exceptions are logged and leave false.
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
                        // A null context works here because getSimIdBySlot only hands it to
                        // isMultiSimCard. A slot without a subscription yields 0, skipping the
                        // query and leaving false.
                        long subId = getSimIdBySlot(null, slot);
                        if (subId > 0L) {
                            Object obj = ReflectUtils.invokeMethod(phone, isRadioOnForSubscriberMethod, subId);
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
                result = (getSimState2(context, slot) == TelephonyManager.SIM_STATE_READY);
            }
        } else {
            try {
                ITelephony phone = ITelephony.Stub.asInterface(ServiceManager.getService(Context.TELEPHONY_SERVICE));
                if (phone != null && isRadioOnMethod != null) {
                    Object obj = ReflectUtils.invokeMethod(phone, isRadioOnMethod);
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
     * Slot to first subscription id, then id to record; on multi-SIM a slot with no subscription
     * passes id 0.
     */
    @Override
    public SimInfo2 getSimInfoBySlot(Context context, int slot)
    {
        long simId = getSimIdBySlot(context, slot);
        return getSubscriptionInfoById(context, simId);
    }

    /**
     * Same pattern as getSimOperator, for the operator name: "" when the multi-SIM lookup yields
     * nothing.
     */
    public String getSimOperatorName(Context context, long subId)
    {
        String name = "";
        TelephonyManager tm = TelephonyManager.getDefault();
        if (!isMultiSimCard(context)) {
            name = tm.getSimOperatorName();
        } else {
            if (getSimOperatorNameMethod != null) {
                Object obj = ReflectUtils.invokeMethod(tm, getSimOperatorNameMethod, subId);
                if (obj != null) {
                    name = (String) obj;
                }
            }
        }
        return name;
    }

    /**
     * Multi-SIM reads getSimState(int slot) by reflection; single-SIM reads the plain getSimState
     * and ignores slot. Returns 0 when the Method is missing or yields null.
     */
    public int getSimState2(Context context, int slot) {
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
}

/*
 * Answers SIM queries on multi-SIM devices by calling hidden telephony classes through cached
 * reflection handles, and falls back to the public default TelephonyManager when the device does
 * not report multiple cards. The constructor resolves the classes and Method handles once. Each
 * query first asks isMultiSimCard, then either invokes a handle or reads TelephonyManager. Slots
 * and simIds are converted both ways, so getSimInfoBySlot goes from slot to simId to SimInfo2,
 * while the operator lookups go from simId back to slot. A handle left null makes a query return
 * 0, false, null or an empty string.
 */
package com.vivo.tel.common.sim;

import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.vivo.tel.common.ReflectUtils;
import com.vivo.tel.common.SimInfo2;
import com.vivo.tel.common.SimInfoProvider;
import com.vivo.tel.common.TelLogger;

import java.lang.reflect.Method;

public class MSimSimAccess implements SimInfoProvider {

	private TelLogger logger = new TelLogger(MSimSimAccess.class.getSimpleName());
	/**
	 * Source of getSubscriberId, isSubActive, getTelephonyProperty and the getDefault instance.
	 * Only the instance is kept beyond initReflection.
	 */
	private Class msimTelephonyClass;
	private String msimTelephonyClassName = "android.telephony.MSimTelephonyManager";
	private Class simInfoClass;
	private String simInfoClassName = "com.vivo.telphony.SimInfo";
	/**
	 * Its methods are invoked with a null receiver, so they are treated as static.
	 */
	private Class simCardClass;
	private String simCardClassName = "com.vivo.telphony.VivoSimCard";
	// 判断是否多SIM卡
	private Method isMulSimCardMethod;
	// 通过slot获取simId
	private Method getSimIdBySlotMethod;
	// 通过simId获取slot
	private Method getSlotBySimIdMethod;
	// 通过slot获取卡状态
	private Method getSimStateBySlotMethod;
	// 通过simId获取SimInfo
	private Method getSimInfoBySimIdMethod;
	// 获取数据连接状态
	private Method getDataStateMethod;
	// 判断卡是否打开
	private Method isSubActiveMethod;

	private Method getCallStateBySlotMethod;
	// 获取subscriberId
	private Method getSubscriberIdMethod;

	private Method getTelephonyPropertyMethod;

	private Method getPreferredDataSubscriptionMethod;

	private Method setMobileDataEnabledMethod;

	/**
	 * Filled by initManagerInstance. If it stays null, getSubscriberId3 returns null on multi-SIM
	 * devices and isRadioOn returns false.
	 */
	private Object msimTelephonyManager;

	/**
	 * initReflection runs first. The two lookups that follow target platform classes, so they run
	 * even when the other classes are not found.
	 */
	public MSimSimAccess() {
		initReflection();
		getDataStateMethod = ReflectUtils.findMethod(TelephonyManager.class, "getDataState", new Class[0]);
		setMobileDataEnabledMethod = ReflectUtils.findMethod(ConnectivityManager.class, "setMobileDataEnabled",
				new Class[] { boolean.class });
	}

	/**
	 * Copies fields by name from the returned object into a new SimInfo2. A field that yields null
	 * keeps the SimInfo2 default, and each cast assumes the field's type, for example Long for
	 * mSimId. getSimInfoBySimId later overwrites operator.
	 */
	private SimInfo2 parseSimInfo(Object obj) {
		SimInfo2 simInfo = new SimInfo2();

		Object value = ReflectUtils.getFieldValue(simInfoClass, obj, "mSimId");
		if (value != null) {
			simInfo.simId = (Long) value;
		}

		value = ReflectUtils.getFieldValue(simInfoClass, obj, "mICCId");
		if (value != null) {
			simInfo.iccId = (String) value;
		}

		value = ReflectUtils.getFieldValue(simInfoClass, obj, "mDisplayName");
		if (value != null) {
			simInfo.displayName = (String) value;
		}

		value = ReflectUtils.getFieldValue(simInfoClass, obj, "mNameSource");
		if (value != null) {
			simInfo.nameSource = (Integer) value;
		}

		value = ReflectUtils.getFieldValue(simInfoClass, obj, "mColor");
		if (value != null) {
			simInfo.color = (Integer) value;
		}

		value = ReflectUtils.getFieldValue(simInfoClass, obj, "mNumber");
		if (value != null) {
			simInfo.number = (String) value;
		}

		value = ReflectUtils.getFieldValue(simInfoClass, obj, "mDispalyNumberFormat");
		if (value != null) {
			simInfo.displayNumberFormat = (Integer) value;
		}

		value = ReflectUtils.getFieldValue(simInfoClass, obj, "mDataRoaming");
		if (value != null) {
			simInfo.subscriptionType = (Integer) value;
		}

		value = ReflectUtils.getFieldValue(simInfoClass, obj, "mSlot");
		if (value != null) {
			simInfo.slot = (Integer) value;
		}

		value = ReflectUtils.getFieldValue(simInfoClass, obj, "mSimBackgroundRes");
		if (value != null) {
			simInfo.carrierType = (Integer) value;
		}

		value = ReflectUtils.getFieldValue(simInfoClass, obj, "mOperator");
		if (value != null) {
			simInfo.operator = (String) value;
		}
		return simInfo;
	}

	private void initReflection() {
		msimTelephonyClass = ReflectUtils.findClass(msimTelephonyClassName);
		simInfoClass = ReflectUtils.findClass(simInfoClassName);
		simCardClass = ReflectUtils.findClass(simCardClassName);
		// All three classes must resolve. If any one is null, no handle is looked up,
		// isMultiSimCard returns false, and every query takes the TelephonyManager path.
		if (msimTelephonyClass != null && simCardClass != null && simInfoClass != null) {
			isMulSimCardMethod = ReflectUtils.findMethod(simCardClass, "isMulSimCard", new Class[0]);
			getSimIdBySlotMethod = ReflectUtils.findMethod(simCardClass, "getSimIdBySlot", new Class[] { Context.class,
					int.class });
			getSlotBySimIdMethod = ReflectUtils.findMethod(simCardClass, "getSlotBySimId", new Class[] { Context.class,
					long.class });
			getSimStateBySlotMethod = ReflectUtils.findMethod(simCardClass, "getSimStateBySlot", new Class[] { int.class });
			getSimInfoBySimIdMethod = ReflectUtils.findMethod(simCardClass, "getSimInfoBySimId", new Class[] { Context.class,
					long.class });

			getCallStateBySlotMethod = ReflectUtils.findMethod(simCardClass, "getCallStateBySlot", new Class[] { int.class });
			getSubscriberIdMethod = ReflectUtils.findMethod(msimTelephonyClass, "getSubscriberId", new Class[] { int.class });
			isSubActiveMethod = ReflectUtils.findMethod(msimTelephonyClass, "isSubActive", new Class[] { int.class });
			getTelephonyPropertyMethod = ReflectUtils.findMethod(msimTelephonyClass, "getTelephonyProperty", new Class[] { String.class,
					int.class, String.class });
			getPreferredDataSubscriptionMethod = ReflectUtils.findMethod(msimTelephonyClass, "getPreferredDataSubscription", new Class[0]);
			// Needs msimTelephonyClass, so it runs only inside this branch.
			initManagerInstance();
		}
	}

	/**
	 * Invokes the static getDefault with a null receiver. Any exception is logged, and the manager
	 * field stays null.
	 */
	private void initManagerInstance() {
		try {
			msimTelephonyManager = ReflectUtils.invokeMethod(null, ReflectUtils.findMethod(msimTelephonyClass, "getDefault", new Class[0]),
					(Object[]) null);
		} catch (Exception e) {
			Log.d("TelSim", "getMSimTelephonyManagerInstance wrong e:" + e);
		}
	}

	/**
	 * Builds the single-SIM record with fixed values: slot 0, simId 1 and display name "sim".
	 * Number, operator code and operator name come from the default TelephonyManager.
	 */
	private SimInfo2 getDefaultSimInfo() {
		TelephonyManager tm = TelephonyManager.getDefault();
		SimInfo2 siminfo = new SimInfo2();
		siminfo.slot = 0;
		siminfo.simId = 1L;
		siminfo.displayName = "sim";
		siminfo.number = tm.getLine1Number();
		siminfo.operator = tm.getSimOperator();
		siminfo.operatorName = tm.getSimOperatorName();
		return siminfo;
	}

	@Override
	public long getSimIdBySlot(Context context, int slot) {
		// Stays 0 when the device is not multi-SIM, the handle is missing, or the call returns
		// null.
		long result = 0;
		if (isMultiSimCard(context)) {
			if (getSimIdBySlotMethod != null) {
				Object retobj = ReflectUtils.invokeMethod(null, getSimIdBySlotMethod, context, slot);
				if (retobj != null) {
					result = (Long) retobj;
				}
			}
		}
		return result;
	}

	@Override
	public String getSubscriberId3(Context context, long simId) {
		String result = null;
		// Computed before the branch. In the single-SIM case getSlotBySimId returns 0, and the
		// slot goes unused.
		int slot = getSlotBySimId(context, simId);
		if (isMultiSimCard(context)) {
			if (getSubscriberIdMethod != null && msimTelephonyManager != null) {
				Object retobj = ReflectUtils.invokeMethod(msimTelephonyManager, getSubscriberIdMethod, slot);
				if (retobj != null) {
					result = (String) retobj;
				}
			}
		} else {
			// Single-SIM path. simId is ignored, and the device's one subscriber id is returned.
			result = TelephonyManager.getDefault().getSubscriberId();
		}
		return result;
	}

	@Override
	public boolean isMultiSimCard(Context context) {
		Object result = null;
		if (isMulSimCardMethod != null) {
			result = ReflectUtils.invokeMethod(null, isMulSimCardMethod);
		}
		// A missing handle or a null return both map to false. That false sends every other query
		// down its single-SIM path.
		return result == null ? false : (Boolean) result;
	}

	/**
	 * Returns 0 when not multi-SIM or when the lookup fails, so an unknown simId resolves to slot
	 * 0.
	 */
	public int getSlotBySimId(Context context, long simId) {

		int result = 0;
		if (isMultiSimCard(context)) {
			if (getSlotBySimIdMethod != null) {
				Object retobj = ReflectUtils.invokeMethod(null, getSlotBySimIdMethod, context, simId);
				if (retobj != null) {
					result = (Integer) retobj;
				}
			}
		}
		return result;
	}

	/**
	 * res 卡状态 检测卡是否被插入 状态非UNKNOWN和ABSENT均认为SIM卡被插入
	 * 
	 * @param context
	 * @param slot
	 * @return
	 */
	@Override
	public boolean isSimInserted(Context context, int slot) {
		boolean res = false;
		// A failed lookup leaves state 0, which is TelephonyManager.SIM_STATE_UNKNOWN, so the card
		// counts as not inserted.
		int simState = getSimState7(context, slot);
		if (simState != TelephonyManager.SIM_STATE_UNKNOWN && simState != TelephonyManager.SIM_STATE_ABSENT) {
			res = true;
		}
		return res;
	}

	/**
	 * 通过context和simId获取卡信息
	 * 
	 * @return SimInfo2对象
	 */
	public SimInfo2 getSimInfoBySimId(Context context, long simId) {
		SimInfo2 result = null;

		if (isMultiSimCard(context)) {
			if (getSimInfoBySimIdMethod != null) {
				Object retObj = ReflectUtils.invokeMethod(null, getSimInfoBySimIdMethod, context, simId);
				if (retObj != null) {
					result = parseSimInfo(retObj);
					// Replaces the operator read by parseSimInfo with the per-slot property value.
					// operatorName is set only here.
					result.operator = getOperatorNumeric(context, simId);
					result.operatorName = getOperatorName(context, simId);
				}
			}
		} else {
			// Only slot 0 is checked. If no card is there the result stays null.
			if (isSimInserted(context, 0)) {
				result = getDefaultSimInfo();
			}
		}
		return result;
	}

	/**
	 * 判断SIM卡是否开启
	 * 
	 * @param context
	 * @param slot
	 * @return
	 */
	@Override
	public boolean isRadioOn(Context context, int slot) {
		boolean ret = false;
		if (isSubActiveMethod != null && msimTelephonyManager != null) {
			// Called on the manager instance, with the slot passed as the subscription index.
			ret = (Boolean) ReflectUtils.invokeMethod(msimTelephonyManager, isSubActiveMethod, slot);
		}
		return ret;
	}

	/**
	 * slot转换成simID号，获得卡数据
	 * 
	 * @param context
	 * @param slot
	 * @return Simnfo2对象
	 */
	@Override
	public SimInfo2 getSimInfoBySlot(Context context, int slot) {

		// For example, slot 1 is first mapped to its simId and then to a record. On a single-SIM
		// device the simId is 0, and the record describes slot 0 if a card is present.
		return getSimInfoBySimId(context, getSimIdBySlot(context, slot));
	}

	// 获取运营商
	public String getOperatorNumeric(Context context, long simId) {
		String result = "";
		TelephonyManager tm = TelephonyManager.getDefault();
		// Single-SIM devices ignore simId and read the default TelephonyManager.
		if (!isMultiSimCard(context)) {
			result = tm.getSimOperator();
		} else {
			int slot = getSlotBySimId(context, simId);
			if (getTelephonyPropertyMethod != null) {
				// SIM卡属性为空时改用网络运营商属性
				Object retobj = ReflectUtils.invokeMethod(null, getTelephonyPropertyMethod,
						"gsm.sim.operator.numeric", slot, "");
				// When the SIM property for the slot is null or "", the network property
				// "gsm.operator.numeric" is read instead, and whatever that second call returns
				// becomes the result.
				result = retobj != null && retobj.toString().length() > 0 ? (String) retobj
						: (String) ReflectUtils.invokeMethod(null, getTelephonyPropertyMethod,
								"gsm.operator.numeric", slot, "");
			}
		}

		return result;
	}

	/**
	 * Single-SIM devices ignore slot and use the default TelephonyManager state. Otherwise the
	 * result is 0 unless the handle returns a value.
	 */
	public int getSimState7(Context context, int slot) {
		int state = 0;
		if (!isMultiSimCard(context)) {
			TelephonyManager tm = TelephonyManager.getDefault();
			state = tm.getSimState();
		} else {
			if (getSimStateBySlotMethod != null) {
				Object retobj = ReflectUtils.invokeMethod(null, getSimStateBySlotMethod, slot);
				if (retobj != null) {
					state = (Integer) retobj;
				}
			}
		}
		return state;
	}

	/**
	 * 获取运营商名称
	 */
	public String getOperatorName(Context context, long simId) {
		String result = "";
		TelephonyManager tm = TelephonyManager.getDefault();
		if (!isMultiSimCard(context)) {
			result = tm.getSimOperatorName();
		} else {
			int slot = getSlotBySimId(context, simId);
			if (getTelephonyPropertyMethod != null) {
				// SIM卡属性为空时改用网络运营商属性
				Object retobj = ReflectUtils.invokeMethod(null, getTelephonyPropertyMethod,
						"gsm.sim.operator.alpha", slot, "");
				// Same fallback as getOperatorNumeric: an empty "gsm.sim.operator.alpha" leads to
				// a read of "gsm.operator.alpha".
				result = retobj != null && retobj.toString().length() > 0 ? (String) retobj
						: (String) ReflectUtils.invokeMethod(null, getTelephonyPropertyMethod,
								"gsm.operator.alpha", slot, "");
			}
		}
		return result;
	}

}

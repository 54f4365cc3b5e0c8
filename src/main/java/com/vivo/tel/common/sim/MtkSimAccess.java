/*
 * Answers SIM queries through reflection on a vendor SIM-card helper and on TelephonyManagerEx,
 * reached through its static getDefault instance, and falls back to the default TelephonyManager
 * when the device does not report multiple cards. The constructor resolves the classes and Method
 * handles once. Each query checks isMultiSimCard, then invokes a cached handle or the platform
 * API. Slots and simIds are converted both ways, so getSimInfoBySlot goes from slot to simId to
 * SimInfo2. The operator code and operator name are always read per slot from TelephonyManagerEx,
 * with no single-SIM branch.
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

public class MtkSimAccess implements SimInfoProvider{

	private TelLogger logger = new TelLogger(MtkSimAccess.class.getSimpleName());
	/**
	 * Provides getSubscriberId, getSimOperator, getNetworkOperatorName and the getDefault
	 * instance.
	 */
	private Class telephonyExClass;
	private String telephonyExClassName = "com.mediatek.telephony.TelephonyManagerEx" ;
	private Class simInfoClass;
	private String simInfoClassName = "com.vivo.telphony.SimInfo" ;
	private Class simCardClass;
	private String simCardClassName = "com.vivo.telphony.VivoSimCard" ;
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
	private Method isRadioOnMethod;

	private Method getCallStateBySlotMethod;
	// 获取subscriberId
	private Method getSubscriberIdMethod;
	// 获取运营商号码
	private Method getSimOperatorMethod;
	// 获取运营商名称
	private Method getNetworkOperatorNameMethod;

	private Method getPreferredDataSubscriptionMethod;

	private Method setMobileDataEnabledMethod;

	/**
	 * Receiver for the TelephonyManagerEx calls. It stays null if getDefault fails, and then
	 * getSubscriberId3 returns null on multi-SIM devices.
	 */
	private Object telephonyManagerEx;

	/**
	 * initReflection runs first. The two platform lookups after it run even when the other classes
	 * are missing.
	 */
	public MtkSimAccess() {
		initReflection();
		getDataStateMethod = ReflectUtils.findMethod(TelephonyManager.class, "getDataState", new Class[0]);
		setMobileDataEnabledMethod = ReflectUtils.findMethod(ConnectivityManager.class, "setMobileDataEnabled",
				new Class[] { boolean.class });
	}

	/**
	 * Reads fields by name into a new SimInfo2. A null field keeps the default, and each cast
	 * assumes the stored type. The operator set here is overwritten in getSimInfoBySimId.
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
		telephonyExClass = ReflectUtils.findClass(telephonyExClassName);
		simInfoClass = ReflectUtils.findClass(simInfoClassName);
		simCardClass = ReflectUtils.findClass(simCardClassName);
		// If any of the three classes is null, no handles are set, isMultiSimCard returns false,
		// and the queries use TelephonyManager or return empty results.
		if (telephonyExClass != null && simCardClass != null && simInfoClass != null) {
			isMulSimCardMethod = ReflectUtils.findMethod(simCardClass, "isMulSimCard", new Class[0]);
			getSimIdBySlotMethod = ReflectUtils.findMethod(simCardClass, "getSimIdBySlot", new Class[] { Context.class,
					int.class });
			getSlotBySimIdMethod = ReflectUtils.findMethod(simCardClass, "getSlotBySimId", new Class[] { Context.class,
					long.class });
			getSimStateBySlotMethod = ReflectUtils.findMethod(simCardClass, "getSimStateBySlot", new Class[] { int.class });
			getSimInfoBySimIdMethod = ReflectUtils.findMethod(simCardClass, "getSimInfoBySimId", new Class[] { Context.class,
					long.class });

			// Looked up on the SIM-card class, but isRadioOn invokes it with telephonyManagerEx as
			// the receiver.
			isRadioOnMethod = ReflectUtils.findMethod(simCardClass, "isRadioOn", new Class[] { int.class });
			getCallStateBySlotMethod = ReflectUtils.findMethod(simCardClass, "getCallStateBySlot", new Class[] { int.class });
			getSubscriberIdMethod = ReflectUtils.findMethod(telephonyExClass, "getSubscriberId", new Class[] { int.class });
			getSimOperatorMethod = ReflectUtils.findMethod(telephonyExClass, "getSimOperator", new Class[] { int.class });
			getNetworkOperatorNameMethod = ReflectUtils.findMethod(telephonyExClass, "getNetworkOperatorName",
					new Class[] { int.class });
			getPreferredDataSubscriptionMethod = ReflectUtils.findMethod(telephonyExClass, "getPreferredDataSubscription", new Class[0]);

			initManagerInstance();
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void initManagerInstance() {//获取TelephonyManagerEx实例
		try {
			telephonyManagerEx = ReflectUtils.invokeMethod(null,
					ReflectUtils.findMethod(telephonyExClass, "getDefault", new Class[0]), (Object[]) null);
		} catch (Exception e) {
			Log.d("TelSim", "getMSimTelephonyManagerInstance wrong e:" + e);
		}
	}

	/**
	 * Single-SIM record with slot 0, simId 1 and display name "sim". The remaining values come
	 * from the default TelephonyManager.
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
		// 0 means no simId: either the device is not multi-SIM or the lookup failed.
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
		// Resolved before the branch. In the single-SIM case it is 0 and unused.
		int slot = getSlotBySimId(context, simId);
		if (isMultiSimCard(context)) {
			if (getSubscriberIdMethod != null && telephonyManagerEx != null) {
				Object retobj = ReflectUtils.invokeMethod(telephonyManagerEx, getSubscriberIdMethod, slot);
				if (retobj != null) {
					result = (String) retobj;
				}
			}
		} else {
			// Single-SIM path. simId is ignored.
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
		// Null maps to false, which routes the other queries to their single-SIM paths.
		return result == null ? false : (Boolean) result;
	}

	/**
	 * 通过simId拿到sim卡的slot
	 */

	public int getSlotBySimId(Context context, long simId) {

		// An unknown simId, a failed lookup or a single-SIM device all give slot 0.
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
		// State 0 from a failed lookup equals SIM_STATE_UNKNOWN, so the result is false.
		int simState = getSimState6(context, slot);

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

					// Both values come from TelephonyManagerEx per slot, replacing the operator
					// read from the returned object.
					result.operator = getOperatorNumeric(context, simId);
					result.operatorName = getOperatorName(context, simId);
				}
			}
		} else {
			// Only slot 0 is checked on a single-SIM device. An empty slot returns null.
			if (isSimInserted(context, 0)) {
				result = getDefaultSimInfo();
			}
		}
		return result;
	}

	/**
	 * 判断卡是否打开
	 * 
	 * @param context
	 * @param slot
	 * @return
	 */
	@Override
	public boolean isRadioOn(Context context, int slot) {
		boolean ret = false;
		if (isRadioOnMethod != null) {
			// Boolean.TRUE.equals turns a null return into false without unboxing.
			ret = Boolean.TRUE.equals(ReflectUtils.invokeMethod(telephonyManagerEx, isRadioOnMethod, slot));
		}
		return ret;
	}

	/**
	 * 通过slot获取 SimInfo2对象
	 * 
	 * @param context
	 * @param slot
	 * @return
	 */
	@Override
	public SimInfo2 getSimInfoBySlot(Context context, int slot) {

		// Example: slot 1 gives its simId, which gives the record. On a single-SIM device the
		// simId is 0, and a record for slot 0 comes back only if a card is inserted.
		return getSimInfoBySimId(context, getSimIdBySlot(context, slot));
	}

	// 获取运营商
	public String getOperatorNumeric(Context context, long simId) {
		String result = "";
		// There is no single-SIM branch: getSlotBySimId yields 0 there, so slot 0 is asked.
		int slot = getSlotBySimId(context, simId);
		if (getSimOperatorMethod != null) {
			Object retobj = ReflectUtils.invokeMethod(telephonyManagerEx, getSimOperatorMethod, slot);
			// A null or empty return leaves the result as "".
			if (retobj != null && retobj.toString().length() > 0) {
				result = (String) retobj;
			}
		}

		return result;
	}

	public int getSimState6(Context context, int slot) {
		// Single-SIM devices read the default TelephonyManager and ignore slot. Multi-SIM devices
		// use the handle, with 0 if it is missing or returns null.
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
		// Uses the network operator name for the slot. The result stays "" when the handle is
		// missing or returns null or an empty string.
		int slot = getSlotBySimId(context, simId);
		if (getNetworkOperatorNameMethod != null) {
			Object retobj = ReflectUtils.invokeMethod(telephonyManagerEx, getNetworkOperatorNameMethod, slot);
			if (retobj != null && retobj.toString().length() > 0) {
				result = (String) retobj;
			}
		}
		return result;

	}

}

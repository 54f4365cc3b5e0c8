/*
 * Maps SIM slots to subscriber IDs, and subscriber IDs to mobile NetworkTemplate objects. It
 * chooses the telephony API by the platform system property and the SDK level, both read once when
 * the class loads. The template and subscriber-ID lookups branch first on whether the platform
 * starts with MTK or QCOM, and most then on SDK thresholds around 19 to 21. When the property
 * matches neither, those lookups return null. On newer SDKs, slot lookups go from slot to
 * subscription ID through TelManager and then to the subscriber ID.
 */
package com.vivo.datausage;

import android.content.Context;
import android.net.NetworkTemplate;
import android.os.SystemProperties;
import android.provider.Settings;
import android.telephony.MSimTelephonyManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.mediatek.telephony.TelephonyManagerEx;
import com.vivo.doctors.detect.MainApplication;
import com.vivo.tel.common.TelManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class NetworkTemplateHelper {

	private static String logTag = "MTK NetworkTelephony";
	/**
	 * SystemProperties.get returns an empty string when the property is unset, so every startsWith
	 * check then fails and the platform-dependent lookups return null.
	 */
	static String platform = SystemProperties.get("ro.vivo.product.platform");
	static final int sdkVersion = android.os.Build.VERSION.SDK_INT;

	/**
	 * Builds the mobile network template for the given subscriber on the current platform.
	 * @param subscriberId
	 * @param subId
	 * @return networktemplate, or null if none applies
	 */
	public static NetworkTemplate getNetworkTemplate(String subscriberId, long subId) {
		// MTK above SDK 20 uses the generic mobile template. At 20 or below, a subscriber ID
		// longer than three characters is needed, so "123" or null falls through to the log below
		// and the method returns null.
		if(platform.startsWith("MTK")) {
			if (sdkVersion > 20) {
				return NetworkTemplate.buildTemplateMobileAll(subscriberId);
			} else if (subscriberId != null && subscriberId.length() > 3) {
				logDebug("subscriberId---get correct template:" + subscriberId + "---"
						+ buildSubscriberTemplate(subscriberId, subId));
				return buildSubscriberTemplate(subscriberId, subId);
			}
			logDebug("subscriberId---get correct template:" + subscriberId + "---"
					+ buildSubscriberTemplate(subscriberId, subId));
		}
		else if(platform.startsWith("QCOM")) {
			return NetworkTemplate.buildTemplateMobileAll(subscriberId);
		}
		return null;
	}

	public static String getSubscriberIdGemini(int slot) {
		String sub = null;
		try {
			Method getSubscriberIdGemini;
			// getDeclaredMethod finds only methods declared on the runtime class of the default
			// TelephonyManager itself, not inherited ones. Any reflection failure is logged and
			// leaves the result null.
			getSubscriberIdGemini = TelephonyManager.getDefault().getClass().getDeclaredMethod("getSubscriberIdGemini",
					int.class);
			sub = (String) getSubscriberIdGemini.invoke(TelephonyManager.getDefault(), slot);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			Log.e(logTag, "getLine1NumberForSubscriber reflect error");
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			Log.e(logTag, "getLine1NumberForSubscriber reflect error");
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			Log.e(logTag, "getLine1NumberForSubscriber reflect error");
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			Log.e(logTag, "getLine1NumberForSubscriber reflect error");
		}
		return sub;
	}

	public static String getActiveSubscriberId(Context context) {
		String subscreberId = null;
		if(platform.startsWith("MTK")) {
			if (sdkVersion < 19) {
				// The two-argument get returns the test.subscriberid property when it is set and
				// non-empty, and otherwise the live subscriber ID. The telephony call runs either
				// way, because the default argument is evaluated first.
				subscreberId = SystemProperties.get("test.subscriberid",
						TelephonyManager.from(context).getSubscriberId());
				logDebug("getActiveSubscriberId subscreberId:" + subscreberId);
			} else if (sdkVersion == 19 || sdkVersion == 20) {
				subscreberId = SystemProperties.get("test.subscriberid",
						TelephonyManagerEx.getDefault().getSubscriberId(0));
				logDebug("getActiveSubscriberId subscreberId:" + subscreberId);
			} else {
				subscreberId = SystemProperties.get("test.subscriberid",
						TelephonyManager.from(context).getSubscriberId());
				logDebug("getActiveSubscriberId subscreberId:" + subscreberId);
			}
		}
		else if(platform.startsWith("QCOM")) {
			subscreberId = SystemProperties.get("test.subscriberid",
					TelephonyManager.from(context).getSubscriberId());
			logDebug("getActiveSubscriberId subscreberId:" + subscreberId);
		}
		return subscreberId;
	}

	public static String getSubscriberId2(Context context, int slot) {
		String subscreberId = null;
		if(platform.startsWith("MTK")) {
			if (sdkVersion < 19) {
				TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				subscreberId = getSubscriberIdGemini(slot);
				logDebug("getSubscriberId geminiSubId:" + subscreberId + " slotId:" + slot);
			} else if (sdkVersion <= 20) {
				subscreberId = TelephonyManagerEx.getDefault().getSubscriberId(slot);
				logDebug("getSubscriberId geminiSubId:" + subscreberId + " slotId:" + slot);
			} else {
				// Newer MTK builds go from slot to subscription ID through the caller's context,
				// then from subscription ID to subscriber ID.
				long subId = getSubIdBySlotWithContext(context, slot);
				subscreberId = TelManager.getInstance().getSubscriberId3(context,subId);
			}
		}
		else if(platform.startsWith("QCOM")) {
			if (sdkVersion <= 20) {
				subscreberId = MSimTelephonyManager.getDefault().getSubscriberId(slot);
				logDebug("getSubscriberId geminiSubId:" + subscreberId + " slotId:" + slot);
			} else {
				// The QCOM path resolves the subscription ID with the application-wide context
				// from MainApplication, while the subscriber lookup still uses the passed context.
				long subId = getSubIdBySlot(slot);
				subscreberId = TelManager.getInstance().getSubscriberId3(context,subId);
				logDebug("getSubscriberId geminiSubId:" + subscreberId + " slotId:" + slot);
			}
		}
		return subscreberId;
	}

	private static void logDebug(String string) {
		Log.d(logTag, string);
	}

	public static long getSubIdBySlot(int slotId) {
		return TelManager.getInstance().getSimIdBySlot(MainApplication.getApp(), slotId);
	}

	public static long getSubIdBySlotWithContext(Context context, int slotId) {
		return TelManager.getInstance().getSimIdBySlot(context, slotId);
	}

	public static NetworkTemplate buildSubscriberTemplate(String subscriberId, long subId) {
		return new NetworkTemplate(1, subscriberId, null);
	}

	public static boolean isAirplaneModeOn(Context context) {
		boolean isOnAirplaneMode = false;
		// Only a stored value of exactly 1 counts as on; a missing setting defaults to 0 and so
		// reads as off.
		if (Settings.System.getInt(context.getContentResolver(),
				Settings.System.AIRPLANE_MODE_ON, 0) != 1) {
			isOnAirplaneMode = false;
		} else {
			isOnAirplaneMode = true;
		}
		logDebug("current isOnAirplaneMode:"+isOnAirplaneMode);
		return isOnAirplaneMode;
	}

}

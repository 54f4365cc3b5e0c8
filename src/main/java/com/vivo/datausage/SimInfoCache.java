/*
 * Keeps a process-wide list of SimInfo2 entries, rebuilt from whichever telephony source fits the
 * platform property and SDK level. init must run before getInstance or refresh, because both go
 * through the static instance. init creates that instance, registers a broadcast receiver on the
 * application context, and loads the list at once on QCOM. The receiver reloads the list on SIM
 * setting or info broadcasts and asks SimInfoManager to refresh on SIM state changes. The loaders
 * build a new list and compare it with the cached one, swapping it in under a lock when they
 * differ; the Vivo path without isMulSimCard swaps on every call.
 */
package com.vivo.datausage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemProperties;
import com.mediatek.telephony.Telephony;
import android.telephony.MSimTelephonyManager;
import android.telephony.SubInfoRecord;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.android.internal.telephony.IccCardConstants;
import com.android.internal.telephony.TelephonyIntents;
import com.vivo.telphony.SimInfo;
import com.vivo.telphony.VivoSimCard;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * this is a singleton class to maintain a SIMInfo cache.
 */
public class SimInfoCache {

	/**
	 * A list of SIMInfo objects to keep the SIM info in cache.
	 */
	public static List<SimInfo2> simInfoList;
	/**
	 * This is used to protect SIM info list of staring unexpcected issue
	 * happening.
	 */
	private Object lock = new Object();
	private ArrayList<SimInfo2.SimInfoListener> listeners = new ArrayList<SimInfo2.SimInfoListener>();
	/**
	 * Set once by init; before init, getInstance returns null and refresh cannot run.
	 */
	private static SimInfoCache instance = null;
	private Context appContext;
	private SimStateReceiver receiver;
	final int sdkVersion = android.os.Build.VERSION.SDK_INT;
	/**
	 * Read once at class load; the receiver, registerReceiver and loadSimInfoList all branch on
	 * its MTK or QCOM prefix.
	 */
	static String platform = SystemProperties.get("ro.vivo.product.platform");
	/**
	 * The broadcast receiver which receives SIM related broadcast.
	 */
	private class SimStateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.v("SIMInfoCache_MTK", "action==>" + action);
			// Branches on platform, then for MTK on SDK level below 19, 19 to 20, and 21 or above,
			// matching the actions registerReceiver adds for that combination.
			if (platform.startsWith("MTK")) {
				if (sdkVersion < 19) {
					if (action.equals(TelephonyIntents.ACTION_SIM_STATE_CHANGED)) {
						String state = intent.getStringExtra(IccCardConstants.INTENT_KEY_ICC_STATE);
						// Only the loaded, not-ready and absent ICC states trigger a refresh;
						// other states are ignored.
						if (state.equals(IccCardConstants.INTENT_VALUE_ICC_LOADED)
								|| state.equals(IccCardConstants.INTENT_VALUE_ICC_NOT_READY) 
								|| state.equals(IccCardConstants.INTENT_VALUE_ICC_ABSENT)) {
							SimInfoManager.getInstance().refreshSimInfoAsync();
						}
					} else if (action.equals("android.intent.action.SIM_SETTING_INFO_CHANGED") 
							|| action.equals("android.intent.action.SIM_INFO_UPDATE") 
							|| action.equals("android.intent.action.SIM_NAME_UPDATE")) {
						loadSimInfoList();
					}
				} else if (sdkVersion > 18 && sdkVersion <21) {
					if (action.equals("android.intent.action.SIM_SETTING_INFO_CHANGED") 
							|| action.equals("android.intent.action.SIM_INFO_UPDATE") 
							|| action.equals("android.intent.action.SIM_NAME_UPDATE")) {
						loadSimInfoList();
					} else if (action.equals(TelephonyIntents.ACTION_SIM_STATE_CHANGED)) {
						String state = intent.getStringExtra(IccCardConstants.INTENT_KEY_ICC_STATE);
						if (state.equals(IccCardConstants.INTENT_VALUE_ICC_LOADED)
								|| state.equals(IccCardConstants.INTENT_VALUE_ICC_NOT_READY) 
								|| state.equals(IccCardConstants.INTENT_VALUE_ICC_ABSENT)) {
							SimInfoManager.getInstance().refreshSimInfoAsync();
						}	
					}
				} else {
					// MTK at SDK 21 and above reloads on a single subscription-content-change
					// action instead of the three older SIM info actions.
					if (action.equals("tedongle.intent.action.ACTION_SUBINFO_CONTENT_CHANGE")) {
						loadSimInfoList();
					} else if (action.equals(TelephonyIntents.ACTION_SIM_STATE_CHANGED)) {
						String state = intent.getStringExtra(IccCardConstants.INTENT_KEY_ICC_STATE);
						if (state.equals(IccCardConstants.INTENT_VALUE_ICC_LOADED)
								|| state.equals(IccCardConstants.INTENT_VALUE_ICC_NOT_READY) 
								|| state.equals(IccCardConstants.INTENT_VALUE_ICC_ABSENT)) {
							SimInfoManager.getInstance().refreshSimInfoAsync();
						}
					}
				}
			} else if (platform.startsWith("QCOM")) {
				// QCOM asks SimInfoManager to refresh SIM state rather than SIM info, both on SIM
				// state changes and on airplane mode changes.
				if(action.equals(TelephonyIntents.ACTION_SIM_STATE_CHANGED)) {
					String state = intent.getStringExtra(IccCardConstants.INTENT_KEY_ICC_STATE);
					if(state.equals(IccCardConstants.INTENT_VALUE_ICC_LOADED)
							|| state.equals(IccCardConstants.INTENT_VALUE_ICC_NOT_READY) 
							|| state.equals(IccCardConstants.INTENT_VALUE_ICC_ABSENT)) {
						SimInfoManager.getInstance().refreshSimStateAsync();
					}
				} else if (Intent.ACTION_AIRPLANE_MODE_CHANGED.equals(action)) {
					SimInfoManager.getInstance().refreshSimStateAsync();
				} else if(action.equals("android.intent.action.SIM_SETTING_INFO_CHANGED")) {
					loadSimInfoList();
				}
			}
		}

	}

	/**
	 * SimInfoCache is a singleton class.
	 * 
	 * @param context
	 *            the application context.
	 */
	private SimInfoCache(Context context) {
		// Keeping the application context lets the receiver registration outlive the component
		// that called init.
		appContext = context.getApplicationContext();
		registerReceiver();
	}

	/**
	 * get the SimInfoCache singleton.
	 * 
	 * @return SimInfoCache.
	 */
	public static SimInfoCache getInstance() {
		return instance;
	}

	private String getLine1Number2(long subId) {
		String line1Number = null;
		try {
			Method getLine1NumberForSubscriber;
			// Looks up getLine1NumberForSubscriber by reflection on the default TelephonyManager's
			// runtime class and calls it with the ID narrowed to int; any reflection failure is
			// logged and yields null. The loaders pass slot index 0 or 1 here.
			getLine1NumberForSubscriber = TelephonyManager.getDefault().getClass()
					.getDeclaredMethod("getLine1NumberForSubscriber", int.class);
			line1Number = (String) getLine1NumberForSubscriber.invoke(TelephonyManager.getDefault(), (int) subId);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			Log.e("SIMInfoCache_MTK", "getLine1NumberForSubscriber reflect error");
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			Log.e("SIMInfoCache_MTK", "getLine1NumberForSubscriber reflect error");
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			Log.e("SIMInfoCache_MTK", "getLine1NumberForSubscriber reflect error");
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			Log.e("SIMInfoCache_MTK", "getLine1NumberForSubscriber reflect error");
		}
		return line1Number;
	}

	/**
	 * SimInfoCache init.
	 * 
	 * @param context
	 *            the application context.
	 */
	public static void init(final Context context) {
		// Repeated calls only log, so the first context passed is the one kept. Only QCOM loads
		// the list eagerly; other platforms wait for a broadcast or a refresh call.
		if (instance == null) {
			instance = new SimInfoCache(context);
			if(platform.startsWith("QCOM")) {
				instance.loadSimInfoList();
			}
		}

		Log.v("SIMInfoCache_MTK", "Init siminfo cache");
	}

	/**
	 * Copy the SubInfoRecord values to SIMInfo object
	 * 
	 * @param toObj
	 *            the SIMInfo to be set.
	 * @param fromObj
	 *            the original object provide the values.
	 */
	public static void copyFromSubInfoRecord(SimInfo2 toObj, SubInfoRecord fromObj) {
		toObj.color = fromObj.color;
		toObj.displayNumberFormat = fromObj.displayNumberFormat;
		toObj.iccId = fromObj.iccId == null ? "" : fromObj.iccId;
		toObj.number = fromObj.number == null ? "" : fromObj.number;
		// The icon is chosen by using the color as an index into the record's icon array. Color 2
		// with a four-entry array picks entry 2, while a negative color or one past the end gives
		// 0.
		if (fromObj.color >= 0 && fromObj.color < fromObj.simIconRes.length) {
			toObj.simIconRes = fromObj.simIconRes[fromObj.color];
		} else {
			toObj.simIconRes = 0;
		}
		toObj.subId = fromObj.subId;
		toObj.slotId = fromObj.slotId;
		toObj.displayName = fromObj.displayName == null ? "" : fromObj.displayName;
	}

	/**
	 * Copy the SIMInfo values to SIMInfo2 object
	 * 
	 */
	public static void copyFromSimInfo(SimInfo2 toObj, SimInfo fromObj) {
		toObj.color = fromObj.mColor;
		toObj.displayNumberFormat = fromObj.mDispalyNumberFormat;
		toObj.iccId = fromObj.mICCId == null ? "" : fromObj.mICCId;
		toObj.number = fromObj.mNumber == null ? "" : fromObj.mNumber;

		// Unlike copyFromSubInfoRecord, the icon resource is copied straight across, with no range
		// check on color.
		toObj.simIconRes = fromObj.mSimBackgroundRes;

		toObj.subId = fromObj.mSimId;
		toObj.slotId = fromObj.mSlot;
		toObj.displayName = fromObj.mDisplayName == null ? "" : fromObj.mDisplayName;
	}

	private void logVerbose(String message) {
		Log.v("SIMInfoCache_MTK", message);
	}

	/**
	 * Refresh the SIM info list.
	 */
	public static void refresh() {
		// Requires init to have run, since it calls through the static instance.
		instance.loadSimInfoList();
	}

	/**
	 * Load the SIMInfo cache.
	 */
	private void loadSimInfoList() {
		// MTK uses the MediaTek SIM list up to SDK 20 and the subscription list above it; every
		// other platform, not only QCOM, uses the VivoSimCard loaders.
		if(platform.startsWith("MTK")) {
			if (sdkVersion <= 20) {
				loadSimInfoListLegacy();
			} else {
				loadSimInfoListSubscription();
			}
		}
		else {
			if (sdkVersion <= 20) {
				loadSimInfoListVivoLegacy();
			} else {
				loadSimInfoListVivo();
			}
		}
	}

	private void loadSimInfoListLegacy() {
		List<Telephony.SIMInfo> list = Telephony.SIMInfo.getInsertedSIMList(appContext);
		boolean needNotify = false;
		List<SimInfo2> tempSimInfoList = new ArrayList<SimInfo2>();
		// A null source list yields a single placeholder entry with subId -1; a change is flagged
		// unless an equal placeholder is already cached.
		if (list == null) {
			Log.i("SIMInfoCache_MTK", "List<SIMInfo> list == null");
			SimInfo2 simInfo = new SimInfo2(); // Get an invalid SIMInfo.
			tempSimInfoList.add(simInfo);
			needNotify = simInfoList == null ? true : !simInfoList.contains(simInfo);
		} else {
			Log.d("SIMInfoCache_MTK", "List<SIMInfo> list != null");
			for (Telephony.SIMInfo miuiSimInfo : list) {
				SimInfo2 simInfo = new SimInfo2();
				SimInfoCopier.copySimInfo(simInfo, miuiSimInfo);
				tempSimInfoList.add(simInfo);
				// Once one new entry is missing from the cache, the flag stays set and later
				// entries skip the contains check, which compares through SimInfo2.equals.
				if (!needNotify) {
					needNotify = simInfoList == null ? true : !simInfoList.contains(simInfo);
				}
			}
		}

		/**
		 * Whether the cache has changed. If former list size is not equal to
		 * current list size or the former list does not contain a object
		 * in current list.
		 */
		if (!needNotify) {
			// Containment alone misses removals, so a size mismatch also counts. For example, a
			// cache of [A, B] against a new [A] passes every contains check but differs in size,
			// so it is replaced.
			if (simInfoList != null && simInfoList.size() != tempSimInfoList.size()) {
				needNotify = true;
			}
		}

		// Update new SIM info list
		if (!needNotify) {
			// With no change, the old list object is kept. Only a null cache takes the new list,
			// which covers an empty source list on first load.
			if (simInfoList == null) {
				simInfoList = tempSimInfoList;
			} 
		} else {
			synchronized (lock) {
				if (simInfoList != null) {
					// The old list is cleared before the swap, so a caller still holding the list
					// from getSimInfoList sees it emptied rather than stale.
					simInfoList.clear();
				}
				simInfoList = tempSimInfoList;
				dumpSimInfo();
			}
		}

	}

	private void loadSimInfoListSubscription() {
		// getActiveSubInfoList is called reflectively as a static method with no arguments, and
		// its result is cast to a list of SubInfoRecord.
		List<SubInfoRecord> list = (List<SubInfoRecord>) com.vivo.tel.common.ReflectUtils.invokeMethod(null, com.vivo.tel.common.ReflectUtils.findMethod(SubscriptionManager.class, "getActiveSubInfoList", new Class[0]));
		boolean needNotify = false;

		List<SimInfo2> tempSimInfoList = new ArrayList<SimInfo2>();
		// Change detection and swapping below follow the same rules as loadSimInfoListLegacy.
		if (list == null) {
			Log.i("SIMInfoCache_MTK", "List<SubInfoRecord> list == null");
			SimInfo2 simInfo = new SimInfo2(); // Get an invalid SIMInfo.
			tempSimInfoList.add(simInfo);
			needNotify = simInfoList == null ? true : !simInfoList.contains(simInfo);
		} else {
			Log.d("SIMInfoCache_MTK", "List<SubInfoRecord> list != null");
			for (SubInfoRecord subInfoRecord : list) {
				SimInfo2 simInfo = new SimInfo2();
				SimInfoCache.copyFromSubInfoRecord(simInfo, subInfoRecord);
				tempSimInfoList.add(simInfo);
				if (!needNotify) {
					needNotify = simInfoList == null ? true : !simInfoList.contains(simInfo);
				}
			}
		}

		/**
		 * Whether the cache has changed. If former list size is not equal to
		 * current list size or the former list does not contain a object
		 * in current list.
		 */
		if (!needNotify) {
			if (simInfoList != null && simInfoList.size() != tempSimInfoList.size()) {
				needNotify = true;
			}
		}

		// Update new SIM info list
		if (!needNotify) {
			if (simInfoList == null) {
				simInfoList = tempSimInfoList;
			} 
		} else {
			synchronized (lock) {
				if (simInfoList != null) {
					simInfoList.clear();
				}
				simInfoList = tempSimInfoList;
				dumpSimInfo();
			}
		}
	}

	private void loadSimInfoListVivoLegacy() {
		boolean needNotify = false;
		List<SimInfo2> tempSimInfoList = new ArrayList<SimInfo2>();
		// On this path, each slot's entry is kept only if VivoSimCard returns info for it and a
		// SIM is reported inserted there. A missing line number is filled from
		// MSimTelephonyManager for that slot.
		if (VivoSimCard.isMulSimCard()) {
			
			SimInfo vivoSimInfo1 = VivoSimCard.getSIMInfoBySlot(appContext, 0);
			SimInfo vivoSimInfo2 = VivoSimCard.getSIMInfoBySlot(appContext, 1);

			// If neither slot has info, the new list stays empty, so a non-empty cache counts as
			// changed through the size check and is emptied.
			if (vivoSimInfo1 == null && vivoSimInfo2 == null) {
				Log.i("SIMInfoCache_MTK", "vivoSimInfo1 == null && vivoSimInfo2 == null");
			} else {
				if (vivoSimInfo1 != null) {
					Log.i("SIMInfoCache_MTK", "vivoSimInfo1 != null");
					if(SimInsertedChecker.isSimInserted(0)) {
						SimInfo2 simInfo = new SimInfo2();
						SimInfoCache.copyFromSimInfo(simInfo, vivoSimInfo1);
						if(simInfo != null) {
							if(TextUtils.isEmpty(simInfo.number)) {
								simInfo.number = MSimTelephonyManager.getDefault().getLine1Number(0);
							}
						}
						tempSimInfoList.add(simInfo);
						if (!needNotify) {
							needNotify = simInfoList == null ? true : !simInfoList.contains(simInfo);
						}
					} else {
						Log.i("SIMInfoCache_MTK", "vivoSimInfo1 != null, but no SIM1 Inserted");
					}
				} 
				if (vivoSimInfo2 != null) {
					Log.i("SIMInfoCache_MTK", "vivoSimInfo2 != null");
					if(SimInsertedChecker.isSimInserted(1)) {
						SimInfo2 simInfo = new SimInfo2();
						SimInfoCache.copyFromSimInfo(simInfo, vivoSimInfo2);
						if(simInfo != null) {
							if(TextUtils.isEmpty(simInfo.number)) {
								simInfo.number = MSimTelephonyManager.getDefault().getLine1Number(1);
							}
						}
						tempSimInfoList.add(simInfo);
						if (!needNotify) {
							needNotify = simInfoList == null ? true : !simInfoList.contains(simInfo);
						}
					} else {
						Log.i("SIMInfoCache_MTK", "vivoSimInfo2 != null, but no SIM2 Inserted");
					}
				}
			}

			if (!needNotify) {
				if (simInfoList != null && simInfoList.size() != tempSimInfoList.size()) {
					needNotify = true;
				}
			}

			// Update new SIM info list
			if (!needNotify) {
				if (simInfoList == null) {
					simInfoList = tempSimInfoList;
				} 
				// Returning here skips the locked swap at the end, which this path reaches only
				// when a change was found.
				return;
			}

		} else {
			SimInfo2 simInfo1;
			// When isMulSimCard is false, two fixed entries are made with subId and slot 0 and 1
			// and names SIM1 and SIM2. Both are added if any SIM is active, and this path replaces
			// the cache on every call without comparing.
			simInfo1 = new SimInfo2(0, 0, "", "SIM1", MSimTelephonyManager
				    .getDefault().getLine1Number(0), 0, 0, 0);

			SimInfo2 simInfo2;
			simInfo2 = new SimInfo2(1, 1, "", "SIM2", MSimTelephonyManager
					.getDefault().getLine1Number(1), 0, 0, 0);
			
			int activeSimCount = SimInfoManager.getInstance().getActiveSimCount();
			Log.i("SIMInfoCache_MTK", "activeSimCount = " + activeSimCount);
			if (activeSimCount > 0) {
				tempSimInfoList.add(simInfo1);
				tempSimInfoList.add(simInfo2);
			}
		}

		synchronized (lock) {
			if (simInfoList != null) {
				simInfoList.clear();
			}
			simInfoList = tempSimInfoList;
			dumpSimInfo();
		}
	}
	
	private void loadSimInfoListVivo() {
		boolean needNotify = false;
		List<SimInfo2> tempSimInfoList = new ArrayList<SimInfo2>();
		// Same flow as loadSimInfoListVivoLegacy, except that no inserted-SIM check is made and
		// missing numbers come from getLine1Number2 with the slot index.
		if (VivoSimCard.isMulSimCard()) {

			SimInfo vivoSimInfo1 = VivoSimCard.getSIMInfoBySlot(appContext, 0);
			SimInfo vivoSimInfo2 = VivoSimCard.getSIMInfoBySlot(appContext, 1);

			if (vivoSimInfo1 == null && vivoSimInfo2 == null) {
				Log.i("SIMInfoCache_MTK", "vivoSimInfo1 == null && vivoSimInfo2 == null");
			} else {
				if (vivoSimInfo1 != null) {
					Log.i("SIMInfoCache_MTK", "vivoSimInfo1 != null");
					SimInfo2 simInfo = new SimInfo2();
					SimInfoCache.copyFromSimInfo(simInfo, vivoSimInfo1);
					if(simInfo != null) {
						if(TextUtils.isEmpty(simInfo.number)) {
							simInfo.number = getLine1Number2(0);
						}
					}
					tempSimInfoList.add(simInfo);
					if (!needNotify) {
						needNotify = simInfoList == null ? true : !simInfoList.contains(simInfo);
					}
				} 
				if (vivoSimInfo2 != null) {
					Log.i("SIMInfoCache_MTK", "vivoSimInfo2 != null");
					SimInfo2 simInfo = new SimInfo2();
					SimInfoCache.copyFromSimInfo(simInfo, vivoSimInfo2);
					if(simInfo != null) {
						if(TextUtils.isEmpty(simInfo.number)) {
							simInfo.number = getLine1Number2(1);
						}
					}
					tempSimInfoList.add(simInfo);
					if (!needNotify) {
						needNotify = simInfoList == null ? true : !simInfoList.contains(simInfo);
					}
				}
			}

			if (!needNotify) {
				if (simInfoList != null && simInfoList.size() != tempSimInfoList.size()) {
					needNotify = true;
				}
			}

			// Update new SIM info list
			if (!needNotify) {
				if (simInfoList == null) {
					simInfoList = tempSimInfoList;
				} 
				return;
			}

		} else {
			SimInfo2 simInfo1;
			simInfo1 = new SimInfo2(0, 0, "", "SIM1", getLine1Number2(0), 0, 0, 0);

			SimInfo2 simInfo2;
			simInfo2 = new SimInfo2(1, 1, "", "SIM2", getLine1Number2(1), 0, 0, 0);
			
			int activeSimCount = SimInfoManager.getInstance().getActiveSimCount();
			Log.i("SIMInfoCache_MTK", "activeSimCount = " + activeSimCount);
			if (activeSimCount > 0) {
				tempSimInfoList.add(simInfo1);
				tempSimInfoList.add(simInfo2);
			}
		}

		synchronized (lock) {
			if (simInfoList != null) {
				simInfoList.clear();
			}
			simInfoList = tempSimInfoList;
			dumpSimInfo();
		}
	}

	/**
	 * Dump the SIM info list.
	 */
	private void dumpSimInfo() {
		// Logs each entry's cached toString text, or a single line when the list is null or empty.
		if (simInfoList != null && simInfoList.size() != 0) {
			this.logVerbose(">>>>>>>>>>>dumpSimInfo<<<<<<<<<<<<<<<");
			for (SimInfo2 simInfo : simInfoList) {
				this.logVerbose(simInfo.toString());
			}
			this.logVerbose(">>>>>>>>>>>dumpSimInfoEnd<<<<<<<<<<<<<<<");
		} else {
			this.logVerbose("simList is null");
		}
	}

	public void registerReceiver() {
		// Further actions are added by platform and SDK to match the branches in SimStateReceiver.
		// A platform that is neither MTK nor QCOM listens only for SIM state changes, which its
		// receiver then ignores.
		IntentFilter filter = new IntentFilter(TelephonyIntents.ACTION_SIM_STATE_CHANGED);

		filter.addAction(TelephonyIntents.ACTION_SIM_STATE_CHANGED);

		if (platform.startsWith("MTK")) {
			if (sdkVersion <= 20) {
				filter.addAction("android.intent.action.SIM_SETTING_INFO_CHANGED");
				filter.addAction("android.intent.action.SIM_INFO_UPDATE");
				filter.addAction("android.intent.action.SIM_NAME_UPDATE");
			} else {
				filter.addAction("tedongle.intent.action.ACTION_SUBINFO_CONTENT_CHANGE");
			}
		}
		else if(platform.startsWith("QCOM")) {
			filter.addAction("android.intent.action.SIM_SETTING_INFO_CHANGED");
			
			filter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
		}
		receiver = new SimStateReceiver();
		appContext.registerReceiver(receiver, filter);
	}

	/**
	 * Notify all SIMInfoListeners in the listener list to notify them that the
	 * SIM info has already changed.
	 */
	public void notifyListeners() {
		// Calls each registered listener in order, skipping null entries.
		for (SimInfo2.SimInfoListener listener : listeners) {
			if (listener != null) {
				listener.onSimInfoChanged();
			}
		}
	}

	/**
	 * get the SIMInfo list.
	 * 
	 * @return a SIMInfo list to be used
	 */
	public List<SimInfo2> getSimInfoList() {
		// Returns the live shared list, not a copy; a later change swaps in a new list and clears
		// this one.
		return simInfoList;
	}
}

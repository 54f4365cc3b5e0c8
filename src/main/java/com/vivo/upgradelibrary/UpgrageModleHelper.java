/*
 * Runs the app self-upgrade flow as a lazily created singleton: the public entry points post to
 * the main thread, merge the caller's configuration into the mFlag bitmask, and first check
 * whether a notification-driven or silent-download upgrade is already running. If none is, a query
 * thread is started; when system updates are enabled and an Activity is held, a system-update
 * query runs first and falls back to the app query unless its dialog is shown. QueryListenerImpl
 * validates patch data and retries once without patch support on a mismatch. It then rewrites the
 * upgrade level from the network type, and either hands the result to an update mode through
 * doUpdate or fills it in for the caller's listener. Most finished paths call resetFlag, so
 * per-request bits such as FLAG_CHECK_BY_USER last for one request only, and doClearWork tears
 * down the shared factories and marks the helper as cleared.
 */
package com.vivo.upgradelibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.evmerel.appstore.download.BspatchApk;
import com.vivo.upgradelibrary.log.LogPrinter;
import com.vivo.upgradelibrary.network.CollectNetRequestParamsManager;
import com.vivo.upgradelibrary.network.CollectNetRequestParamsManager.RequestType;
import com.vivo.upgradelibrary.network.JsonPraserManager;
import com.vivo.upgradelibrary.network.QueryNetThreadFactory;
import com.vivo.upgradelibrary.network.VivoUpgradeBuriedPointHandlerThread;
import com.vivo.upgradelibrary.sharedpreferences.ModifySharedPreferencesImpl;
import com.vivo.upgradelibrary.sharedpreferences.ModifySharedPreferencesManager;
import com.vivo.upgradelibrary.upmode.NotifyDealer;
import com.vivo.upgradelibrary.upmode.UpgradeModeBase;
import com.vivo.upgradelibrary.upmode.UpgradeModeForce;
import com.vivo.upgradelibrary.upmode.UpgradeModeInstanceFactory;
import com.vivo.upgradelibrary.upmode.UpgradeModeSlientDownloadNotifySetup;
import com.vivo.upgradelibrary.upmode.UpgradeVFunConfigure;
import com.vivo.upgradelibrary.upmode.UpgradeWorkingBack;
import com.vivo.upgradelibrary.upmode.UpgradeWorkingBack.NOTIFICATION_STATE;
import com.vivo.upgradelibrary.upmode.VivoUpgradeActivityDialog;
import com.vivo.upgradelibrary.utils.AndroidSdkVersion;
import com.vivo.upgradelibrary.utils.ExtendUtils;
import com.vivo.upgradelibrary.utils.FileHelperUtils;
import com.vivo.upgradelibrary.utils.Md5Utils;
import com.vivo.upgradelibrary.utils.NetWorkHelperUtils;
import com.vivo.upgradelibrary.utils.NetworkConnectivityException;
import com.vivo.upgradelibrary.utils.ReflectHelperUtils;
import com.vivo.upgradelibrary.utils.Singleton;

import java.lang.ref.WeakReference;

@SuppressWarnings("deprecation")
public class UpgrageModleHelper
{
    public static final String VERSION = "24f39cb";

	private static final String TAG = "UpgrageModleHelper";
	
	/**
	 * 弹窗背景统一为白色
	 */
	public static final int FLAG_DIALOG_BACKGROUND_COLOR_WHITE = 0x0000200;
	
	/**
	 * 忽略升级方式，直接显示升级对话框（静默下载的情况下）
	 */
	public static final int FLAG_SHOW_DIALOG_IGNORE_UPGRADE_LEVEL = 0x00000008;
	
	/**
	 * 判断用户手动检测flag
	 */
	public static final int FLAG_CHECK_BY_USER = 0x4000000;
	
	/**
	 * 下载弹窗有后台按钮
	 */
	public static final int FLAG_DOWNLOAD_DIALOG_HAS_BACKGROUND_BTN = 0x2000000;
	
	
	/**
	 * 支持全量差分升级
	 */
	public static final int FLAG_SUPPORT_PATCH_UPDATE = 0x0000002;
	
	/**
	 * 支持系统升级
	 */
	public static final int FLAG_SUPPORT_SYSTEM_UPDATE = 0x0000004;
	
	/**
	 * Combined default bits: 0x200 | 0x2 | 0x2000000 = 0x2000202. This value is restored by every
	 * resetFlag call. FLAG_CHECK_BY_USER and FLAG_SUPPORT_SYSTEM_UPDATE are not part of it, so
	 * those bits must come from the caller's configuration on each request.
	 */
	private static int DEFAULT_FLAG = 
		FLAG_DIALOG_BACKGROUND_COLOR_WHITE | FLAG_SUPPORT_PATCH_UPDATE | FLAG_DOWNLOAD_DIALOG_HAS_BACKGROUND_BTN;
    
	/**
	 * Set by doClearWork and cleared by initFlag. needShowDialog reads it to suppress the
	 * system-update dialog after teardown; onQueryDoneListener only logs it.
	 */
	private static boolean sHasCleared = false;
	
	/**
	 * Holds an application context, never an Activity, because initContext always stores
	 * getApplicationContext(). It stays null until the first entry point supplies a context, and
	 * initFlag throws if it is still null.
	 */
	public  static Context sContext = null;
	
	private static boolean sNightMode = false;

	/**
	 * Static, so the setting is shared by every helper instance, including a new one created after
	 * releaseInstance.
	 */
	public static boolean sForceUseFileAuthority = false;

	/**
	 * Exposed through getVFunConfigure and filled in only by the setIsVFunCard and
	 * setSupportVFunCardFeature setters.
	 */
	private UpgradeVFunConfigure mVFunConfigure = new UpgradeVFunConfigure();

	private boolean mIsDialogGravityCenter;

    /**
     * Static initializers run in source order, so DEFAULT_FLAG is already set when this block
     * runs. When patching is unsupported, the patch bit is removed from the default itself, and
     * every later resetFlag inherits that removal (0x2000202 becomes 0x2000200).
     */
    static
    {
    	if(!BspatchApk.isSupportPatch()) {
    		DEFAULT_FLAG = removeFlag(DEFAULT_FLAG, FLAG_SUPPORT_PATCH_UPDATE);
    	}
    	
        // A forward assignment to the final field declared just below, which Java allows inside a
        // static block. getInstance always goes through this holder.
        sSingletonInstance = new Singleton<UpgrageModleHelper>() 
        {
            protected UpgrageModleHelper newInstance() 
            {
            	LogPrinter.print(TAG, "sSingletonInstance", "newInstance");
                return new UpgrageModleHelper();
            }
        };
    } 
    
    private static final Singleton<UpgrageModleHelper> sSingletonInstance;
    
    /**
     * Upgrade levels compared against appinfo.level. The server sends a raw level, and
     * adjustUpdateLevel replaces it with one of these values before any update mode is chosen.
     * NOT_HANDLE makes doUpdateWork stop without doing anything.
     */
    private static final int NOT_HANDLE = -1;
    
    private static final int NORMAL_MODE = 1;
    
    private static final int WIFI_SLIENTDOWLOAD_NOTIFYSETUP_MODE = 2;

    private static final int FORCE_MODE = 3;
    
    private static final int HAND_MODE = 5;
    
    private static final int WIFI_FORCE_MODE = 6;
    
    
    /**
     * 当前无进展
     */
    public static final int EXISTS_NONE_PROGRESS = 3;
    
   
    /**
     * 存在静默下载进展
     */
    public static final int EXISTS_SLIENT_MODE_PROGRESS = 2;
    
    /**
     * 存在通知栏操作进展
     */
    public static final int EXISTS_NOTIFICATION_PROGRESS = 1;
	
	/**
	 * Written to preferences on each doUpdateWork call. setNormalModeIgnoreDays accepts zero and
	 * ignores negative values, so the default of 7 stays until a non-negative value is given.
	 */
	private int mIgnoreDays = 7;

	/**
	 * Allows one full-package retry per query cycle after a patch check fails.
	 * doRealUpdateProgress and the private doQueryProgress reset it before a new query, and
	 * handleUpdateInfoWrong sets it after retrying, so a second mismatch goes to the caller
	 * instead of looping.
	 */
	private boolean mHaveRetryPatchError = false;
	
	/**
	 * The mode object created by doUpdateWork. cancelUpgradeWork, doStopQuery, tryStopDownload and
	 * isForceMode all act on it; cancelUpgradeWork sets it back to null when it stops a silent
	 * download.
	 */
	private UpgradeModeBase mUpgradeModeBase = null;
	
	/**
	 * The query listener saved by the private doQueryProgress. DownloadCanceledCallbackImpl and
	 * the patch retry reuse it after the original call has returned.
	 */
	private OnUpgradeQueryListener mUpgradeQueryListener = null;
	
	private OnUpgradeButtonOnClickListener mUpgradeButtonOnClickListener = null;
	
	private OnExitApplicationCallback mExitApplicationCallback = null;

	private OnActivityMultiWindowChangedCallback mOnActivityMultiWindowChangedCallback = null;
	
	/**
	 * 标志位
	 */
	private int mFlag = DEFAULT_FLAG;
	
	/**
     * 防止app未初始化
     */
	private boolean mInitialized = false;
	
	/**
     * 包信息变量
     */
	public PackageInfo mCurrentPackageInfo = null;

	/**
	 * Set only by checkFlag, when FLAG_SUPPORT_SYSTEM_UPDATE is requested with an Activity
	 * context. The weak reference keeps the Activity from being retained after it finishes. It is
	 * nulled by doQueryAppUpdate, doStopQuery, doClearWork, and by doQuerySystemUpdate when there
	 * is no network.
	 */
	private WeakReference<Activity> mActivityContext = null;

	public interface OnExitApplicationCallback
	{
        void OnExitApplication();
    }

	public interface OnActivityMultiWindowChangedCallback {
		void OnActivityMultiWindowChanged(Activity activity, boolean isInMultiWindow);
	}

	/**
	 * Called only on the query-only path (needDoUpdate false). On the update path the result goes
	 * to doUpdate instead.
	 */
	public interface OnUpgradeQueryListener
	{
		/**
		 * 结果回调
		 */
		void onUpgradeQueryResult(JsonPraserManager.AppUpdateInfo appInfo);
	}
	
	public interface OnUpgradeButtonOnClickListener 
	{
		void OnUpgradeButtonOnClick(int buttonType, int upgradeLevel);
	}

	public interface OnSlientDownloadModeCanceledCallback
	{
		void onSlientDownloadModeCanceled();
	}
	
	/**
	 * Handed to stopUpgradeProgress by cancelUpgradeWork. Once the silent download has stopped,
	 * this restarts a query-only request with the listener saved in mUpgradeQueryListener, which
	 * completes a user check that had to wait for the cancellation.
	 */
	public class DownloadCanceledCallbackImpl implements OnSlientDownloadModeCanceledCallback
	{
		@Override
		public void onSlientDownloadModeCanceled() {
			
			LogPrinter.print(TAG, "onSlientDownloadModeCanceled");
			
			doRealUpdateProgress(false, mUpgradeQueryListener);
		}
		
	}
	
	/**
	 * Receives the app-update query result. It validates patch data, adjusts the level, and then
	 * either starts the update or reports back, depending on the needDoUpdate value it was created
	 * with.
	 */
	private class QueryListenerImpl implements QueryNetThreadFactory.OnQueryListener
	{
		private static final String INNER_TAG = "QueryListenerImpl.UpgrageModleHelper";
		
		private boolean mInnerNeedDoUpdate = false;
		
		private OnUpgradeQueryListener mInnerQueryListener = null;

		/**
		 * 构造函数
		 * @param needDoUpdate
		 * @param queryListener
		 */
		public QueryListenerImpl(boolean needDoUpdate, OnUpgradeQueryListener queryListener) 
		{
			super();
			this.mInnerNeedDoUpdate = needDoUpdate;
			this.mInnerQueryListener = queryListener;
		}

		/**
		 * Returns true when there is no patch, meaning a full package, or when every patch
		 * property matches the installed app and the response. Example: installed versionCode 10,
		 * patch old 10 and new 12, vercode 12, with matching size and both MD5 hashes, returns
		 * true. Any mismatch marks the info as stat 301 and returns false.
		 */
		private boolean checkUpdateInfo(JsonPraserManager.AppUpdateInfo appinfo)
		{
			if (null == appinfo || TextUtils.isEmpty(appinfo.patch))
            {
				return true;
			}
			
			// Relies on mCurrentPackageInfo having been filled in by init before any query is
			// started.
			int versionCode = mCurrentPackageInfo.versionCode;
		
			if (null != appinfo.patchProperties
					&& appinfo.patchProperties.oldVersionCode == versionCode
					&& appinfo.patchProperties.newVersionCode > versionCode
					&& appinfo.patchProperties.newVersionCode == appinfo.vercode
					&& appinfo.patchProperties.patchSize == appinfo.patchSize
					&& appinfo.patchProperties.patchMd5Hash == Md5Utils.hashMd5(appinfo.patchMd5)
					&& getOldApkMd5Hash() == appinfo.patchProperties.oldMd5Hash)
			{
				return true;
			}
			
			// Status 301 is also handled by doBeforeUpdate and doUpdate as a query failure, so
			// once the retry is used up, a user-triggered check shows the failure toast.
			appinfo.stat = 301;
			
			LogPrinter.print(INNER_TAG,"checkUpdateInfo",appinfo);

			LogPrinter.print(INNER_TAG,
					"checkUpdateInfo",
					"versionCode:",versionCode,
					"appinfo.vercode:",appinfo.vercode,
					"appinfo.patchSize:",appinfo.patchSize,
					"Md5Utils.hashMd5(appinfo.patchMd5):",Md5Utils.hashMd5(appinfo.patchMd5),
					"getOldApkMd5Hash():",getOldApkMd5Hash());
			
			return false;
		}
		
		/**
		 * Adjusting the level first means both branches see the network-based level: doUpdate
		 * picks its mode from it, and doBeforeUpdate decides willShowDialog from it.
		 */
		private void handleUpdateInfoRight(JsonPraserManager.AppUpdateInfo appinfo)
		{	
			LogPrinter.print(INNER_TAG, "handleUpdateInfoRight");
			if(null != appinfo)
			{
				adjustUpdateLevel(appinfo);
				
				if(mInnerNeedDoUpdate)
				{
					doUpdate(appinfo);
				}
				else
				{
					doBeforeUpdate(appinfo);
					sendResultToCaller(appinfo);
				}
			}	
		}
		
		/**
		 * On the first mismatch the patch bit is removed from mFlag and the query is repeated.
		 * Because mFlag goes to the query thread, the server is then asked for a full package.
		 * After the retry has been used, the failing info (stat 301) is passed to the caller.
		 */
		private void handleUpdateInfoWrong(JsonPraserManager.AppUpdateInfo appinfo)
		{
			if(null != appinfo)
			{
				if(!mHaveRetryPatchError)
				{
					LogPrinter.print(INNER_TAG, "doUpdate retry query server with all mode");
					mFlag = removeFlag(mFlag, FLAG_SUPPORT_PATCH_UPDATE);
					
					doQuery(UpgradeModleConfig.getInstance().CHECK_APP_UPDATE_URL, mInnerNeedDoUpdate, mUpgradeQueryListener);		
					mHaveRetryPatchError = true;
				}
				else
				{	
					sendResultToCaller(appinfo);
				}
			}
		}
		
		private boolean isUpdateInfoRight(JsonPraserManager.AppUpdateInfo appinfo)
		{
			LogPrinter.print(INNER_TAG, "isUpdateInfoRight");
			return checkUpdateInfo(appinfo);
		}
		
		/**
		 * Fills in needUpdate and willShowDialog for query-only callers without starting any work.
		 * Only stat 210 sets needUpdate. The failure statuses show a toast in user mode and leave
		 * both fields as they were.
		 */
		private void doBeforeUpdate(JsonPraserManager.AppUpdateInfo appinfo)
		{
			LogPrinter.print(INNER_TAG, "doBeforeUpdate");
			
			if(null != appinfo)
			{	
				if(appinfo.stat == 300 
						|| appinfo.stat == 301
						|| appinfo.stat == 303)
				{
					userModeToast("vivo_upgrade_query_failed", appinfo);
					return;
				}
				else if(appinfo.stat == 210)
				{
					appinfo.needUpdate = true;

					// For the silent-download level, a dialog is reported only when a package is
					// already on disk. Example: DOWNLOAD_FILE_PATH plus filename plus ".apk" is
					// checked first; if that file is missing, the same path ending in ".patch" is
					// checked.
					if (appinfo.level != WIFI_SLIENTDOWLOAD_NOTIFYSETUP_MODE)
					{
						appinfo.willShowDialog = true;
					}
					else
					{
						boolean existFile = false;
			
						StringBuilder pathBuilder = (new StringBuilder(40)).append(UpgradeModleConfig.getInstance().DOWNLOAD_FILE_PATH)
								.append(appinfo.filename);
						
						String apkPath = pathBuilder.append(".apk").toString();
						
						existFile = FileHelperUtils.isFileExists(apkPath);
						
						if (!existFile)
						{
							String patchApkPath = apkPath.replace(".apk", ".patch");
							existFile = FileHelperUtils.isFileExists(patchApkPath);
						}

						appinfo.willShowDialog = existFile;
					}
				}
				else
				{
					appinfo.needUpdate = false;
					appinfo.willShowDialog = false;
				}
				
				LogPrinter.print(INNER_TAG, "doBeforeUpdate", "appinfo.needUpdate:", appinfo.needUpdate,
						"appinfo.willShowDialog", appinfo.willShowDialog);
			}
		}
		
		/**
		 * Reports only in query-only mode with a listener. In update mode the result has already
		 * been consumed by doUpdate, so nothing is sent.
		 */
		private void sendResultToCaller(Object info)
		{
			if(!mInnerNeedDoUpdate && mInnerQueryListener != null)
			{
				mInnerQueryListener.onUpgradeQueryResult((JsonPraserManager.AppUpdateInfo)info);
				
				LogPrinter.print(INNER_TAG,
						"doQuery sendResultToCaller",
						"appinfo is",
						(null == info) ? "null" : "not null");
			}
			else
			{
				LogPrinter.print(INNER_TAG,
						"doQuery sendResultToCaller",
						"no listener, not send");
			}
		}
		
		/**
		 * 根据网络类型调整升级方式，用户手动检测时为普通模式
		 */
		private int adjustUpdateLevel(int level)
		{
			LogPrinter.print(INNER_TAG, "adjustUpdateLevel","level:" + level);
			
			int finalLevel = NORMAL_MODE;
			
			if(!hasFlag(FLAG_CHECK_BY_USER))
			{	
				int netWorkType = NetWorkHelperUtils.getConnectionType(sContext);
				
				if(netWorkType == ConnectivityManager.TYPE_WIFI)
				{
					LogPrinter.print(INNER_TAG,
							"adjustUpdateLevel",
							"network is",
							"TYPE_WIFI");
					finalLevel = wifiLevelAdjust(level);
				}
				else if(netWorkType == ConnectivityManager.TYPE_MOBILE)
				{
					LogPrinter.print(INNER_TAG,
							"adjustUpdateLevel",
							"network is",
							"TYPE_MOBILE");
					finalLevel = mobileNetWorkLevelAdjust(level);
				}
				else
				{
					finalLevel = NOT_HANDLE;
				}
			}
			
			return finalLevel;
		}
		
		/**
		 * Used only for logging. Any value outside the five known levels, such as 4, is logged as
		 * "NOT_HANDLE" even though the numeric value is not -1.
		 */
		private String mapLevelString(int level)
		{
			return (NORMAL_MODE == level) ? "NORMAL_MODE"
					:	(WIFI_SLIENTDOWLOAD_NOTIFYSETUP_MODE == level) ? "WIFI_SLIENTDOWLOAD_NOTIFYSETUP_MODE" 
							:	(FORCE_MODE == level) ? "FORCE_MODE"
									: 
								(HAND_MODE == level) ? "HAND_MODE" 
										: (WIFI_FORCE_MODE == level)
												? "WIFI_FORCE_MODE"
												: "NOT_HANDLE";
		}
		
		/**
		 * Overwrites appinfo.level in place. Example: level 6 on mobile becomes 1, and on Wi-Fi
		 * becomes 3. Level 5 on Wi-Fi becomes -1, and with FLAG_SHOW_DIALOG_IGNORE_UPGRADE_LEVEL
		 * set it is then raised to 1.
		 */
		private void adjustUpdateLevel(JsonPraserManager.AppUpdateInfo appinfo)
		{
			if (null != appinfo)
			{
				LogPrinter.print(INNER_TAG, "adjustUpdateLevel", "original upgrade level is",
						mapLevelString(appinfo.level));

				appinfo.level = adjustUpdateLevel(appinfo.level);
				
				// This flag only rescues NOT_HANDLE to NORMAL_MODE. It never lowers FORCE_MODE or
				// changes the silent-download level.
				if(hasFlag(FLAG_SHOW_DIALOG_IGNORE_UPGRADE_LEVEL))
				{
					if(appinfo.level == NOT_HANDLE)
					{
						appinfo.level = NORMAL_MODE;
					}
				}
				
				LogPrinter.print(INNER_TAG, "adjustUpdateLevel", "adjust upgrade level is",
						mapLevelString(appinfo.level),"level:",appinfo.level);
			}
		}

	    /**
	     * On Wi-Fi, 6 and 3 become 3, 1 and 2 stay, and 5 or any unknown value becomes NOT_HANDLE.
	     */
	    private int wifiLevelAdjust(int level)
	    {
			LogPrinter.print(UpgrageModleHelper.TAG, "wifiLevelAdjust:", level);
			
		    // This starting value is always overwritten, because the if/else chain below covers
		    // every input.
		    int finalLevel = NORMAL_MODE;
		    
		    if(level == WIFI_FORCE_MODE || level == FORCE_MODE)
		    {
		    	finalLevel = FORCE_MODE;
		    }
		    else if(NORMAL_MODE == level)
		    {
		    	finalLevel = NORMAL_MODE;
		    }
		    else if(WIFI_SLIENTDOWLOAD_NOTIFYSETUP_MODE == level)
		    {
		    	finalLevel = WIFI_SLIENTDOWLOAD_NOTIFYSETUP_MODE;
		    }
		    else if(HAND_MODE == level)
		    {
		    	finalLevel = NOT_HANDLE;
		    }
		    else
		    {
		    	finalLevel = NOT_HANDLE;
		    }
		    
		    return finalLevel;
	    }

	    /**
	     * On mobile data, levels 1, 6 and 2 become NORMAL_MODE, 3 stays FORCE_MODE, and 5 or any
	     * unknown value becomes NOT_HANDLE. A Wi-Fi-only level therefore never starts a silent or
	     * forced download over mobile data.
	     */
	    private int mobileNetWorkLevelAdjust(int level)
	    {
	    	LogPrinter.print(INNER_TAG, "mobileNetWorkLevelAdjust:", level);

	    	int finalLevel = FORCE_MODE;
	    	
		    if(level == NORMAL_MODE || level == WIFI_FORCE_MODE 
		    		||level == WIFI_SLIENTDOWLOAD_NOTIFYSETUP_MODE)
		    {
		    	finalLevel = NORMAL_MODE;
		    }
		    else if(FORCE_MODE == level)
		    {
		    	finalLevel = FORCE_MODE;
		    }
		    else if(HAND_MODE == level)
		    {
		    	finalLevel = NOT_HANDLE;
		    }
		    else
		    {
		    	finalLevel = NOT_HANDLE;
		    }
		    
		    return finalLevel;
	    }
		
	    /** 
	     * @see com.vivo.upgradelibrary.network.QueryNetThreadFactory.OnQueryListener#onQueryDoneListener(java.lang.Object, int)  
	     */
	    @Override
	    public void onQueryDoneListener(Object info, int appVersionCode)
	    {	
	    	boolean isCleared = isCleared();
	    	
            LogPrinter.print(INNER_TAG, "onQueryDoneListener", "start",
            		"isCleared():", isCleared);
            
            if (null == info || !(info instanceof JsonPraserManager.AppUpdateInfo)) 
            {
            	LogPrinter.print(INNER_TAG, "onQueryDoneListener", "info is not instance of AppUpdateInfo, return.");
            	
            	// Delegating here gives a malformed result the same stat 303 report, toast and
            	// flag reset as a network failure.
            	onQueryFailedListener(appVersionCode);
            	
            	return;
            }

            JsonPraserManager.AppUpdateInfo appinfo = (JsonPraserManager.AppUpdateInfo)info;
            
            LogPrinter.print(INNER_TAG, "onQueryDoneListener", "appinfo.userMode:", appinfo.userMode);
            
            if (isUserMode() && !appinfo.userMode)
            {
            	LogPrinter.print(INNER_TAG, "onQueryDoneListener", "now is usermode, return");
            	
            	return;
            }
            
            if(isUpdateInfoRight(appinfo))
            {
            	LogPrinter.print(INNER_TAG, "onQueryDoneListener", "isUpdateInfoRight: yes");
            	
            	handleUpdateInfoRight(appinfo);
            }
            else
            {
            	LogPrinter.print(INNER_TAG, "onQueryDoneListener", "isUpdateInfoRight: no");
            	
            	handleUpdateInfoWrong(appinfo);
            }
	    }

	    /** 
	     * @see com.vivo.upgradelibrary.network.QueryNetThreadFactory.OnQueryListener#onQueryFailedListener(int)  
	     */
	    @Override
	    public void onQueryFailedListener(int appVersionCode)
	    {
	    	LogPrinter.print(INNER_TAG, "onQueryFailedListener");
	    	
			JsonPraserManager.AppUpdateInfo appinfo = new JsonPraserManager.AppUpdateInfo(303);
			
			userModeToast("vivo_upgrade_query_failed", appinfo);
			
			sendResultToCaller(appinfo);
			
			resetFlag();
	    }
	}
	
	/**
	 * Runs before the app query when system updates are supported. It keeps the app-query
	 * parameters so it can continue with doQueryAppUpdate whenever no system-update dialog is
	 * shown, including when its own query fails.
	 */
	private class QuerySystemUpdateListenerImpl implements QueryNetThreadFactory.OnQueryListener
	{
		public static final int FORCE_UPDATE = 201;

		public static final int SUGGEST_UPDATE = 202;

		public static final int SELF_UPDATE = 210;

		public String mQueryUrl = null;

		public boolean mNeedUpdate = false;

		public OnUpgradeQueryListener mInnerUpgradeQueryListener = null;

		private static final String INNER_TAG = "QuerySystemUpdateListenerImpl";

		public QuerySystemUpdateListenerImpl(
				String queryUrl,
				boolean needUpdate,
				OnUpgradeQueryListener innerUpgradeQueryListener)
		{
			super();
			this.mQueryUrl = queryUrl;				
			this.mNeedUpdate = needUpdate;
			this.mInnerUpgradeQueryListener = innerUpgradeQueryListener;
		}

		/**
		 * True only while the helper is not cleared and the result is a SystemUpdateInfo with stat
		 * 201 or 202.
		 */
		private boolean needShowDialog(Object info)
		{
			boolean needToShow = false;
			
			if (!isCleared())
			{
				if (null != info)
				{
					if (info instanceof JsonPraserManager.SystemUpdateInfo)
					{
						JsonPraserManager.SystemUpdateInfo systemUpdateInfo 
							= (JsonPraserManager.SystemUpdateInfo)info;

						if(systemUpdateInfo.stat == FORCE_UPDATE 
								|| systemUpdateInfo.stat == SUGGEST_UPDATE
								|| systemUpdateInfo.stat == SUGGEST_UPDATE)
						{
							needToShow = true;
						}
					}
				}
			}
			return needToShow;
		}
		
		 @Override  
	     public void onQueryDoneListener(Object info, int appVersionCode)
		 {             
			 LogPrinter.print(INNER_TAG, "onQueryDoneListener", info);
	            
			 if(needShowDialog(info))
			 {
				 boolean isShowDialog = false;

				 if(null != mActivityContext && null != mActivityContext.get())
				 {
					 isShowDialog = showSystemUpdateDialog((JsonPraserManager.SystemUpdateInfo)info);
				 }

				 // When the system-update dialog is shown, the app query is skipped for this
				 // request. It still runs when the Activity has gone in the meantime.
				 if(!isShowDialog)
				 {
					doQueryAppUpdate(mQueryUrl, mNeedUpdate, mInnerUpgradeQueryListener);
				 }
			 }
			 else
			{
				 doQueryAppUpdate(mQueryUrl, mNeedUpdate, mInnerUpgradeQueryListener);
			}
        }

		@Override
	    public void onQueryFailedListener(int appVersionCode)
	    {
			doQueryAppUpdate(mQueryUrl, mNeedUpdate, mInnerUpgradeQueryListener);
	    }
	}
	
	/**
	 * Shows a non-cancelable dialog built with strings looked up by resource name from the held
	 * Activity. Returns true only when that Activity is still reachable, and false otherwise,
	 * which lets the caller fall back to the app query.
	 */
	private boolean showSystemUpdateDialog(JsonPraserManager.SystemUpdateInfo systemUpdateInfo)
	{
		boolean needToShowDialog = false;

		if (null != this.mActivityContext && null != this.mActivityContext.get()) 
		{

	        Activity tempActivity = this.mActivityContext.get();

	        Resources res = tempActivity.getResources();
	         
	        String message = systemUpdateInfo.instruction;
	        
	        CharSequence title = res.getString(VivoUpgradeActivityDialog
	        		.getIdByName(tempActivity,
	        				"string","vivo_upgrade_system_new_version"));

	        CharSequence cancelStr = res.getString(VivoUpgradeActivityDialog
	        		.getIdByName(tempActivity,"string",
	        				"vivo_upgrade_system_cancel"));

	        CharSequence ensureStr = res.getString(VivoUpgradeActivityDialog
	        		.getIdByName(tempActivity,"string",
	        				"vivo_upgrade_system_install"));
	        
			Dialog dialog =new AlertDialog.Builder(tempActivity).setTitle(title).setMessage(message).
					setPositiveButton(ensureStr, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							LogPrinter.print(TAG,
									"showSystemUpdateDialog",
									ReflectHelperUtils.getProperty(dialog, "android.app.Dialog", "mShowing"));
							pretendDissmisDialog(dialog);
							if (AndroidSdkVersion.isBelowAndroid5()) {
								//Android5.0以下系统，通过广播启动系统更新
								Intent intent = new Intent("com.evmerel.action.SYSTEM_UPDATE");
								sContext.sendBroadcast(intent);
							} else {
								// sContext is an application context, and starting an Activity
								// from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
								Intent intent = new Intent("com.vivo.action.ACTION_SYSTEM_UPDATER");
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								sContext.startActivity(intent);
							}
						}
                        private void pretendDissmisDialog(DialogInterface dialog){
                            //依赖内部字段 android.app.Dialog.mShowing，使点击后弹窗不关闭
                            ReflectHelperUtils.setProperty(dialog, "android.app.Dialog", "mShowing", false);
                        }
					}).setNegativeButton(cancelStr, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							LogPrinter.print(TAG, "showSystemUpdateDialog NegativeButton clicked");
							// Without an exit callback the dialog is simply dismissed. With one,
							// the callback is left to handle the exit and the dialog is not
							// dismissed here.
							if (mExitApplicationCallback == null) {
								dialog.dismiss();
								LogPrinter.print(TAG, "showSystemUpdateDialog mExitApplicationCallback is null");
							}else {
								mExitApplicationCallback.OnExitApplication();
							}
						}
					}).create();
			// Blocks dismissal by the back key, so only the two buttons can act on the dialog.
			dialog.setCancelable(false);
			dialog.show();
			needToShowDialog = true;

		}
		return needToShowDialog;
	}
	
	/**
	 * Unchecked, so the initFlag path can fail without callers having to declare it.
	 */
	public static class UpgradeContextNullException  extends RuntimeException
	{
		/**
		 * 构造函数
		 * param detailMessage
		 */
		public UpgradeContextNullException(String detailMessage)
		{
			super(detailMessage);
		}
	}

    /**
     * 私有构造函数
     */
    private UpgrageModleHelper()
    {	
    	LogPrinter.print(TAG, "UpgrageModleHelper","constuctor");
    }
    
	/**
	 * Returns the instance held by sSingletonInstance, whose anonymous subclass creates the helper
	 * through the private constructor.
	 */
	public static UpgrageModleHelper getInstance()
	{
		return sSingletonInstance.getInstance();
	}
	
	/**
	 * Sets the context before initFlag, because initFlag throws UpgradeContextNullException when
	 * sContext is still null.
	 */
	private static UpgrageModleHelper getInstance(Context context, boolean defaultFlags)
	{
	    initContext(context);
	    
		sSingletonInstance.getInstance().initFlag(defaultFlags);
		return sSingletonInstance.getInstance();
	}

	private static void releaseInstance()
	{
		LogPrinter.print(TAG, "releaseInstance", "sSingletonInstance");
		sSingletonInstance.releaseInstance();
	}

	public UpgradeVFunConfigure getVFunConfigure() {
		return mVFunConfigure;
	}

	public boolean isDialogGravityCenter() {
		return mIsDialogGravityCenter;
	}

	/**
	 * The first non-null context wins and later ones are ignored. Only its application context is
	 * kept, so a passed Activity is not retained here.
	 */
	private static void initContext(Context context) 
	{
		if(null == sContext && null != context)
		{
			sContext = context.getApplicationContext();
		}
	}
	
	/**
	 * Also clears the static cleared marker, so a helper obtained this way after doClearWork no
	 * longer counts as cleared. With defaultFlags false, mFlag starts at 0, and patch support is
	 * then off.
	 */
	private void initFlag(boolean defaultFlags)
	{
		if(null == sContext)
		{
			throw new UpgradeContextNullException("upgrade context should not be null.");
		}

		resetClearedFlag();
		
		if(defaultFlags)
	    {
	    	mFlag = DEFAULT_FLAG;
	    }
	    else
	    {
	    	mFlag = 0;
	    }
		
	    LogPrinter.print(TAG, "initFlag", "initFlag mFlag is:", String.format("0x%08x", mFlag));
	}
    
	/**
	 * Picks the query path. When IS_EX is set, the system update is always skipped. Otherwise a
	 * system-update query runs first only if its flag is set and an Activity is still held; in
	 * every other case only the app query runs.
	 */
	private void doQuery(String udpateAddr, boolean needDoUpdate, OnUpgradeQueryListener queryListener)
	{	
	    LogPrinter.print(TAG, "doQuery", "urlIp：", udpateAddr,
	    		"needDoUpdate:", needDoUpdate,
	    		"queryListener:", queryListener,
	    		"supportPatch:", hasFlag(FLAG_SUPPORT_PATCH_UPDATE));
	    
		//默认没有设置则根据contex来确定是否判断系统升级
		if(UpgradeModleConfig.IS_EX) {
			LogPrinter.print(TAG, "ex project abort system update");
			doQueryAppUpdate(udpateAddr, needDoUpdate, queryListener);
		} else if (hasFlag(FLAG_SUPPORT_SYSTEM_UPDATE) && null != mActivityContext && null != mActivityContext.get()) {
			doQuerySystemUpdate(udpateAddr, needDoUpdate, queryListener);
		} else {
			doQueryAppUpdate(udpateAddr, needDoUpdate, queryListener);
		}
		
	}
	
	/**
	 * When checkNetwork fails, it has already shown the toast and called the listener, so only the
	 * Activity reference is dropped here. If starting the thread throws
	 * NetworkConnectivityException, the exception is only printed and no result reaches the
	 * listener.
	 */
	private void doQuerySystemUpdate(String udpateAddr, boolean needDoUpdate, OnUpgradeQueryListener queryListener)
	{
		LogPrinter.print(TAG, "doQuerySystemUpdate");
		
		boolean network = checkNetwork(needDoUpdate, queryListener);
		if(!network)
		{
			mActivityContext = null;
		} else {
			try {
				QueryNetThreadFactory
						.getQueryThreadInstance(sContext, UpgradeModleConfig.getInstance().SYSTEM_UPDATE,
								RequestType.QuerySystemUpdateServer, mFlag,
								new QuerySystemUpdateListenerImpl(udpateAddr, needDoUpdate, queryListener));
			} catch (NetworkConnectivityException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Clears the Activity reference first. Because of that, the patch-retry doQuery call that
	 * follows always takes the app-only path and never shows the system-update dialog again.
	 */
	private void doQueryAppUpdate(String udpateAddr, boolean needDoUpdate, OnUpgradeQueryListener queryListener)
	{
		LogPrinter.print(TAG, "doQueryAppUpdate");
		
		mActivityContext = null;
		
		boolean network = checkNetwork(needDoUpdate, queryListener);
		if(network)
		{
			try {
				QueryNetThreadFactory
						.getQueryThreadInstance(sContext, udpateAddr, RequestType.QueryAppUpdateServer, mFlag,
						new QueryListenerImpl(needDoUpdate, queryListener));
			} catch (NetworkConnectivityException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * When the network is down, it creates a stat 302 result, shows a user-mode toast, resets
	 * mFlag, and calls the listener only on the query-only path. It returns false so the caller
	 * does not start a thread.
	 */
	private boolean checkNetwork(boolean needDoUpdate, OnUpgradeQueryListener queryListener)
	{
		boolean status = true;
		if (!NetWorkHelperUtils.isNetworkOK(sContext))
		{
			status = false;
			
			LogPrinter.print(TAG, "checkNetwork", "<<<<<<<<network unconnected>>>>>>>>");
			
    		JsonPraserManager.AppUpdateInfo appinfo 
    				= new JsonPraserManager.AppUpdateInfo(302);

    		//  Toast：网络未连接
    		userModeToast("vivo_upgrade_network_unconnected", appinfo);
    		
    		resetFlag();
    		
    		//结果回调
    		if(!needDoUpdate && null != queryListener) 
    		{
    			queryListener.onUpgradeQueryResult(appinfo);
    		}
    	}
		return status;
	}

	/**
	 * Check flag
	 * @return adjusted flags
	 */
	private int checkFlag(Context context, int flags) {
		if(containsFlag(flags, FLAG_SUPPORT_SYSTEM_UPDATE)) {
			if(context == null || !(context instanceof Activity)) {
				flags = removeFlag(flags, FLAG_SUPPORT_SYSTEM_UPDATE);
			}else {
				mActivityContext = new WeakReference<>((Activity) context);
			}
		}
		return flags;
	}
	
	/**
	 * 取消升级回调，返回是否需要重新进行升级请求
	 */
	private boolean cancelUpgradeWork()
	{
		boolean status = true;
		
		if(null != mUpgradeModeBase
				&& mUpgradeModeBase instanceof UpgradeModeSlientDownloadNotifySetup)
		{
			if(!UpgradeModeSlientDownloadNotifySetup.isFormerProgressOver())
		    {
				mUpgradeModeBase.stopUpgradeProgress(new DownloadCanceledCallbackImpl());
				mUpgradeModeBase = null;
				status = false;
				
				LogPrinter.print(TAG, "cancelUpgradeWork", "SlientDownload is canceled, wait for callback");
		    }
	    }
		else
		{
			LogPrinter.print(TAG, "cancelUpgradeWork", "no work to cancel");
		}
		
		return status;
	}
	
	private boolean isUserMode() 
	{
		return hasFlag(FLAG_CHECK_BY_USER);
	}

	/**
	 * Requires every bit of the argument to be set: with mFlag 0x2000202, hasFlag(0x2) is true and
	 * hasFlag(0x6) is false. hasFlag(0) is always true.
	 */
	private boolean hasFlag(int flag) 
	{
		int res = mFlag & flag;
		
		return res == flag;
	}

    public static boolean containsFlag(int flags, int flag)
    {
        int res = flags & flag;
        return res == flag;
    }
    
    /**
     * Clears the given bits and keeps the rest: removeFlag(0x2000202, 0x2) gives 0x2000200. Bits
     * that were not set stay unchanged.
     */
    public static int removeFlag(int flags, int flag)
    {
    	
    	int res = (~flag) & flags;
    	
        return res;
    }
    
    /**
     * Counts a progress as alive only while the notification is showing in the downloading,
     * checking or install state. The failed states are forced to false, so a failed download never
     * blocks a new request.
     */
    private boolean isFormerNormalProgressAlive()
    {
    	boolean existNormalProgress = false;
    	
    	NOTIFICATION_STATE state = UpgradeWorkingBack.getCurrentNotificationState();
    	
    	if(UpgradeWorkingBack.isNotificationShowing() &&
				(state == NOTIFICATION_STATE.DOWNLOADING ||
						state == NOTIFICATION_STATE.CHECKING ||
						state == NOTIFICATION_STATE.INSTALL))
		{
			existNormalProgress = true;
		}
    	
    	if(UpgradeWorkingBack.isNotificationShowing() &&
				(state == NOTIFICATION_STATE.DOWNLOAD_FAILED ||
						state == NOTIFICATION_STATE.CHECK_FAILED))
		{
			existNormalProgress = false;
		}
    
		LogPrinter.print(TAG,
				"isFormerNormalProgressAlive",
				"state:",state,
				"former normal progress isAlive:",existNormalProgress);
		
		return existNormalProgress;
    }
    
    private boolean isFormerSlientProgressAlive() 
    {
    	LogPrinter.print(TAG, "isFormerSlientProgressAlive", "mUpgradeModeBase:", mUpgradeModeBase);
    	
    	return !UpgradeModeSlientDownloadNotifySetup.isFormerProgressOver();
	}
    
    /**
     * 
     * Description:  <发现正在升级，防止重复下载>  <br>  
     */
    private int currentUpdateProgress()
    {
    	int result = EXISTS_NONE_PROGRESS;
    	
    	LogPrinter.print(TAG, "UpgradeWorkingBack.isNotificationShowing()",
				UpgradeWorkingBack.isNotificationShowing());
    	
    	//1.先查看是否有通知栏界面进度存在（下载或检查）
    	if(isFormerNormalProgressAlive())
		{
    		result = EXISTS_NOTIFICATION_PROGRESS;
    		
    		LogPrinter.print(TAG,
    				"currentUpdateProgress",
    				"notification exists, continue former update progress");
		}
    	else if(isFormerSlientProgressAlive())
    	{
    		result = EXISTS_SLIENT_MODE_PROGRESS;
    		
    		LogPrinter.print(TAG, "currentUpdateProgress", "former silent download still exists");
    	}
    	else
    	{
    		result = EXISTS_NONE_PROGRESS;
    	}
    	
    	return result;
    }
    
	/**
	 * 显示Toast，每个appinfo只显示一次
	 */
	private void toastControl(String msgType, JsonPraserManager.AppUpdateInfo appinfo) 
	{
		if (!TextUtils.isEmpty(msgType) && null != appinfo && !appinfo.haveToasted) 
		{
			
			LogPrinter.print(TAG, "toastControl", "toast show");
			
			VivoUpgradeActivityDialog.showToast(sContext, msgType);
			
			appinfo.haveToasted = true;
		}
	}
	
	/**
	 * 
	 * Description:  <用户模式下的toast显示>  <br>  
	 */
	private void userModeToast(String msgType, JsonPraserManager.AppUpdateInfo appParamsDetailInfo)
	{
    	if(isUserMode())
    	{
    		toastControl(msgType, appParamsDetailInfo);
    	}
	}
	
	/**
	 * set NightMode
	 */
	public static void setNightMode(boolean mode) 
	{
		sNightMode = mode;
	}

	/**
	 * true if night mode
	 */
	public static boolean isNightMode() 
	{
		return sNightMode;
	}

	/**
	 * Hashes the stored MD5 text of the installed package. When the preference is absent, the
	 * empty default is hashed, and the comparison in checkUpdateInfo then fails unless the server
	 * value happens to match.
	 */
	private long getOldApkMd5Hash() 
	{
		return Md5Utils.hashMd5(((ModifySharedPreferencesImpl)ModifySharedPreferencesManager.getInstance()
				 .get("vivo_upgrade_prefs"))
				.getString("vivo_upgrade_pref_app_self_md5", ""));
	}
	
    /**
     * Unlike the query path, this always replaces the exit callback, even with null. An update
     * already running in either form ends the request without a query. The EXISTS_NONE_PROGRESS
     * case falls through into default on purpose.
     */
    private void doUpdateProgress(OnExitApplicationCallback exitCallback)
    {
    	LogPrinter.print(TAG, "doUpdateProgress",
				"requestFlag mFlag is:", String.format("0x%08x",
				mFlag));
    	
    	mExitApplicationCallback = exitCallback;
    	
    	switch(currentUpdateProgress())
    	{
    		case EXISTS_NOTIFICATION_PROGRESS:
    			
    			LogPrinter.print(TAG, "doUpdateProgress", "EXISTS_NOTIFICATION_PROGRESS, return");
    			return;
    			
    		case EXISTS_SLIENT_MODE_PROGRESS:
    			
    			LogPrinter.print(TAG, "doUpdateProgress", "EXISTS_SLIENT_MODE_PROGRESS, return");
    			return;
    			
    		case EXISTS_NONE_PROGRESS:
    			LogPrinter.print(TAG, "doQueryProgress", "EXISTS_NONE_PROGRESS");
    		default:
    			doRealUpdateProgress(true, null);
    			break;
    	}
    }
    
	/**
	 * Resets the patch retry allowance before each new request, so a retry used by an earlier
	 * request does not carry over.
	 */
	private void doRealUpdateProgress(boolean needDoUpdate, OnUpgradeQueryListener queryListener)
	{
		LogPrinter.print(TAG, "doRealdoUpdateProgress");
		
		mHaveRetryPatchError = false;
		
		doQuery(UpgradeModleConfig.getInstance().CHECK_APP_UPDATE_URL, needDoUpdate, queryListener);
	}
	
	public void doDownloadProgress(JsonPraserManager.AppUpdateInfo updateInfo)
	{
		doDownloadProgress(updateInfo, null, null);
	}

	public void doDownloadProgress(JsonPraserManager.AppUpdateInfo updateInfo, OnExitApplicationCallback exitCallback)
	{
		doDownloadProgress(updateInfo, exitCallback, null);
	}

	/**
	 * Posted to the main thread. It does nothing until init has run and a context exists. The exit
	 * callback is replaced only when one is given, but the button listener is always replaced,
	 * even with null.
	 */
	public void doDownloadProgress(final JsonPraserManager.AppUpdateInfo updateInfo,
			final OnExitApplicationCallback exitCallback, final OnUpgradeButtonOnClickListener buttonListener)
	{
		LogPrinter.print(TAG, "doDownloadProgress",
			"requestFlag mFlag is >>", String.format("0x%08x",
            mFlag),
			"mFlag should be reset if doClearWork is called");
		
		mHandler.post(new Runnable() {
			
			@Override
			public void run() 
			{
				LogPrinter.print(TAG, "doDownloadProgress main thread");
				
				if(mInitialized && null != sContext)
				{
					if(null == updateInfo)
					{
						LogPrinter.print(TAG, "params updateInfo is null", "return directly");
					}
					else
					{
						if(null != exitCallback)
						{
							mExitApplicationCallback = exitCallback;
						}
						mUpgradeButtonOnClickListener = buttonListener;
						
						doUpdate(updateInfo);
					}
				}
				else
				{
					LogPrinter.print(TAG, "doDownloadProgress", "can not download before init");
				}
			}
		});
	}
		
	/**
	 * Always returns true. Another upgrade running, a null result, or an unknown stat all end the
	 * method without work. Only stat 210 can lead to doUpdateWork.
	 */
	private boolean doUpdate(JsonPraserManager.AppUpdateInfo appinfo)
	{
		if(null == appinfo)
		{	
			return true;
		}
		
		LogPrinter.print(TAG,
				"doUpdate",
				"current update is",
				(null == appinfo.patchProperties) ? "all mode" : "patch mode");
		
		if(currentUpdateProgress() != EXISTS_NONE_PROGRESS)
		{
			LogPrinter.print(TAG, "doUpdate, background progress is running, return.");
			return true;
		}
		
		if (appinfo.stat == 200)
		{
			doLatestVersion(appinfo);
		} 
		else if(appinfo.stat == 300 ||
				appinfo.stat == 301 ||
				appinfo.stat == 303)
		{
			LogPrinter.print(TAG, "doUpdate server return code failed");
			userModeToast("vivo_upgrade_query_failed", appinfo);
		}
		else if(appinfo.stat == 210)
		{
		    // If the upgrade dialog Activity exists but is in the background, its state is brought
		    // back rather than starting a second mode on top of it.
		    if(VivoUpgradeActivityDialog.isActive() && !VivoUpgradeActivityDialog.isForeground())
			{
				tryToRecoveryUpgrade();
				LogPrinter.print(TAG,
						"doUpdate, upgrade dialog is active, but is not at foreground, recovery.");
			}
		    else
			{
				doUpdateWork(appinfo);
			}
		}
		return true;
	}

	/**
	 * The order matters: the event is logged, the ignore days are saved, the mode is created and
	 * run, and mFlag is reset. The mode object is kept in mUpgradeModeBase so that stop, cancel
	 * and isForceMode can reach it later.
	 */
	private void doUpdateWork(JsonPraserManager.AppUpdateInfo appinfo) 
	{
		if(null == appinfo)
		{
			LogPrinter.print(TAG, "doUpdateWork", "appinfo is null, return");
			return;
		}
		
		LogPrinter.print(TAG, "doUpdateWork", "level:" + appinfo.level);
		
		if(NOT_HANDLE == appinfo.level)
		{
			LogPrinter.print(TAG, "doUpdateWork", "appinfo level is NOT_HANDLE, return");
			return;
		}
		
		int versionCode = appinfo.vercode;
		
		VivoUpgradeBuriedPointHandlerThread.getHandler().obtainMessage(VivoUpgradeBuriedPointHandlerThread.BURIED_POINT,
				new VivoUpgradeBuriedPointHandlerThread.UpgradeBuriedParams(
						10,
						versionCode,
						appinfo.level,
						isUserMode()))
		                   		.sendToTarget();

		ModifySharedPreferencesImpl modifySharedPreferencs
				= (ModifySharedPreferencesImpl)ModifySharedPreferencesManager.getInstance()
				.get("vivo_upgrade_prefs");
		
		modifySharedPreferencs.putInt(
				"vivo_upgrade_pref_normal_mode_ignore_days",
				mIgnoreDays);
		
		mUpgradeModeBase = UpgradeModeInstanceFactory.getModeInstance(appinfo.level, sContext, appinfo, appinfo.modeFlag);

		mUpgradeModeBase.performUpdate(mUpgradeButtonOnClickListener, mExitApplicationCallback);

		resetFlag();
	}

	/**
	 * Merges the caller's configuration into mFlag, or uses defaults when it is null. Example:
	 * flags 0x4000004 from an application context with mUseDefultFlags become 0x4000000 |
	 * 0x2000202 = 0x6000202. A null context leaves mFlag unchanged.
	 */
	private void doBeforeProgress(Context context, UpgradeConfigure base)
	{
		if(null != context)
        {
        	init(context);
        	
        	if(null == base)
        	{
        	    base = UpgradeConfigure.getConfigure(DEFAULT_FLAG);
        	}
        	
        	int flactTemp = base.mFlags;
        	flactTemp = checkFlag(context, flactTemp);
        	// The defaults are OR'd in after checkFlag runs, which is safe because DEFAULT_FLAG
        	// never contains the system-update bit.
        	if(base.mUseDefultFlags)
            {
        		flactTemp |= DEFAULT_FLAG;
            }
        	
        	mFlag = flactTemp;
        }
	}
	
	/**
	 * Releases the shared factories, the config and the event thread, and only then sets the
	 * cleared marker and drops the singleton. The marker is set before the release so that late
	 * system-update callbacks see the helper as cleared.
	 */
	private void doClearWork()
	{
		mActivityContext = null;
		resetFlag();
		QueryNetThreadFactory.releaseInstance();
		UpgradeModleConfig.releaseInstance();
		UpgradeModeInstanceFactory.releaseInsatnce();
		VivoUpgradeBuriedPointHandlerThread.releaseThread();
		setClearedFlag();
		releaseInstance();
		LogPrinter.print(TAG, "doClearWork over");
	}
	
	/**
	 * Shows the latest-version toast, then deletes leftover downloads on a background thread, in
	 * the configured directory and in Download/upgrade on external storage. The same paths are
	 * skipped the second time. The thread then records the installed version.
	 */
	private void doLatestVersion(final JsonPraserManager.AppUpdateInfo appinfo)
	{
		LogPrinter.print(TAG, "LatestVersion over");
		
		userModeToast("vivo_upgrade_msg_latest_version", appinfo);
		
		//删除已下载文件
		new Thread(new Runnable()
		{

			// Builds each path as prefix plus suffix, so "<dir><package>" with ".apk" and ".patch"
			// deletes both kinds of package. An empty prefix deletes nothing.
			void deleteApks(String prefix, String... suffixs)
			{
				if(!TextUtils.isEmpty(prefix) && null != suffixs)
				{
					for (String suffix : suffixs)
					{
						FileHelperUtils.deleteFile(prefix + suffix);
					}
				}
			}

			@Override
			public void run()
			{
				StringBuilder stringBuilder = new StringBuilder(40);
				
				String fileAddress = stringBuilder.append(UpgradeModleConfig.getInstance()
						.DOWNLOAD_FILE_PATH)
	    				.append(mCurrentPackageInfo.packageName).toString();

				deleteApks(fileAddress, ".apk", ".patch");

				String extendPath =
						Environment.getExternalStorageDirectory().getPath() + "/Download/upgrade/" +
						mCurrentPackageInfo.packageName;
				if (!TextUtils.isEmpty(extendPath) && !extendPath.equals(fileAddress)) {
					deleteApks(extendPath, ".apk", ".patch");
				}


				sendBuriedData();
			}

			// Records the installed version and sends event 14 only when it is higher than the
			// stored one. Example: stored -1 (never written) and installed 15 means 15 is saved,
			// the event is sent, and the event thread is told to quit. On the next run with 15
			// stored, nothing is sent.
			void sendBuriedData() {
				int versionCode = mCurrentPackageInfo.versionCode;

				ModifySharedPreferencesImpl modifySharedPreferencs
						= (ModifySharedPreferencesImpl) ModifySharedPreferencesManager.getInstance()
						.get("vivo_upgrade_prefs");

				int oldVersionCode = modifySharedPreferencs.getInt(
						"vivo_upgrade_pref_version_code",
						-1);

				LogPrinter.print(TAG, "old version:", oldVersionCode, "new version:", versionCode);
				//记录成功升级的版本号并上报埋点。
				if (oldVersionCode < versionCode) {
					modifySharedPreferencs.putInt(
							"vivo_upgrade_pref_version_code",
							versionCode);
					VivoUpgradeBuriedPointHandlerThread.getHandler().obtainMessage(VivoUpgradeBuriedPointHandlerThread.BURIED_POINT,
							new VivoUpgradeBuriedPointHandlerThread.UpgradeBuriedParams(
									14,
									versionCode,
									appinfo.level,
									false)).sendToTarget();

					VivoUpgradeBuriedPointHandlerThread.getHandler().obtainMessage
							(VivoUpgradeBuriedPointHandlerThread.THREAD_QUIT).sendToTarget();
					LogPrinter.print(TAG, "old version:", oldVersionCode, "new version:", versionCode,
							"update success");
				}
			}
		}).start();
		
		// Runs at once on the calling thread, without waiting for the cleanup thread started
		// above.
		resetFlag();
	}
	
	/**
	 * Runs the setup only once per instance. It prepares the preferences manager and reads the own
	 * package info, which is copied into the request parameters. mInitialized is set whether or
	 * not the lookup succeeded.
	 */
	private void init(Context context)
	{
		initContext(context);
		
		if (!mInitialized)
		{
			resetFlag();
			ModifySharedPreferencesManager.getInstance().init(sContext);
			
			try
			{
			    mCurrentPackageInfo = sContext.getPackageManager()
					.getPackageInfo(sContext.getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e)
			{
				e.printStackTrace();
			}
			
			mInitialized = true;
			
			if (null != mCurrentPackageInfo)
			{
				CollectNetRequestParamsManager
						.setPackageName(sContext.getPackageName());

				CollectNetRequestParamsManager
						.setVersionCode(mCurrentPackageInfo.versionCode);

				CollectNetRequestParamsManager
						.setVersionName(mCurrentPackageInfo.versionName);

				if(null != mCurrentPackageInfo.applicationInfo)
				{
					CollectNetRequestParamsManager.setPackageSrcDir(mCurrentPackageInfo
					    .applicationInfo.sourceDir);
				}
			}
		}
	}
	
	/**
	 * Recovers only while the current mode object is a forced upgrade. For any other mode, or when
	 * there is no mode, it returns false.
	 */
	public static boolean tryToRecoveryForForceUpgrade()
	{
		boolean status = false;
		
		LogPrinter.print(TAG, "tryToRecoveryForForceUpgrade()");
		
		if(getInstance().isForceMode())
		{
			status = tryToRecoveryUpgrade();
		}
		else
		{
			LogPrinter.print(TAG, "not force upgrade mode, stop.");
		}
		
		return status;
	}
	
	/**
	 * Message 4 is always sent to the dialog handler first. The dialog is then restored with
	 * message 3 only if a context exists, dialog info is saved, no notification is showing, and
	 * installation has not started. Running queries are stopped before the restore. Returns
	 * whether the restore was requested.
	 */
	public static boolean tryToRecoveryUpgrade()
	{
		boolean status = false;
		
		LogPrinter.print(TAG, "tryToRecoveryUpgrade",
				"VivoUpgradeActivityDialog.isActive()>>",
				VivoUpgradeActivityDialog.isActive(),
				"VivoUpgradeActivityDialog.isDialogInfoExists()>>",
				VivoUpgradeActivityDialog.isDialogInfoExists(),
				"UpgradeWorkingBack.isNotificationShowing()>>",
				UpgradeWorkingBack.isNotificationShowing());
		
		VivoUpgradeActivityDialog.getHandler().obtainMessage(4).sendToTarget();
		
		if(null != sContext && VivoUpgradeActivityDialog.isDialogInfoExists())
		{
			if(!UpgradeWorkingBack.isNotificationShowing())
			{
				// Reads the preferences file directly from the context, without going through the
				// preferences manager used elsewhere in this class.
				SharedPreferences sp = 
						sContext.getSharedPreferences(
								"vivo_upgrade_prefs",
								android.content.Context.MODE_PRIVATE);
				
				boolean haveInstalled = sp.getBoolean(
						"vivo_upgrade_install_start_flag", false);
				
				LogPrinter.print(TAG, "tryToRecoveryUpgrade", "haveInstalled>>", haveInstalled);
				
				if(!haveInstalled)
				{
					LogPrinter.print(TAG, "tryToRecoveryUpgrade", "stopAllQueryThread");
					QueryNetThreadFactory.getFactoryInstance().stopAllQueryThread();
					
					LogPrinter.print(TAG, "tryToRecoveryUpgrade", "recovery dialog");
					
					VivoUpgradeActivityDialog.getHandler()
							.obtainMessage(3).sendToTarget();
					
					status =  true;
				}
			}
		}
		return status;
	}
	
	/**
	 * 
	 * Description:  <保存升级界面状态>  <br>  
	 */
	public static boolean tryToSaveUpgradeState()
	{
		LogPrinter.print(TAG,
				"tryToSaveUpgradeState",
				"VivoUpgradeActivityDialog.isActive()>>",
				VivoUpgradeActivityDialog.isActive());
		
		return VivoUpgradeActivityDialog.isActive();
	}
	
	public static boolean isCleared()
	{
		return sHasCleared;
	}
	
	private static void setClearedFlag()
	{
		LogPrinter.print(TAG, "setClearedFlag");
		sHasCleared = true;
	}
	
	private static void resetClearedFlag()
	{
		LogPrinter.print(TAG, "resetClearedFlag");
		sHasCleared = false;
	}
	
	/**
	 * Restores DEFAULT_FLAG as computed in the static block, discarding caller bits such as
	 * FLAG_CHECK_BY_USER and any patch bit removed during a retry.
	 */
	private void resetFlag()
	{
		mFlag = DEFAULT_FLAG;
	}
	
	/**
	 * Adds bits without clearing any, and they stay until the next reset.
	 */
	private void requestFlag(int flag)
	{
		mFlag |= flag;
		
		LogPrinter.print(TAG, "requestFlag", "requestFlag mFlag is:", String.format("0x%08x", mFlag));
	}
	
	/**  
	 * context, 配置信息, 查询回调, 退出回调
	 */
	public void doQueryProgress(final Context context, final UpgradeConfigure base,
			final OnUpgradeQueryListener queryListener, final OnExitApplicationCallback callback)
	{
		LogPrinter.print(TAG, "doQueryProgress");
		
		mHandler.post(new Runnable() {
			
			@Override  
			public void run() 
			{
				LogPrinter.print(TAG, "doQueryProgress main thread");
				
				if(null != callback)
				{
					mExitApplicationCallback = callback;
				}
				
				if(null != context)
				{
					doBeforeProgress(context, base);
					doQueryProgress(queryListener);
				}
			}
		});
	}
	
	/**
	 * A running notification upgrade is reported as stat 400 without a query. With a silent
	 * download running, a background check stops quietly, while a user check cancels it first. If
	 * the cancellation is still pending, the query is restarted by DownloadCanceledCallbackImpl.
	 */
	private void doQueryProgress(final OnUpgradeQueryListener queryListener)
	{
		LogPrinter.print(TAG, "doQueryProgress",
				"requestFlag mFlag is:", String.format("0x%08x", mFlag));
		
		switch(currentUpdateProgress())
    	{ 
    		case EXISTS_NOTIFICATION_PROGRESS:
    			
	    		JsonPraserManager.AppUpdateInfo appinfo
	    				= new JsonPraserManager.AppUpdateInfo(400);
	    
	    		//  Toast：升级包正在下载……
	    		userModeToast("vivo_upgrade_is_updating", appinfo);
	    		
	    		if(null != queryListener) 
	    		{
	    			queryListener.onUpgradeQueryResult(appinfo);
	    		}
	    		
	    		LogPrinter.print(TAG, "doQueryProgress", "EXISTS_NOTIFICATION_PROGRESS");
	    		
	    		return;
	    		
			case EXISTS_SLIENT_MODE_PROGRESS:
				
				// Saved before the early returns, so the cancel callback can later report to this
				// listener.
				mUpgradeQueryListener = queryListener;
				LogPrinter.print(TAG, "doQueryProgress", "EXISTS_SLIENT_MODE_PROGRESS");
				
				if(!isUserMode())
				{
					return;
				}
			
				if(cancelUpgradeWork())
				{
					break;
				}
				else
				{
				    return;
				}
				
			case EXISTS_NONE_PROGRESS:
				
				LogPrinter.print(TAG, "doQueryProgress", "EXISTS_NONE_PROGRESS");
				break;
				
    		default:
    			break;
    	}
		
		mUpgradeQueryListener = queryListener;
		mHaveRetryPatchError = false;
		
		// Always query-only (needDoUpdate false). The result reaches the listener after
		// doBeforeUpdate, and this path never starts a mode.
		doQuery(UpgradeModleConfig.getInstance().CHECK_APP_UPDATE_URL, false, mUpgradeQueryListener);
	}
	
	/**
	 * The null check happens before posting, so a null context schedules nothing at all.
	 */
	public void doUpdateProgress(final Context context, final UpgradeConfigure base, final OnExitApplicationCallback exitCallback)
	{
		if(null != context)
        {
			mHandler.post(new Runnable() {
				
				@Override  
				public void run() 
				{
					LogPrinter.print(TAG, "doUpdateProgress main thread");
					
					doBeforeProgress(context, base);
					doUpdateProgress(exitCallback);
				}
			});
        } 
	}
	
	/**
	 * Passes a null exit callback, which keeps any callback already stored.
	 */
	private void doQueryProgress(final Context context, final UpgradeConfigure config,
			final OnUpgradeQueryListener listener)
	{
		doQueryProgress(context, config, listener, null);
	}
	
	public void setNormalModeIgnoreDays(int days)
	{
		if(days >= 0)
		{	
			mIgnoreDays = days;
		}
	}
	
	/**
	 * Delegates with the third argument set to true.
	 */
	public void setIsVFunCard(boolean isVFunCard, String vfunUrl) {
		setIsVFunCard(isVFunCard, vfunUrl, true);
	}

	/**
	 * Configures the VFun card mode and guide url
	 * @param enable
	 */
	@SuppressWarnings("UnusedDeclaration")
	public void setIsVFunCard(boolean enable, String vfunUrl, boolean isCourierSupplyHelper)
	{
		mVFunConfigure.setIsVFunCard(enable);
		mVFunConfigure.setVFunGuideUrl(vfunUrl, isCourierSupplyHelper);
	}

	/**
	 * Description: support vfun
	 */
	public void setSupportVFunCardFeature(boolean isSupport) {
		mVFunConfigure.setIsSupportVFunCardFeature(isSupport);
	}

	/**
	 * Bound to the main looper, so every posted entry point reads and writes this helper's state
	 * on one thread. It is an instance field, created together with each new singleton instance.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	
	/**
	 * On the main thread it stops all query threads, closes the mode's dialog when a mode exists,
	 * and drops the stored Activity, callbacks and listener. It also drops the listener that a
	 * pending silent-download cancellation would have reported to.
	 */
	public void doStopQuery()
	{
		mHandler.post(new Runnable() {
			
			@Override  
			public void run() 
			{
				LogPrinter.print(TAG, "doStopQuery main thread");
				
				QueryNetThreadFactory.getFactoryInstance().stopAllQueryThread();
				
				if(null != mUpgradeModeBase)
				{
					// Marks the stop on the dialog class before closeDialog is called.
					VivoUpgradeActivityDialog.setStopQuery();
					mUpgradeModeBase.closeDialog();
				}
				
				mActivityContext = null;
				mExitApplicationCallback = null;
				mUpgradeQueryListener = null;
				mOnActivityMultiWindowChangedCallback = null;

				LogPrinter.print(TAG, "doStopQuery", "mActivityContext:", mActivityContext);
			}
		});
	}
	
	public static Context getContext()
	{
		return sContext;
	}

	public void setDialogGravityCenter(boolean isDialogGravityCenter) {
		this.mIsDialogGravityCenter = isDialogGravityCenter;
	}
	
	/**
	 * Has no effect until doUpdateWork has created a mode.
	 */
	public void tryStopDownload() {
		if (null != mUpgradeModeBase) {
			mUpgradeModeBase.cancleDownload();
		}
	}

	/**
	 * 设置强制是否使用文件授权机制
	 * @param isForceUse
	 */
	public void setForceUseFileAuthority(boolean isForceUse){
		sForceUseFileAuthority = isForceUse;
	}

	public boolean getForceUseFileAuthority(){
		return sForceUseFileAuthority;
	}

	/**
	 * Created lazily from sContext on first use unless setNotifyDealer already supplied one, and
	 * reused after that.
	 */
	public NotifyDealer getNotifyDealer() {
		if (null == mDealer) {
			mDealer = ExtendUtils.getNotifyDealer(sContext);
		}
		return mDealer;
	}

	public void setNotifyDealer(NotifyDealer dealer) {
		this.mDealer = dealer;
	}

	public void setOnActivityMultiWindowChangedCallback(final
														OnActivityMultiWindowChangedCallback
														onActivityMultiWindowChangedCallback) {
		this.mOnActivityMultiWindowChangedCallback = onActivityMultiWindowChangedCallback;
	}

	public OnActivityMultiWindowChangedCallback
			getOnActivityMultiWindowChangedCallback() {
		return mOnActivityMultiWindowChangedCallback;
	}

	NotifyDealer mDealer;

	/**
	 * 升级使用调试服务器
	 */
	public static void setUpgradeUseDebugServer(){
		// These setters change static fields of UpgradeModleConfig, so they affect every later
		// request. IS_EX, for example, makes doQuery skip system-update queries.
		UpgradeModleConfig.DEBUG = true;
	}

	public static void setUpgradeUseEx() {
		UpgradeModleConfig.IS_EX = true;
	}

	/**
	 * 是否使用动态忽略天数
	 * */
	public static void setUpgradeUseDynamicDays(boolean isDynamic){
		UpgradeModleConfig.USE_DYNATIC_IGNORE_DAYS = isDynamic;
	}

	/**
	 * 是否正在进行强制升级流程中
	 */
	public boolean isForceMode() {
		return (mUpgradeModeBase instanceof UpgradeModeForce);
	}
}

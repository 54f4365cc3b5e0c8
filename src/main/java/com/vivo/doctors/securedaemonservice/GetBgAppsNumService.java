/*
 * Counts running background apps on a worker thread when it is started with an intent, then
 * broadcasts the count with the requesting package and stops itself. onStartCommand reads a stored
 * "in progress" flag and timestamps from two preference files, which KillAppsService also uses,
 * and decides whether to skip the request, queue a count or stop. Message 1 on the worker handler
 * does the counting through SpeedUpDataUtils and marks the count finished. onCreate must run first
 * because it opens the preferences and builds the handler that onStartCommand uses, and onDestroy
 * quits the worker looper.
 */
package com.vivo.doctors.securedaemonservice;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

public class GetBgAppsNumService extends Service {
	
	/**
	 * Obtained in onCreate; in every path here getRunningAppEntries is called on it before
	 * getRunningAppCount is read.
	 */
	private SpeedUpDataUtils appManager;
    private Handler workHandler;
    private HandlerThread workerThread;
    /**
     * Set from the latest start intent and read later on the worker thread, so a second start
     * before message 1 runs changes the options of the pending count.
     */
    private boolean includeWhite;
    private String pkgName;
    
    /**
     * Result of the last count, sent as the broadcast extra.
     */
    private int bgAppsNum = 0;

    private int prefsMode = 0;
    private SharedPreferences appNumPrefs;
    private SharedPreferences intentPrefs;
   
    /**
     * Static copy of the stored count state: 1 while a count is queued, 2 once it has been
     * broadcast, and 0 when nothing has been stored yet.
     */
    public static int getAppNumFlag = 0;
    public static int killBgAppFlag = 0;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		Log.d("GetBgAppsNumService", "GetBgAppsNumService.onCreate()");
		 appManager = SpeedUpDataUtils.getInstance(getApplicationContext());
		 appNumPrefs = getSharedPreferences("GetAppNumSt", prefsMode);
		 intentPrefs = getSharedPreferences("getIntentInfo", prefsMode);
		 workerThread = new HandlerThread("getBgAppsNum");
		 workerThread.start();
		 workHandler = new Handler(workerThread.getLooper()) {
			 @Override
			 public void handleMessage(Message msg) {
				 switch(msg.what) {
				 // 1: count the background apps and broadcast the result
				 case 1:
					 // handleMessage already runs on the worker thread, so posting only defers the
					 // work to a later turn of the same queue.
					 workHandler.post(new Runnable() {
						 @Override
						 public void run() {
							 try {
								 // If listing the entries throws, the count is still read, so a
								 // broadcast always follows and the stored flag does not stay at
								 // 1.
								 appManager.getRunningAppEntries(includeWhite, pkgName);
								 bgAppsNum = appManager.getRunningAppCount();
							 }
							 catch(Exception e) {
								 e.printStackTrace();
								 bgAppsNum = appManager.getRunningAppCount();
							 }
							  // Storing 2 releases the 4-second guard in onStartCommand, so the
							  // next request is accepted at once.
							  getAppNumFlag = 2;
							  SharedPreferences.Editor editor = appNumPrefs.edit();
							  editor.putInt("GET_BG_APPS_NUM", getAppNumFlag);
							  // commit writes synchronously, so the flag is stored before the
							  // broadcast goes out.
							  editor.commit();
							  Intent intent = new Intent("bbk.intent.action.GET_ALL_APPS_DONE");
							  intent.putExtra("PKGNAME", pkgName);
							  intent.putExtra("bgAppsNum", bgAppsNum);
							  sendBroadcast(intent);
							  Log.d("GetBgAppsNumService", "get bg apps number done sendBroadcastComplete !!!");
							  // The service stops after every count, and onDestroy then quits the
							  // worker looper.
							  stopSelf();
						 }
					 });
					 break;
				 default:
					 break;
				 }
			 }
		 };
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("GetBgAppsNumService", "GetBgAppsNumService.onDestroy ");
		if (workerThread != null) {
			Looper workerLooper = workerThread.getLooper();
			if(workerLooper != null) {
			    workerLooper.quit();
			}
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("GetBgAppsNumService", "GetBgAppsNumService.onStartCommand ");
		// A null intent carries no package or options, so the service stops without counting.
		if (intent == null) {
		      stopSelf();
		} else {
			pkgName = intent.getStringExtra("PKGNAME");
		    includeWhite = intent.getBooleanExtra("INCLUDEWHITE", false); 
		    getAppNumFlag = appNumPrefs.getInt("GET_BG_APPS_NUM", 0);
		    killBgAppFlag = intentPrefs.getInt("ACTION_KILL_ALL_BG_APPS", 0);
		    long nowTime = System.currentTimeMillis();
		    long lastGetAppTime = appNumPrefs.getLong("LAST_GET_NUM_TIME", 0);
		    long lastKillAppTime = intentPrefs.getLong("KILL_TIME", 0);
		    // Ages are in whole seconds: a stored time 3500 ms ago gives 3, which falls inside the
		    // 4-second window below. A missing key reads as 0, which gives a very large age.
		    long lastGetTimeDif = (nowTime - lastGetAppTime)/1000;
		    long lastKillTimeDif = (nowTime - lastKillAppTime)/1000;
		    Log.i("GetBgAppsNumService", "mGetAppNumFlag is : " + getAppNumFlag + " ; mKillBgAppFlag is : " 
		            + killBgAppFlag + "; intent is : " + intent + "; refreshTimeDif is : " + lastGetTimeDif + " ; mResourcePkg is : "
		            + pkgName + " ; mIncludeWhite is : " + includeWhite + ", killTimeDif : " + lastKillTimeDif);
		    // A count is already marked in progress and was queued at most 4 seconds ago, so this
		    // start is ignored and the pending count answers it.
		    if(getAppNumFlag == 1 && lastGetTimeDif <= 4) {
		    	return super.onStartCommand(intent, flags, startId);
		    }
		    // A kill that has been marked in progress for more than 10 seconds is treated as
		    // stale. KillAppsService's static copy of the flag is set to 2, and the count goes
		    // ahead.
		    if(killBgAppFlag == 1 && lastKillTimeDif > 10) {
		        getAppNumFlag = 1;
		        KillAppsService.killBgAppFlag = 2;
		        SharedPreferences.Editor intentEditor = intentPrefs.edit();
		        intentEditor.putInt("ACTION_KILL_ALL_BG_APPS", killBgAppFlag);
		        intentEditor.commit();
		        SharedPreferences.Editor editor = appNumPrefs.edit();
		        editor.putInt("GET_BG_APPS_NUM", getAppNumFlag);
		        editor.putLong("LAST_GET_NUM_TIME", System.currentTimeMillis());
		        editor.commit();
		        // Removing any queued message 1 first keeps at most one count waiting in the
		        // queue.
		        workHandler.removeMessages(1);
			  	Message msg = workHandler.obtainMessage(1);
			    workHandler.sendMessage(msg);
		    } else if(killBgAppFlag != 1){
		        getAppNumFlag = 1;
		        SharedPreferences.Editor editor = appNumPrefs.edit();
		        editor.putInt("GET_BG_APPS_NUM", getAppNumFlag);
		        editor.putLong("LAST_GET_NUM_TIME", System.currentTimeMillis());
		        editor.commit();
		        workHandler.removeMessages(1);
			  	Message msg = workHandler.obtainMessage(1);
			    workHandler.sendMessage(msg);
		    } else {
		        // A kill started within the last 10 seconds is still marked in progress, so the
		        // service stops without counting or broadcasting.
		        stopSelf();
		        return super.onStartCommand(intent, flags, startId);
		    }	
		}
		return super.onStartCommand(intent, flags, startId);
	}

}

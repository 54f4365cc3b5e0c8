/*
 * Kills background apps on a worker thread when it is started with an intent that names a
 * requesting package. It then broadcasts how many apps it counted and how much memory was reported
 * releasable, and stops itself. onStartCommand coordinates with GetBgAppsNumService through the
 * same two preference files: it marks a kill in progress with a timestamp, and starts a new kill
 * only when none is marked or the mark is more than 10 seconds old. Message 0 on the worker runs
 * the kill and queues message 1, which broadcasts once per run under the done guard.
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
import android.os.Process;
import android.os.SystemProperties;
import android.util.Log;

public class KillAppsService extends Service {

    private SpeedUpDataUtils appManager;
    private Handler handler;
    private HandlerThread handlerThread;

    /**
     * killAppsNum and releaseRam are reset on each accepted start and filled by killBgApps before
     * the broadcast reads them.
     */
    private int killAppsNum = 0;
    private long releaseRam = 0;
    private String pkgName;
    private boolean includeWhite = false;
    private static final boolean isEngBuild = SystemProperties.get("ro.build.type").equals("eng");

    /**
     * Set to false when a kill is queued and to true after its broadcast, so only one of the two
     * queued copies of message 1 broadcasts.
     */
    private boolean done = false;
    
    private int prefsMode = 0;
    private SharedPreferences appNumPrefs;
    private SharedPreferences intentPrefs;
    
   
    public static int getAppNumFlag = 0;
    public static int killBgAppFlag = 0;

    /**
     * Lists the running app entries first, then kills, then reads the total and the releasable
     * memory from the utility. The getters run after the kill, so they reflect the utility's state
     * at that point.
     */
    private void killBgApps(boolean includeWhite, String resourcePkg) {
        appManager.getRunningAppEntries(includeWhite, resourcePkg);
        appManager.killBackgroundApps(includeWhite, resourcePkg);
        killAppsNum = appManager.getRunningAppTotal();
        releaseRam = appManager.getReleasableMemMb();
        Log.i("KillBgAppsService", "mKillAppsNum is : " + killAppsNum + " ; mReleaseRam is : " + releaseRam);
        // The immediate message sends the broadcast. The copy delayed by 5 seconds finds done set
        // and does nothing once the first has broadcast.
        handler.sendEmptyMessage(1);
        handler.sendEmptyMessageDelayed(1, 5000);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("KillBgAppsService", "hql_KillBgAppsService.onCreate()");
        appManager = SpeedUpDataUtils.getInstance(getApplicationContext());
        appNumPrefs = getSharedPreferences("GetAppNumSt", prefsMode);
        intentPrefs = getSharedPreferences("getIntentInfo", prefsMode);
        handlerThread = new HandlerThread("killBgApps");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // 0: kill the background apps
                    case 0:
                        Log.i("KillBgAppsService", " handleMessage MSG_KILL_BG_APPS ! ");
                        handler.post(new Runnable(){
                            @Override
                            public void run() {
                                // Raises the worker thread's priority for the kill.
                                Process.setThreadPriority(Process.THREAD_PRIORITY_FOREGROUND);
                                try{
                                    // If killBgApps throws before queuing message 1, no broadcast
                                    // is sent, and the stored flag stays at 1 until a start more
                                    // than 10 seconds later runs the kill again.
                                    killBgApps(includeWhite, pkgName);
                                } catch(Exception e){
                                    e.printStackTrace();
                                }
                            }
                        });
                        break;
                    // 1: broadcast the result once
                    case 1:
                        if (!done) {
                            handler.post(new Runnable(){
                                @Override
                                public void run() {
                                    Process.setThreadPriority(Process.THREAD_PRIORITY_FOREGROUND);
                                    // intentPrefs is opened in onCreate, and this reopens it if it
                                    // is null.
                                    if (intentPrefs == null) {
                                        intentPrefs = getSharedPreferences("getIntentInfo", prefsMode);
                                    }
                                    // Storing 2 marks the kill finished, so the next start takes
                                    // the killBgAppFlag != 1 branch and GetBgAppsNumService is
                                    // free to count again.
                                    killBgAppFlag = 2;
                                    SharedPreferences.Editor editor = intentPrefs.edit();
                                    editor.putInt("ACTION_KILL_ALL_BG_APPS", killBgAppFlag);
                                    editor.commit();
                                    Intent intent = new Intent("bbk.intent.action.KILL_ALL_APPS_DONE");
                                    intent.putExtra("PKGNAME", pkgName);
                                    intent.putExtra("killAppsNum", killAppsNum);
                                    intent.putExtra("releaseRam", releaseRam);
                                    sendBroadcast(intent);
                                    done = true;
                                    Log.i("KillBgAppsService", " send speeding up broadcast complete !!!");
                                    stopSelf();
                                }
                            });
                        }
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
        Log.d("KillBgAppsService", "KillBgAppsService.onDestroy ");
        if (handlerThread != null) {
            Looper workerLooper = handlerThread.getLooper();
            if(workerLooper != null) {
                workerLooper.quit();
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("KillBgAppsService", "KillBgAppsService.onStartCommand ");
        // A null intent carries no package, so the service stops without killing.
        if (intent == null) {
            stopSelf();
        } else {
            // Results of the previous run are cleared before the new request.
            releaseRam = 0;
            killAppsNum = 0;
            pkgName = intent.getStringExtra("PKGNAME");
            includeWhite = intent.getBooleanExtra("INCLUDEWHITE", false);
            getAppNumFlag = appNumPrefs.getInt("GET_BG_APPS_NUM", 0);
            killBgAppFlag = intentPrefs.getInt("ACTION_KILL_ALL_BG_APPS", 0);
            long lastGetAppNumTime = appNumPrefs.getLong("LAST_GET_NUM_TIME", 0);
            long lastKillTime = intentPrefs.getLong("KILL_TIME", 0);
            long current = System.currentTimeMillis();
            // Ages are in whole seconds: a KILL_TIME 12000 ms ago gives 12, which is over the
            // 10-second limit below and counts as stale.
            long refreshTimeDif = (current - lastGetAppNumTime) / 1000;
            long killTimeDif = (current - lastKillTime) / 1000;
            Log.i("KillBgAppsService", "mKillBgAppFlag : " + killBgAppFlag
                            + ", mGetAppNumFlag : " + getAppNumFlag
                            + ", refreshTimeDif : " + refreshTimeDif
                            + ", killTimeDif : " + killTimeDif
                            + ", mIncludeWhite : " + includeWhite
                            + ", intent : " + intent
                            + ", mResourcePkg : " + pkgName);

            // A kill still marked in progress after more than 10 seconds is treated as stale and
            // run again.
            if(killBgAppFlag == 1 && killTimeDif > 10) {
                Log.i("KillBgAppsService",
                        "not done completely last time by some unknown reason , so do speeding up again to avoid can't use this function !");
                // Requests without a package name are ignored in both branches: nothing is stored,
                // queued or stopped, so the service stays running.
                if (pkgName != null) {
                    killBgAppFlag = 1;
                    SharedPreferences.Editor intentEditor = intentPrefs.edit();
                    intentEditor.putInt("ACTION_KILL_ALL_BG_APPS", killBgAppFlag);
                    intentEditor.putString("pkg_name_from_intent", pkgName);
                    // Both services compare against this timestamp for their 10-second limit.
                    intentEditor.putLong("KILL_TIME", System.currentTimeMillis());
                    intentEditor.commit();
                    // Clearing done lets this run's message 1 broadcast.
                    done = false;
                    Message msg = handler.obtainMessage(0);
                    handler.sendMessage(msg);
                }
            } else if (killBgAppFlag != 1) {
                if (pkgName != null) {
                    killBgAppFlag = 1;
                    SharedPreferences.Editor intentEditor = intentPrefs.edit();
                    intentEditor.putInt("ACTION_KILL_ALL_BG_APPS", killBgAppFlag);
                    intentEditor.putString("pkg_name_from_intent", pkgName);
                    intentEditor.putLong("KILL_TIME", System.currentTimeMillis());
                    intentEditor.commit();
                    done = false;
                    Message msg = handler.obtainMessage(0);
                    handler.sendMessage(msg);
                }
            } else {
                // A kill marked in progress within the last 10 seconds is left to finish, and this
                // start is dropped without stopping the service.
                Log.i("KillBgAppsService",
                        "no need to respond to requrement for last speeding up action having not done !");
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}

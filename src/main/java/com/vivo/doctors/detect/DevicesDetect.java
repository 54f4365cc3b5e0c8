/*
 * Runs the devices step of a scan: posts start, progress and finish messages to the Handler, runs
 * a system file integrity check where available, and rates the touchscreen, leaving results in
 * public fields. Each run's time estimate is stored in the "scan" preferences under "devices_time"
 * and feeds the progress message of the next run.
 */
package com.vivo.doctors.detect;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.vivo.doctors.R;
import com.vivo.doctors.crashlog.BadTouchScreenDetector;
import com.vivo.doctors.crashlog.RootIntegrityCheck;

import java.io.File;

public class DevicesDetect implements Detectable {
    private final String logTag = "Devices";
    public String detail;
    final int sdkVersion = android.os.Build.VERSION.SDK_INT;
    private Context context = SystemServices.getInstance().getContext();

    static String platform = android.os.SystemProperties.get("ro.vivo.product.platform");
    public String fileIntegrityResult = "";

    public String extraInfo = "";
    public int extraCount1 = 0;
    public int extraCount2 = 0;
    public String extraText1 = "";
    public String extraText2 = "";
    private Handler handler;
    public String touchscreenResult = "pass";

    public DevicesDetect(Handler mHandler) {
        this.handler = mHandler;
    }
    public DevicesDetect(){}

    @Override
    public void detect() {

        // devices check started
        handler.sendEmptyMessage(27);

        resetState();
        SharedPreferences prefs = SystemServices.getInstance().getContext().getSharedPreferences("scan", Activity.MODE_PRIVATE);
        SharedPreferences.Editor prefsEdit = prefs.edit();
        // 0 means no previous run, which gives a 500 ms estimate; otherwise the value saved by the
        // last run is used.
        long detectTime = prefs.getLong("devices_time",0);
        boolean firstScan = (detectTime > 0) ? false: true;

        ScanProgress progress = new ScanProgress();
        progress.progressStart = 80;
        progress.progressEnd = 60;
        progress.estimatedMillis = (firstScan) ? 500 : detectTime;
        // progress estimate for this check
        Message msg = handler.obtainMessage(37, progress);
        handler.sendMessage(msg);
        long btime = System.currentTimeMillis();

        // The integrity check needs SDK 21 or later and the richk binary. Otherwise
        // fileIntegrityResult keeps its previous value, "" on a new object, since resetState()
        // clears nothing.
        if(android.os.Build.VERSION.SDK_INT >= 21){
            File richk = new File("/system/bin/richk");
            if(richk.exists()){
                RootIntegrityCheck ric = new RootIntegrityCheck();
                fileIntegrityResult = ric.checkFileIntegrity();
                Log.d(logTag, "fileIntegrityCheck over");
            }
        }
        touchscreenResult = checkTouchscreen();
        // check finished
        handler.sendEmptyMessage(38);

        long now= System.currentTimeMillis();
        // One twentieth of the elapsed time is saved, e.g. a 4000 ms run stores 200.
        long t= (now-btime)/20;
        prefsEdit.putLong("devices_time",t);
        prefsEdit.commit();
    }

    /**
     * Maps the detector's result to a localized string. Matching is case-sensitive, so only
     * exactly "NA" and "Pass" avoid the abnormal string; any other value, null included, is
     * reported as abnormal.
     */
    public String checkTouchscreen(){
        BadTouchScreenDetector btsd = new BadTouchScreenDetector();
        String result = btsd.detect();
        if("NA".equals(result)){
            return context.getResources().getString(R.string.cloud_inspcet_touchscreen_nosupport);
        }else if("Pass".equals(result)){
            return context.getResources().getString(R.string.normal);
        }else{
            return context.getResources().getString(R.string.abnormal);
        }
    }

    public void resetState() {
    }
}

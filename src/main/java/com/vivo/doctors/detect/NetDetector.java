/*
 * Runs the network part of a scan. detect() sends what-code 25, then 37 with a progress range from
 * 40 to 5 and an estimate read from "net_time", and runs NetCheckUtil.startChecks(). It then sends
 * 38 and saves the elapsed time divided by 35 as the next estimate.
 */
package com.vivo.doctors.detect;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.vivo.doctors.network.NetCheckUtil;

public class NetDetector implements Detectable {
    private NetCheckUtil netChecker = null;
    private Handler handler;

    public NetDetector() {
    }

    /**
     * detect() uses handler, so only this constructor suits it; the no-arg one leaves handler
     * null.
     */
    public NetDetector(Handler handler) {
        this();
        this.handler = handler;
    }

    @Override
    public void detect() {
        handler.sendEmptyMessage(25);
        SharedPreferences prefs = SystemServices.getInstance().getContext().getSharedPreferences("scan", 0);
        SharedPreferences.Editor editor = prefs.edit();
        long estimatedMillis = prefs.getLong("net_time", 0);
        ScanProgress info = new ScanProgress();
        info.progressStart = 40;
        info.progressEnd = 5;
        if (estimatedMillis <= 0) {
            estimatedMillis = 500;
        }
        info.estimatedMillis = estimatedMillis;
        Message msg = handler.obtainMessage(37, info);
        handler.sendMessage(msg);
        long startTime = System.currentTimeMillis();
        this.netChecker = new NetCheckUtil(SystemServices.getInstance().getContext());
        this.netChecker.startChecks();
        handler.sendEmptyMessage(38);
        // A 7000 ms check stores 200 for the next scan.
        editor.putLong("net_time",
                (System.currentTimeMillis() - startTime) / 35L);
        editor.commit();
    }
}

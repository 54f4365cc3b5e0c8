/*
 * Stand-in for the upgrade statistics ("buried point") client, whose server
 * (UpgradeModleConfig.BURIED_DATA_URL) is outside: each event is only logged, nothing is sent.
 */
package com.vivo.upgradelibrary.network;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

public class VivoUpgradeBuriedPointHandlerThread {
    public static final int BURIED_POINT = 1;
    public static final int THREAD_QUIT = 2;
    private static final String TAG = "UpgradeBuriedPoint";

    private static HandlerThread sThread;
    private static Handler sHandler;

    /** One statistics event: what happened, for which offered version, in which upgrade level. */
    public static class UpgradeBuriedParams {
        final int event;
        final int versionCode;
        final int level;
        final boolean userMode;

        public UpgradeBuriedParams(int event, int versionCode, int level, boolean userMode) {
            this.event = event;
            this.versionCode = versionCode;
            this.level = level;
            this.userMode = userMode;
        }

        @Override
        public String toString() {
            return "event=" + event + " versionCode=" + versionCode + " level=" + level + " userMode=" + userMode;
        }
    }

    public static synchronized Handler getHandler() {
        if (null == sThread || !sThread.isAlive()) {
            sThread = new HandlerThread(TAG);
            sThread.start();
            sHandler = new Handler(sThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == BURIED_POINT) {
                        Log.i(TAG, "buried point " + msg.obj);
                    } else if (msg.what == THREAD_QUIT) {
                        releaseThread();
                    }
                }
            };
        }
        return sHandler;
    }

    public static synchronized void releaseThread() {
        if (null != sThread) {
            sThread.quitSafely();
            sThread = null;
        }
    }
}

/*
 * Keeps the app in the foreground while a client is bound. Binding posts an ongoing notification
 * and takes a timed screen-dim wake lock, and unbinding removes the notification and releases the
 * lock if it is still held. Clients reach the running instance through the binder returned from
 * onBind, whose getService hands back the service itself.
 */
package com.vivo.remoteassistance.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.vivo.remoteassistance.R;
import com.vivo.remoteassistance.util.ResourceHelper;

/**
 * 远程控制时的后台服务
 */
public class ControlKeepAliveService extends Service {

    /**
     * Static, so every instance shares it; showForegroundNotification replaces it on each call,
     * and hideForegroundNotification releases only the current one.
     */
    private static PowerManager.WakeLock wakeLock = null;
    private final IBinder binder = new LocalBinder();
    /**
     * The same id goes to startForeground, so the notification that stopForeground(true) removes
     * is the one posted under it.
     */
    private static int notificationId = 10002;

    public class LocalBinder extends Binder {

        /**
         * Returns the enclosing instance, so a bound client in the same process can call its
         * methods directly.
         */
        public ControlKeepAliveService getService() {
            return ControlKeepAliveService.this;
        }
    }

    private void showForegroundNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        int iconId = R.drawable.logo;
        String tickerText = ResourceHelper.getString2(R.string.ra_remoteassistance_start);
        long when = System.currentTimeMillis();
        Context context = getApplicationContext();
        String contentTitle = getString(R.string.app_name);
        String contentText = getString(R.string.remote_help_going_ellipsis);
        Intent notificationIntent = new Intent("com.vivo.RemoteAssistance.CONTROL");
        // Tapping the notification starts an activity for the control action, with request code 0
        // and no flags.
        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, 0);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
        notificationBuilder.setOngoing(true) 
                .setTicker(tickerText).setContentTitle(contentTitle).setContentText(contentText)
                .setContentIntent(contentIntent).setSmallIcon(iconId).setWhen(when);
        Notification notification;
        notification = notificationBuilder.build();
        startForeground(notificationId, notification);

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "VNC");
        // The lock times out by itself after 5000 ms, so it keeps the screen dimly on only for the
        // first five seconds, even if unbind never comes.
        wakeLock.acquire(5000);
    }

    private void hideForegroundNotification() {
        stopForeground(true);

        // The isHeld check is needed because the 5000 ms timeout may already have released the
        // lock, and releasing a lock that is not held throws.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d("VNC", "ControlKeepAliveService onBind");
        // Each call posts the notification again and replaces the wake lock with a new one.
        showForegroundNotification();
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d("VNC", "ControlKeepAliveService onUnbind");
        hideForegroundNotification();
        return super.onUnbind(intent);
    }

}

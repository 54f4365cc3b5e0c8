/*
 * Builds the Android notifications shown while an upgrade downloads: a failure message, a starting
 * progress bar at 0%, and a progress update at a given percent. The constructor picks the small
 * icon once by platform and reads the application name. Each create method starts from
 * getNotificationBuilder, which sets the shared icon, click intent, auto-cancel and title, plus a
 * channel and extras on Android 8 and later. It then adds its own text or progress and builds with
 * the call the running API level offers. updateAppName can be called again to refresh the title
 * used by later notifications.
 */
package com.vivo.upgradelibrary.upmode;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.vivo.upgradelibrary.log.LogPrinter;
import com.vivo.upgradelibrary.utils.AndroidSdkVersion;
import com.vivo.upgradelibrary.utils.ApkSignatureUtils;
import com.vivo.upgradelibrary.utils.ExtendUtils;
import com.vivo.upgradelibrary.utils.RomVersionUtils;

public class DefaultNotifyDealer implements NotifyDealer {

    private static final String TAG = "DefaultNotifyDealer";
    /**
     * Resolved once in the constructor and final, so every notification from one instance uses the
     * same small icon.
     */
    private final int mSmallIconResId;
    /**
     * Used as the title of each notification; holds whatever the last updateAppName call read.
     */
    private String mApplicationName;
    protected final Context mContext;

    public DefaultNotifyDealer(Context context) {
        LogPrinter.print(TAG, "create DefaultNotifyDealer instance.");
        this.mContext = context;
        // The Android 8 check is tested first and wins even when IS_REAL_ROM_3 is also true; the
        // default icon is used only when neither holds.
        if (AndroidSdkVersion.isUpAndroid8()){
            mSmallIconResId = VivoUpgradeActivityDialog.getIdByName(this.mContext,
                    "drawable", "vivo_upgrade_download_notification_icon_android8");
        }else if (RomVersionUtils.IS_REAL_ROM_3) {
            mSmallIconResId = VivoUpgradeActivityDialog.getIdByName(this.mContext,
                    "drawable", "vivo_upgrade_download_notification_icon_rom3");
        } else {
            mSmallIconResId = VivoUpgradeActivityDialog.getIdByName(this.mContext,
                    "drawable", "vivo_upgrade_download_notification_icon");
        }
        // Runs after mContext is assigned, because the name is read from that context.
        updateAppName();
    }
    /**
     * A new builder is made on each call, so settings made for one notification never carry into
     * the next; callers add their content and then build.
     */
    private Notification.Builder getNotificationBuilder(){
        Notification.Builder notification = new Notification.Builder(mContext);
        notification.setSmallIcon(mSmallIconResId)
                .setContentIntent(getClickIntent())
                .setAutoCancel(true)
                .setContentTitle(mApplicationName);
        if (AndroidSdkVersion.isUpAndroid7()) {
            notification.setShowWhen(true);
        }
        // On Android 8 and later a notification needs a channel id, and the system does not show
        // it if no channel with this id has been registered.
        if (AndroidSdkVersion.isUpAndroid8()){
            notification.setChannelId("vivo_upgrade_channel_id");
            Bundle extras = new Bundle();
            // setExtras replaces the builder's extras with this bundle, which holds only the
            // summary icon resource id.
            extras.putInt("vivo.summaryIconRes", VivoUpgradeActivityDialog.getIdByName(mContext, "drawable", "vivo_upgrade_stat_sys_download_android8"));
            notification.setExtras(extras);
        }
        return notification;
    }

    @Override
    public Notification createFailedNotification(String tip) {
         String failTipStr = ExtendUtils.getTipString(mContext, tip, "error");
		Notification.Builder notification = getNotificationBuilder();
        notification.setContentText(failTipStr);
        // Notification.Builder.build() exists from API 16; earlier releases offer only
        // getNotification().
        if (Build.VERSION.SDK_INT >= 16) {
            return notification.build();
        } else {
            return notification.getNotification();
        }
    }
    @Override
    public Notification createNotification(int precent){
        Notification.Builder notification = getNotificationBuilder();
        // Starts a determinate bar at 0 of a maximum of 100, with "0%" as the content info.
        notification.setProgress(100, 0, false)
                .setContentInfo("0%");
        if (AndroidSdkVersion.isUpAndroid7()) {
            notification.setSubText("0%");
        }
        if (Build.VERSION.SDK_INT >= 16) {
            return notification.build();
        } else {
            return notification.getNotification();
        }
    }
    @Override
    public Notification createUpdateNotification(int precent) {
        Notification.Builder notification = getNotificationBuilder();
        // The percent is used as given against a maximum of 100: for example, 42 draws the bar at
        // 42/100 and shows "42%" as content info, and also as sub text when isUpAndroid7 holds.
        notification.setProgress(100, precent, false)
                .setContentInfo(precent + "%")
                .setContentText("");
        if (AndroidSdkVersion.isUpAndroid7()) {
            notification.setSubText(precent + "%");
        }
        if (Build.VERSION.SDK_INT >= 16) {
            return notification.build();
        } else {
            return notification.getNotification();
        }
    }

    /**
     * Called by getNotificationBuilder for every notification, so each one asks ExtendUtils for
     * its own click PendingIntent; public and overridable by subclasses.
     */
    public PendingIntent getClickIntent(){
        return ExtendUtils.getClickIntent(mContext);
    }

    /**
     * Only notifications built after this call get the new title; ones already built keep the old
     * one.
     */
    public void updateAppName(){
        mApplicationName = ApkSignatureUtils.getApplicationName(mContext);
        LogPrinter.print(TAG, "createNotification application name :", mApplicationName);
    }
}

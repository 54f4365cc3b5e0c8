/*
 * Helpers for download notifications, each independent and keeping no state. The first turns a tip
 * into display text by looking up a string resource of that name. The second builds the tap
 * PendingIntent that relaunches the app. The third hands out a new DefaultNotifyDealer on every
 * call.
 */
package com.vivo.upgradelibrary.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.vivo.upgradelibrary.upmode.DefaultNotifyDealer;
import com.vivo.upgradelibrary.upmode.NotifyDealer;
import com.vivo.upgradelibrary.upmode.VivoUpgradeActivityDialog;

public class ExtendUtils {
    /**
     * The text of the string resource named tip, or tip itself when no such resource exists. An empty
     * tip of type "error" gives the download-failed text.
     */
    public static String getTipString(Context context, String tip, String type) {
        if (TextUtils.isEmpty(tip) && "error".equals(type)) {
            tip = "vivo_upgrade_download_notification_download_failed_text";
        }
        // An empty tip skips the lookup. A name with no matching resource gives id 0, so the tip
        // comes back as literal text: "Retry" with no such string returns "Retry".
        int id = TextUtils.isEmpty(tip) ? 0 : VivoUpgradeActivityDialog.getIdByName(context, "string", tip);
        return 0 == id ? tip : context.getString(id);
    }

    /**
     * Tapping a download notification brings the app back to the front.
     */
    public static PendingIntent getClickIntent(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // With no launcher activity, the fallback intent is addressed only to the package, so a
        // PendingIntent can still be made.
        if (null == intent) {
            intent = new Intent().setPackage(context.getPackageName());
        }
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
        // intent. FLAG_IMMUTABLE keeps senders from filling in or changing it.
        return PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public static NotifyDealer getNotifyDealer(Context context) {
        return new DefaultNotifyDealer(context);
    }
}

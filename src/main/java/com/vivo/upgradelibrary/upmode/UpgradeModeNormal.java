/*
 * Normal mode checks whether the user has put off the update, then either returns without showing
 * anything or hands over to the base class's dialog flow. The put-off start time and its length in
 * days come from the library's preferences.
 */
package com.vivo.upgradelibrary.upmode;

import android.content.Context;

import com.vivo.upgradelibrary.UpgradeModleConfig;
import com.vivo.upgradelibrary.UpgrageModleHelper;
import com.vivo.upgradelibrary.log.LogPrinter;
import com.vivo.upgradelibrary.network.JsonPraserManager;

/**
 * Normal upgrade mode (level 1): a dialog offers the update; the download runs in the notification
 * bar. "Next time" puts off the automatic checks' dialog for the ignore days.
 */
public class UpgradeModeNormal extends UpgradeModeBase {
    private static final String TAG = "UpgradeModeNormal";
    /**
     * DAY_MS is a long, so ignoreDays * DAY_MS is worked out in long arithmetic and does not
     * overflow int for large day counts.
     */
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    public UpgradeModeNormal(Context context, JsonPraserManager.AppUpdateInfo appUpdateInfo, int modeFlag) {
        super(context, appUpdateInfo, modeFlag);
    }

    @Override
    protected int getUpgradeModeCode() {
        return 1;
    }

    @Override
    public void performUpdate(UpgrageModleHelper.OnUpgradeButtonOnClickListener buttonListener,
            UpgrageModleHelper.OnExitApplicationCallback exitCallback) {
        UpgradeModleConfig.PreferencesProperity keys = UpgradeModleConfig.getInstance().PREFERENCES_PROPERITIES;
        // The default of 0 means the update was never put off, so the elapsed time is very large
        // and the dialog shows.
        long ignoredSince = getPreferences().getLong(keys.NORMAL_MODE_IGNORE_START_TIME, 0);
        int ignoreDays = getPreferences().getInt(keys.NORMAL_MODE_IGNORE_DAYS, UpgradeModleConfig.getInstance().IGNORE_DAYS);
        // A check with userMode set always shows the dialog. For any other check, if the user
        // ignored it 2 days ago and the ignore days are 7, then 2 days is less than 7 days, so the
        // method returns without a dialog.
        if (!mAppUpdateInfo.userMode && System.currentTimeMillis() - ignoredSince < ignoreDays * DAY_MS) {
            LogPrinter.print(TAG, "put off by the user, no dialog");
            return;
        }
        super.performUpdate(buttonListener, exitCallback);
    }
}

/*
 * Builds the mode object for an upgrade level and keeps only the latest one in a static field.
 * releaseInsatnce closes that mode's dialog and clears the field, and does nothing when no mode is
 * kept.
 */
package com.vivo.upgradelibrary.upmode;

import android.content.Context;

import com.vivo.upgradelibrary.network.JsonPraserManager;

/**
 * Makes the mode of an upgrade level: 2 silent download, 3 forced, any other normal.
 */
public class UpgradeModeInstanceFactory {
    private static UpgradeModeBase sModeInstance;

    /**
     * Any level other than 2 or 3, including 0 and negative values, gives normal mode.
     */
    public static UpgradeModeBase getModeInstance(int level, Context context, JsonPraserManager.AppUpdateInfo appUpdateInfo,
            int modeFlag) {
        if (2 == level) {
            sModeInstance = new UpgradeModeSlientDownloadNotifySetup(context, appUpdateInfo, modeFlag);
        } else if (3 == level) {
            sModeInstance = new UpgradeModeForce(context, appUpdateInfo, modeFlag);
        } else {
            sModeInstance = new UpgradeModeNormal(context, appUpdateInfo, modeFlag);
        }
        return sModeInstance;
    }

    public static void releaseInsatnce() {
        if (null != sModeInstance) {
            sModeInstance.closeDialog();
            sModeInstance = null;
        }
    }
}

/*
 * Silent mode sends an already verified package straight to the base class's three-argument
 * performUpdate, and otherwise starts a background download with no notification. A static field
 * holds the download thread, so a later check does not start a second download while one is alive.
 * The download outcome callbacks only log, so the user sees nothing until a later check finds the
 * file.
 */
package com.vivo.upgradelibrary.upmode;

import android.content.Context;

import com.vivo.upgradelibrary.UpgrageModleHelper;
import com.vivo.upgradelibrary.log.LogPrinter;
import com.vivo.upgradelibrary.network.JsonPraserManager;

/**
 * Silent mode (level 2, on Wi-Fi): the package is downloaded with no dialog and no notification; the
 * next check finds it and offers its install.
 */
public class UpgradeModeSlientDownloadNotifySetup extends UpgradeModeBase {
    private static final String TAG = "UpgradeModeSlient";
    /**
     * This field is static because every check builds a new mode object. The shown code only ever
     * replaces it and never clears it.
     */
    private static UpgradeWorkingBack sDownload;

    public UpgradeModeSlientDownloadNotifySetup(Context context, JsonPraserManager.AppUpdateInfo appUpdateInfo, int modeFlag) {
        super(context, appUpdateInfo, modeFlag);
    }

    /**
     * True unless a silent download is still running.
     */
    public static boolean isFormerProgressOver() {
        return null == sDownload || !sDownload.isAlive();
    }

    @Override
    protected int getUpgradeModeCode() {
        return 2;
    }

    @Override
    public void performUpdate(UpgrageModleHelper.OnUpgradeButtonOnClickListener buttonListener,
            UpgrageModleHelper.OnExitApplicationCallback exitCallback) {
        // A file that passes isDownloadedFileRight goes to install. Otherwise a download starts
        // only when no earlier one is still running, and if one is, the call does nothing.
        if (isDownloadedFileRight()) {
            performUpdate(buttonListener, exitCallback, true);
        } else if (isFormerProgressOver()) {
            startDownload(false);
            // The mode's download thread is stored here so that isFormerProgressOver can see it on
            // later checks.
            sDownload = mWorkingBack;
        }
    }

    @Override
    public void onDownloadTaskSucceed(String filepath) {
        LogPrinter.print(TAG, "downloaded, offered at the next check", filepath);
    }

    @Override
    public void onDownloadTaskNetWorkFailed() {
        LogPrinter.print(TAG, "download failed");
    }

    @Override
    public void onDownloadTaskLowDisk(long minDownloadIndex) {
        LogPrinter.print(TAG, "low disk", minDownloadIndex);
    }

    @Override
    public void onDownloadTaskCheckFailed() {
        LogPrinter.print(TAG, "check failed");
    }
}

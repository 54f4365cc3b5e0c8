/*
 * Routes integer action codes to the upgrade library's singleton helper: saving and restoring
 * upgrade state, starting a query, starting an update and stopping a query. Save and restore share
 * the stateSaved flag, so a restore triggers recovery only after a save that succeeded. A query
 * leads straight into a download, because its listener hands each query result to the download
 * step.
 */
package com.vivo.upgrade.control;

import android.content.Context;

import com.vivo.upgradelibrary.UpgradeConfigure;
import com.vivo.upgradelibrary.UpgrageModleHelper;
import com.vivo.upgradelibrary.network.JsonPraserManager;

public class UpgradeManager {
    private static final UpgrageModleHelper.OnExitApplicationCallback exitCallback = new UpgrageModleHelper.OnExitApplicationCallback() {
        @Override
        public void OnExitApplication() {
            try {
                System.exit(0);
            } catch (Exception e) {
            }

        }
    };
    /**
     * True only between a successful save and the next restore.
     */
    private static boolean stateSaved = false;

    public static void saveUpgradeState() {
        stateSaved = UpgrageModleHelper.getInstance().tryToSaveUpgradeState();
    }

    /**
     * Synchronized on the class, so actions from different threads run one at a time. A null
     * context returns before any code is dispatched, even for codes that don't use it, and unknown
     * codes do nothing. For example, code 0 whose save returns true, followed by code 1, calls
     * recovery once.
     */
    public static synchronized void dispatchAction(Context paramContext, int actionCode, UpgrageModleHelper.OnExitApplicationCallback exitCallback) {
        if (paramContext == null) {
            return;
        }
        switch (actionCode) {
            case 0:
                saveUpgradeState();
                break;
            case 1:
                restoreUpgradeState();
                break;
            case 2:
                queryUpgrade(paramContext, 0x4000000, exitCallback);
                break;
            case 3:
                startUpdate(paramContext, 4, exitCallback);
                break;
            case 4:
                stopQuery();
                break;
            default:
                break;
        }

    }

    public static void restoreUpgradeState() {
        if (stateSaved) {
            UpgrageModleHelper.getInstance().tryToRecoveryUpgrade();
            // Cleared so that a second restore without a new save does nothing.
            stateSaved = false;
        }
    }

    private static void queryUpgrade(Context paramContext, int paramInt, UpgrageModleHelper.OnExitApplicationCallback onExitApplicationCallback) {
        UpgrageModleHelper.getInstance().doQueryProgress(paramContext, UpgradeConfigure.getConfigure(paramInt), new UpgrageModleHelper.OnUpgradeQueryListener() {
            @Override
            public void onUpgradeQueryResult(JsonPraserManager.AppUpdateInfo appInfo) {
                UpgrageModleHelper.getInstance().doDownloadProgress(appInfo);
            }
        }, onExitApplicationCallback);

    }

    private static void stopQuery() {
        UpgrageModleHelper.getInstance().doStopQuery();
    }

    private static void startUpdate(Context context, int paramInt, UpgrageModleHelper.OnExitApplicationCallback onExitApplicationCallback) {
        UpgrageModleHelper.getInstance().doUpdateProgress(context, UpgradeConfigure.getConfigure(paramInt), onExitApplicationCallback);
    }
}

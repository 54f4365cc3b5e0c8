/*
 * Routes upgrade requests, chosen by an integer check type, to the upgrade library: saving or
 * restoring upgrade state, querying for an update behind a progress dialog, running an update, or
 * stopping a query. The entry method is synchronized on the class, so concurrent calls run one at
 * a time. A saved-state flag shared by save and recover lets recovery run only after a successful
 * save, and only once per save. A query shows a waiting dialog, which is dismissed when the result
 * arrives, if its activity is still alive, before the download starts.
 */
package com.vivo.remoteassistance;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;

import com.vivo.remoteassistance.util.ResourceHelper;
import com.vivo.remoteassistance.widget.ConnectionWaitDialog;
import com.vivo.upgradelibrary.UpgradeConfigure;
import com.vivo.upgradelibrary.UpgrageModleHelper;
import com.vivo.upgradelibrary.network.JsonPraserManager;

public class UpgradeController {
    
    /**
     * Holds whether the last save reported success; recoverUpgrade reads it and then clears it.
     */
    private static boolean  upgradeStateSaved = false;
    /**
     * When this is true as a query result arrives, the query is stopped instead of moving on to
     * download.
     */
    private static boolean queryCancelled = false;

    private static final UpgrageModleHelper.OnExitApplicationCallback noOpExitCallback = new UpgrageModleHelper.OnExitApplicationCallback() {
        @Override
        public void OnExitApplication() {
        }
    };

    /**
     * A null context ends the call before anything is logged, and unknown check types do nothing.
     * Types 2 and 3 pass different fixed values on to UpgradeConfigure.getConfigure.
     */
    public static synchronized void startUpgradeCheck(Context context,int checkType,UpgrageModleHelper.OnExitApplicationCallback exitCallback) {
        if (context == null) {
            return;
        }
        Log.d("Upgrade", "checkType = " + String.valueOf(checkType));
        switch (checkType) {
            case 0:
                saveUpgradeState();
                break;
            case 1:
                recoverUpgrade();
                break;
            case 2:
                queryUpgrade(context, 67108864, exitCallback);
                break;
            case 3:
                updateUpgrade(context, 4, exitCallback);
                break;
            case 4:
                stopQuery();
                break;
            default:
                break;
        }
    }

    private static void saveUpgradeState() {
        UpgrageModleHelper.getInstance();
        upgradeStateSaved = UpgrageModleHelper.tryToSaveUpgradeState();
    }

    /**
     * Dismissing is skipped when no hosting activity is found or that activity is finishing, so a
     * dialog whose window is going away is not touched.
     */
    private static void dismissDialog(Dialog dlg) {
        if (dlg == null) {
            Log.e("Upgrade", "dismissDialog dlg fail");
            return;
        }
        Activity activity = findActivity(dlg);
        if ((activity == null) || ((activity != null) && (activity.isFinishing()))) {
            Log.e("Upgrade", "dismissDialog activity fail");
            return;
        }
        dlg.dismiss();
    }

    private static void queryUpgrade(Context context, int checkType, UpgrageModleHelper.OnExitApplicationCallback callback) {

        // The dialog has an empty title and stays up while the query runs; the listener captures
        // it so it can be dismissed later.
        final ConnectionWaitDialog dialog = ConnectionWaitDialog.showProcessing(context, "",
                ResourceHelper.getString2(R.string.upgrade_checking));

        UpgrageModleHelper.setNightMode(false);
        UpgrageModleHelper.getInstance().doQueryProgress(context, UpgradeConfigure.getConfigure(checkType), new UpgrageModleHelper.OnUpgradeQueryListener() {
            @Override
            public void onUpgradeQueryResult(JsonPraserManager.AppUpdateInfo result) {
                // On this branch the dialog is not dismissed.
                if (queryCancelled) {
                    UpgrageModleHelper.getInstance().doStopQuery();
                } else {
                    dismissDialog(dialog);
                    // The query result goes straight to the download step once the dialog is
                    // closed.
                    UpgrageModleHelper.getInstance().doDownloadProgress(result);
                }
            }
        }, callback);
    }

    // Walks the context wrapper chain to find the activity hosting the dialog.
    private static Activity findActivity(Dialog dlg) {
        Context context = dlg.getContext();
        Activity result = null;
        // The loop stops at the first Activity found. It also stops when the chain reaches a
        // context that is not a wrapper, and the method then returns null.
        while ((result == null) && (context != null)) {
            if ((context instanceof Activity)) {
                result = (Activity) context;
            } else if ((context instanceof ContextWrapper)) {
                context = ((ContextWrapper) context).getBaseContext();
            } else {
                context = null;
            }
        }
        return result;
    }

    private static void stopQuery() {
        UpgrageModleHelper.getInstance().doStopQuery();
    }

    private static void updateUpgrade(Context context, int checkType, UpgrageModleHelper.OnExitApplicationCallback callback) {
        // Night mode is switched off before the library call, as in the query path.
        UpgrageModleHelper.setNightMode(false);
        UpgrageModleHelper.getInstance().doUpdateProgress(context, UpgradeConfigure.getConfigure(checkType), callback);
    }

    private static void recoverUpgrade() {
        // Recovery runs only after a successful save. Clearing the flag makes another recover call
        // do nothing until the next successful save.
        if (upgradeStateSaved) {
            UpgrageModleHelper.getInstance();
            UpgrageModleHelper.tryToRecoveryUpgrade();
            upgradeStateSaved = false;
        }
    }

}

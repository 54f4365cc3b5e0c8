/*
 * Routes numbered upgrade actions to the upgrade library's singleton: saving and restoring upgrade
 * state, querying for an update behind a progress dialog, running an update and stopping a query.
 * Two static flags carry state between calls. needRecovery lets recoverUpgrade act only after a
 * save that reported success. isCanceled records whether the user cancelled the current progress
 * dialog, so a query result arriving afterwards stops the query instead of starting a download.
 */
package com.vivo.doctors.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;

import com.vivo.doctors.R;
import com.vivo.upgradelibrary.UpgradeConfigure;
import com.vivo.upgradelibrary.UpgrageModleHelper;
import com.vivo.upgradelibrary.network.JsonPraserManager;

public class UpgradeDialogHelper {
    /**
     * Each new progress dialog resets this to false, its cancel listener sets it, and the query
     * result reads it.
     */
    private static boolean isCanceled = false;
    /**
     * True only after tryToSaveUpgradeState reports a saved state, and cleared once recovery runs.
     */
    private static boolean needRecovery = false;
    /**
     * An exit callback whose hook does nothing.
     */
    private static final UpgrageModleHelper.OnExitApplicationCallback emptyExitCallback = new UpgrageModleHelper.OnExitApplicationCallback() {
        @Override
        public void OnExitApplication() {
        }
    };

    public static void saveUpgradeState() {
        needRecovery = UpgrageModleHelper.getInstance().tryToSaveUpgradeState();
    }

    /**
     * Action codes: 0 saves, 1 recovers, 2 queries with a progress dialog, 3 runs an update, 4
     * stops the query; other codes, and any call with a null context, do nothing. The method is
     * synchronized on the class, so dispatches don't overlap.
     */
    public static synchronized void onUpgradeAction(Context context, int action, UpgrageModleHelper.OnExitApplicationCallback callback) {
        if (context != null) {
            switch (action) {
                case 0:
                    saveUpgradeState();
                    return;
                case 1:
                    recoverUpgrade();
                    return;
                case 2:
                    queryUpgrade(context, 67108864, callback);
                    return;
                case 3:
                    updateUpgrade(context, 4, callback);
                    return;
                case 4:
                    stopUpgradeQuery();
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Acts at most once for each successful save.
     */
    public static void recoverUpgrade() {
        if (needRecovery) {
            UpgrageModleHelper.getInstance().tryToRecoveryUpgrade();
            needRecovery = false;
        }
    }

    private static void queryUpgrade(Context context, int pid, UpgrageModleHelper.OnExitApplicationCallback callback) {
        final Dialog dialog = createProgressDialog(context);
        // The query starts only if the dialog was actually shown, so a null context or a finishing
        // Activity skips it.
        if (showDialogSafely(dialog)) {
            UpgrageModleHelper.getInstance().doQueryProgress(context, UpgradeConfigure.getConfigure(pid), new UpgrageModleHelper.OnUpgradeQueryListener() {
                @Override
                public void onUpgradeQueryResult(JsonPraserManager.AppUpdateInfo info) {
                    // After the user cancels, a late result stops the query instead of starting a
                    // download.
                    if (UpgradeDialogHelper.isCanceled) {
                        UpgrageModleHelper.getInstance().doStopQuery();
                        return;
                    }
                    UpgradeDialogHelper.dismissDialogSafely(dialog);
                    UpgrageModleHelper.getInstance().doDownloadProgress(info);
                }
            }, callback);
        }
    }

    /**
     * Shows the dialog only when its Activity is found and not finishing, and returns whether it
     * was shown.
     */
    private static boolean showDialogSafely(Dialog dialog) {
        if (dialog != null) {
            Activity activity = findActivity(dialog);
            if (!(activity == null || activity.isFinishing())) {
                dialog.show();
                return true;
            }
        }
        return false;
    }

    private static void dismissDialogSafely(Dialog dialog) {
        if (dialog != null) {
            Activity activity = findActivity(dialog);
            if (activity != null && !activity.isFinishing()) {
                dialog.dismiss();
            }
        }
    }

    private static void updateUpgrade(Context context, int pid, UpgrageModleHelper.OnExitApplicationCallback callback) {
        UpgrageModleHelper.getInstance().doUpdateProgress(context, UpgradeConfigure.getConfigure(pid), callback);
    }

    // Unwraps ContextWrappers until the hosting Activity is found.
    private static Activity findActivity(Dialog dialog) {
        Context context = dialog.getContext();
        Activity activity = null;
        while (activity == null && context != null) {
            if (context instanceof Activity) {
                activity = (Activity) context;
            } else {
                // A context that is neither an Activity nor a wrapper sets context to null, which
                // ends the loop with no Activity.
                context = context instanceof ContextWrapper ? ((ContextWrapper) context).getBaseContext() : null;
            }
        }
        return activity;
    }

    private static void stopUpgradeQuery() {
        UpgrageModleHelper.getInstance().doStopQuery();
    }

    private static Dialog createProgressDialog(Context context) {
        if (context == null) {
            return null;
        }
        // Each new dialog clears any cancel flag left by an earlier one.
        isCanceled = false;
        final ProgressDialog dialogRef = new ProgressDialog(context);
        dialogRef.setMessage(context.getString(R.string.check_version_busy));
        // Being cancelable lets the user back out, which fires the onCancel listener below.
        dialogRef.setCancelable(true);
        dialogRef.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (dialogRef != null && dialogRef.isShowing()) {
                    dialogRef.dismiss();
                }
            }
        });
        dialogRef.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                UpgradeDialogHelper.isCanceled = true;
            }
        });
        return dialogRef;
    }
}

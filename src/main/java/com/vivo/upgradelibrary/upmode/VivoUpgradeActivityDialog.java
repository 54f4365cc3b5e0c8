/*
 * Shows the upgrade dialogs through a single activity whose views are filled from a static
 * VivoUpgradeDialogInfo. showDialog stores the info, then rebinds the live activity or starts a
 * new one that binds in onCreate. closeDialog clears both the info and the activity. Through the
 * handler, other code can close the activity but keep its info (message 4), and reopen a dialog
 * later from that info (message 3).
 */
package com.vivo.upgradelibrary.upmode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.vivo.download.utils.ReflactionUtil;
import com.vivo.upgradelibrary.UpgrageModleHelper;
import com.vivo.upgradelibrary.log.LogPrinter;
import com.vivo.upgradelibrary.utils.ExtendUtils;

/**
 * The upgrade dialog, an Activity with a dialog theme, so that it can show from any context. What it
 * shows is kept here until the dialog is closed, so that a dialog the user left can be brought back.
 */
public class VivoUpgradeActivityDialog extends Activity {
    private static final String TAG = "VivoUpgradeActivityDialog";

    /** View id names by dialog key (see VivoUpgradeDialogInfo). */
    private static final String[] VIEW_NAMES = {null, "vivo_upgrade_ok", "vivo_upgrade_singlebtn", "vivo_upgrade_cancel",
            "vivo_upgrade_update_dialog_download_tip_text", "vivo_upgrade_message", "vivo_upgrade_title",
            "vivo_upgrade_v_fun_guide", "vivo_upgrade_install_message", "vivo_upgrade_version",
            "vivo_upgrade_update_dialog_download_progress", "vivo_upgrade_version_size"};

    /**
     * Non-null means an activity is live. It is set in onCreate, and cleared by closeDialog, by
     * message 4 and by that same activity's onDestroy.
     */
    private static VivoUpgradeActivityDialog sInstance;
    private static VivoUpgradeDialogInfo sDialogInfo;
    /**
     * Set to true in onResume and to false in onPause.
     */
    private static boolean sForeground = false;

    /** Message 3 brings the saved dialog back; message 4 closes the one that shows, keeping what it showed. */
    private static final Handler sHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The activity finishes but sDialogInfo is kept, so a later message 3 can show the
            // same dialog again.
            if (msg.what == 4 && null != sInstance) {
                sInstance.finish();
                sInstance = null;
            } else if (msg.what == 3 && null != sDialogInfo) {
                // Message 3 uses the helper's context. This works for a context that is not an
                // activity because the activity is started with FLAG_ACTIVITY_NEW_TASK.
                showDialog(UpgrageModleHelper.getContext(), sDialogInfo);
            }
        }
    };

    public static int getIdByName(Context context, String type, String name) {
        return ReflactionUtil.getIdByName(context, type, name);
    }

    public static void showToast(Context context, String stringResName) {
        Toast.makeText(context, ExtendUtils.getTipString(context, stringResName, null), Toast.LENGTH_SHORT).show();
    }

    public static boolean isActive() {
        return null != sInstance;
    }

    public static boolean isForeground() {
        return sForeground;
    }

    public static boolean isDialogInfoExists() {
        return null != sDialogInfo;
    }

    public static Handler getHandler() {
        return sHandler;
    }

    /**
     * A stopped query leaves no dialog to bring back.
     */
    public static void setStopQuery() {
        sDialogInfo = null;
    }

    static void showDialog(Context context, VivoUpgradeDialogInfo dialogInfo) {
        // The info is stored first because a newly started activity reads it in onCreate.
        sDialogInfo = dialogInfo;
        if (null != sInstance) {
            sInstance.bind();
        } else {
            // Starting an activity from a context that is not an activity requires
            // FLAG_ACTIVITY_NEW_TASK.
            context.startActivity(new Intent(context, VivoUpgradeActivityDialog.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    static void closeDialog() {
        sDialogInfo = null;
        if (null != sInstance) {
            sInstance.finish();
            sInstance = null;
        }
    }

    static void updateProgress(int percent) {
        if (null != sInstance) {
            // Key 10 is the container that holds the progress bar and its text. When no dialog is
            // live, nothing is updated.
            View progress = sInstance.findView(10);
            ((ProgressBar) progress.findViewById(getIdByName(sInstance, "id", "vivo_upgrade_update_dialog_download_progress_bar")))
                    .setProgress(percent);
            ((TextView) progress.findViewById(getIdByName(sInstance, "id", "vivo_upgrade_download_progress_text")))
                    .setText(percent + "%");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An activity that starts after the info was cleared, by closeDialog or setStopQuery,
        // finishes at once.
        if (null == sDialogInfo) {
            finish();
            return;
        }
        setContentView(getIdByName(this, "layout", "vivo_upgrade_dialog_message"));
        // sInstance is set before bind, so updateProgress and showDialog reach this activity from
        // then on.
        sInstance = this;
        bind();
    }

    private View findView(int key) {
        // Key 0 has no name, which is why bind starts at key 1.
        return findViewById(getIdByName(this, "id", VIEW_NAMES[key]));
    }

    /**
     * Shows the views that the dialog info names, with their texts and click listeners, and hides the others.
     */
    private void bind() {
        // The info is kept in a final local, so click listeners act on the info they were bound
        // with even after sDialogInfo changes.
        final VivoUpgradeDialogInfo info = sDialogInfo;
        setFinishOnTouchOutside(info.mCanceledOnTouchOutside);
        for (int key = 1; key < VIEW_NAMES.length; key++) {
            View view = findView(key);
            // A key present with a null text is shown with the layout's own text.
            view.setVisibility(info.mTexts.containsKey(key) ? View.VISIBLE : View.GONE);
            String text = info.mTexts.get(key);
            if (null != text && view instanceof TextView) {
                ((TextView) view).setText(text);
            }
            final View.OnClickListener listener = info.mListeners.get(key);
            final int buttonKey = key;
            // Views with no listener get null, which clears a listener left by an earlier bind.
            // Otherwise the info's listener runs first, then mButtonListener is called with the
            // key and mLevel, such as key 1 for the update button.
            view.setOnClickListener(null == listener ? null : new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogPrinter.print(TAG, "click", buttonKey);
                    listener.onClick(v);
                    if (null != info.mButtonListener) {
                        info.mButtonListener.OnUpgradeButtonOnClick(buttonKey, info.mLevel);
                    }
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Back does nothing unless touching outside may cancel the dialog. In that case it closes
        // the dialog and drops its info.
        if (sDialogInfo != null && sDialogInfo.mCanceledOnTouchOutside) {
            closeDialog();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        sForeground = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        sForeground = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // An older activity destroyed after a newer one took sInstance must leave sInstance alone.
        if (sInstance == this) {
            sInstance = null;
        }
    }
}

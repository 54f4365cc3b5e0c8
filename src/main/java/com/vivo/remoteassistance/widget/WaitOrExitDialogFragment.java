/*
 * Asks the user to keep waiting or exit, runs the caller's Runnable for the chosen button, then
 * closes. showDialog stores both actions before show, and onCreate closes a restored copy that
 * lacks them. Neither the back key nor a touch outside can dismiss it, so one of the two buttons
 * must be tapped.
 */
package com.vivo.remoteassistance.widget;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.vivo.remoteassistance.R;

public class WaitOrExitDialogFragment extends DialogFragment {

    private Dialog dialog;
    private Runnable waitAction;
    private Runnable exitAction;

    public static WaitOrExitDialogFragment showDialog(Activity activity, Runnable waitAction, Runnable exitAction) {
        WaitOrExitDialogFragment dialog = new WaitOrExitDialogFragment();
        dialog.setWaitAction(waitAction);
        dialog.setExitAction(exitAction);
        dialog.show(activity.getFragmentManager(), "VNRDialog");
        // The fragment keeps this flag and applies it to its dialog, so back presses do not close
        // it.
        dialog.setCancelable(false);
        return dialog;
    }

    public void setWaitAction(Runnable runnable) {
        this.waitAction = runnable;
    }

    public void setExitAction(Runnable runnable) {
        this.exitAction = runnable;
    }

    /**
     * Restored after its activity was recreated, it has lost its actions, which can't be
     * saved, so it closes at once rather than take a tap that does nothing.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (exitAction == null) {
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = new Dialog(getActivity());
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.nr_dialog_layout);
        dialog.show();
        // Each button runs its action first and then dismisses, so the action runs while the
        // dialog is still showing.
        dialog.findViewById(R.id.btn_wait).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null action is skipped, but the dialog still closes.
                if (waitAction != null) {
                    waitAction.run();
                }
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.btn_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (exitAction != null) {
                    exitAction.run();
                }
                dialog.dismiss();
            }
        });
        return dialog;
    }
}

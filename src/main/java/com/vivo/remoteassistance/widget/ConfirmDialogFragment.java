/*
 * Shows a borderless confirmation popup with a message and confirm and cancel buttons, and runs a
 * caller-supplied action on confirm. The static show method creates the fragment, sets its fields
 * and shows it under the tag VDialog; onCreateDialog then builds the dialog from those fields.
 */
package com.vivo.remoteassistance.widget;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.vivo.remoteassistance.R;

public class ConfirmDialogFragment extends DialogFragment {
    /**
     * Held only in fields and not in the arguments bundle, so a fragment that is recreated from
     * saved state has neither.
     */
    private Runnable confirmAction;
    private String message;
    private Dialog dialog;

    public static ConfirmDialogFragment show(Activity activity, String message, Runnable confirmAction) {
        ConfirmDialogFragment fragment = new ConfirmDialogFragment();
        fragment.setMessage(message);
        fragment.setConfirmAction(confirmAction);
        fragment.show(activity.getFragmentManager(), "VDialog");
        return fragment;
    }

    public void setConfirmAction(Runnable confirmAction) {
        this.confirmAction = confirmAction;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = new Dialog(getActivity());
        // The fully transparent window background leaves only the layout's own drawing visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.confirm2_pop);
        dialog.show();
        TextView messageView = (TextView) dialog.findViewById(R.id.popMsg);
        messageView.setText(message);
        dialog.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirm runs the action but does not dismiss the dialog; with a null action the
                // button does nothing.
                if (confirmAction != null) {
                    confirmAction.run();
                }
            }
        });
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        return dialog;
    }
}

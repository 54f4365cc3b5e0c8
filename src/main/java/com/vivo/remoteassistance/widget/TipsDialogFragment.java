/*
 * Shows a borderless message box with one confirm button that only closes it. showTips creates it,
 * and the activity's FragmentManager keeps it under a tag.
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
import android.widget.TextView;

import com.vivo.remoteassistance.R;

public class TipsDialogFragment extends DialogFragment {

    private Dialog dialog;
    private String message;

    public static TipsDialogFragment showTips(Activity activity, String msg) {
        TipsDialogFragment dialog = new TipsDialogFragment();
        dialog.setMessage(msg);
        dialog.show(activity.getFragmentManager(), "VTipsDialog");
        return dialog;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The message is saved under "message" so a dialog recreated with its activity shows the
        // same text; onCreateDialog reads it back.
        outState.putString("message", message);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A fresh dialog has no saved state and keeps the message set by showTips, while a
        // recreated one takes the saved copy.
        if (savedInstanceState != null) {
            message = savedInstanceState.getString("message");
        }
        dialog = new Dialog(getActivity());
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setTitleColor(Color.TRANSPARENT);
        // Requested before setContentView, which Android requires for window features.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.confirm_pop);
        dialog.show();
        ((TextView) dialog.findViewById(R.id.content)).setText(message);
        dialog.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }
}

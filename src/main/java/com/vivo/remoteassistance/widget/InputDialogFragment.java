/*
 * Shows a one-field numeric input dialog through the activity's FragmentManager, with a title,
 * confirm button text and a listener set before show. onCreateDialog builds the borderless dialog
 * and fills those texts. On confirm it hands the EditText to the listener before closing, and a
 * delayed post then brings up the soft keyboard.
 */
package com.vivo.remoteassistance.widget;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.vivo.remoteassistance.R;

public class InputDialogFragment extends DialogFragment {

    private Dialog dialog;
    private InputConfirmListener confirmListener;
    private String title;
    private String confirmText;

    public static InputDialogFragment showInputDialog(Activity activity, String title, String confirmText, InputConfirmListener confirmListener) {
        InputDialogFragment dialog = new InputDialogFragment();
        dialog.setTitle(title);
        dialog.setConfirmText(confirmText);
        dialog.setOnConfirmListener(confirmListener);
        // The tag lets the FragmentManager find this fragment again. The setters above must run
        // first because onCreate and onCreateDialog read these fields.
        dialog.show(activity.getFragmentManager(), "VInputDialog");
        return dialog;
    }

    public void setOnConfirmListener(InputConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setConfirmText(String confirmText) {
        this.confirmText = confirmText;
    }

    /**
     * Restored after its activity was recreated, it has lost its title, confirm text and
     * listener, which can't be saved, so it closes at once rather than take a code in vain.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (confirmListener == null) {
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = new Dialog(getActivity());
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.input_dialog_layout);
        dialog.show();
        ((TextView) dialog.findViewById(R.id.title)).setText(title);
        ((TextView) dialog.findViewById(R.id.confirm)).setText(confirmText);
        dialog.findViewById(R.id.editContent).requestFocus();
        ((EditText)dialog.findViewById(R.id.editContent)).setInputType(InputType.TYPE_CLASS_NUMBER);
        dialog.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmListener != null) {
                    // The listener receives the EditText rather than its text, so it decides how
                    // to read or check the value. The dialog closes right after either way.
                    confirmListener.onConfirm((EditText) dialog.findViewById(R.id.editContent));
                }
                dialog.dismiss();
            }
        });
        // Waits 100 ms after show before asking for the keyboard, and refocuses the field first
        // since showSoftInput acts on a focused view.
        dialog.getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    EditText editContent = (EditText) dialog.findViewById(R.id.editContent);
                    editContent.requestFocus();
                    imm.showSoftInput(editContent, 0);
                }
            }
        }, 100);
        return dialog;
    }

    /**
     * Implemented by callers to receive the input field when confirm is tapped.
     */
    public interface InputConfirmListener {
        void onConfirm(EditText editText);
    }

}

/*
 * Shows the borderless connection_processing dialog through a one-call factory, with shorter
 * overloads that fill in defaults, and lets callers change its message while it is showing.
 */
package com.vivo.remoteassistance.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.TextView;

import com.vivo.remoteassistance.R;

public class ConnectionWaitDialog extends Dialog {

    public ConnectionWaitDialog(Context context) {
        super(context);
    }

    public static ConnectionWaitDialog showProcessing(Context context, CharSequence title, CharSequence message, boolean indeterminate, boolean cancelable, OnCancelListener cancelListener) {
        ConnectionWaitDialog dialog = new ConnectionWaitDialog(context);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Requested before setContentView, as Android requires window features to be set before
        // content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.connection_processing);
        dialog.setCancelable(cancelable);
        // Touching outside never closes it. The back key can close it only when cancelable is
        // true, and that cancel fires cancelListener.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        dialog.setMessage(message);
        return dialog;
    }

    /**
     * Defaults to not cancelable with no cancel listener, so the caller must dismiss the returned
     * dialog itself.
     */
    public static ConnectionWaitDialog showProcessing(Context context, CharSequence title, CharSequence message, boolean indeterminate) {
        return showProcessing(context, title, message, indeterminate, false, null);
    }

    public static ConnectionWaitDialog showProcessing(Context context, CharSequence title, CharSequence message) {
        return showProcessing(context, title, message, false);
    }

    public void setMessage(CharSequence message) {
        ((TextView) findViewById(R.id.msg)).setText(message);
    }
}

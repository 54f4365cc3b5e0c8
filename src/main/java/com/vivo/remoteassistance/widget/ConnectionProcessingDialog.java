/*
 * Builds and shows a borderless, untitled progress dialog from the connection_processing layout in
 * one static call, then fills its msg text view. The returned dialog's setMessage can change that
 * text while it stays on screen.
 */
package com.vivo.remoteassistance.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.TextView;

import com.vivo.remoteassistance.R;

public class ConnectionProcessingDialog extends Dialog {
	public ConnectionProcessingDialog(Context context) {
		super(context);
	}

	public static ConnectionProcessingDialog showProcessing(Context context, CharSequence title, CharSequence message, boolean indeterminate, boolean cancelable,
			OnCancelListener cancelListener) {
		ConnectionProcessingDialog dialog = new ConnectionProcessingDialog(context);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// The no-title feature has to be requested before setContentView, because Android rejects
		// feature requests once content is added.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.connection_processing);
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnCancelListener(cancelListener);
		dialog.show();
		dialog.setMessage(message);
		return dialog;
	}

	public void setMessage(CharSequence message) {
		((TextView)findViewById(R.id.msg)).setText(message);
	}
}

/*
 * Shows a simple alert dialog with a title, an HTML message, an icon and a single positive button;
 * showErrorDialog adds a listener that finishes the calling activity when that button is pressed.
 */
package com.vivo.remoteassistance.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;

import com.vivo.remoteassistance.R;

public class DialogUtil {

	private static int dialogCount = 0;
	private static final Intent VIEW_DOC_INTENT = new Intent(Intent.ACTION_VIEW, Uri.parse("http://code.google.com/p/android-vnc-viewer/wiki/Documentation"));
	
	/**
	 * The context must be an Activity, since the button listener casts it to one to call finish().
	 */
	public static void showErrorDialog(final Context context, String msg) {
	    
	    String title = ResourceHelper.getString2(R.string.ra_tips);
	    int iconResId = android.R.drawable.ic_dialog_alert;

	    OnClickListener quitListener = new OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	            Activity activity = (Activity)context;
	            activity.finish();
	        }
	    };
	    

	    // The quit listener runs only when the positive button is pressed, because the dialog
	    // cannot be cancelled otherwise.
	    showDialog(context, title, msg, iconResId, quitListener);
	}

	/**
	 * Show a non-cancelable dialog that calls onOK when dismissed with the OK button
	 */
	public static void showDialog(Context context, String title, String msg, int iconResId, OnClickListener onOK) {
		AlertDialog.Builder d = new AlertDialog.Builder(context);
		d.setTitle(title);
		// The message is parsed as HTML, so characters like < and & in plain text must be escaped.
		d.setMessage(Html.fromHtml(msg));
		d.setCancelable(false);

		d.setPositiveButton(ResourceHelper.getString2(R.string.ra_known), onOK);
		d.setIcon(iconResId);
		d.show();
	}

}

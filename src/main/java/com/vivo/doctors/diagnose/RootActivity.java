/*
 * Runs a root-status check as a short timed sequence on the main thread. onCreate fills the title
 * and text, then posts message 0 to the handler. Step 0 shows a spinner that cannot be cancelled,
 * and step 1 reads the persist.sys.is_root system property into isRoot. Step 2 runs three seconds
 * later, shows the yes or no result and dismisses the spinner. Steps 0, 1 and 2 share isRoot and
 * progressDialog, so they must run in that order.
 */
package com.vivo.doctors.diagnose;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.vivo.doctors.R;
import com.vivo.doctors.datareport.AppLifecycleReporter;
import com.vivo.doctors.ui.titlebar.CommonTitle;

public class RootActivity extends Activity {
	TextView contentsView;
	TextView resultView;
	ProgressDialog progressDialog;
	String isRoot;
	final String tag = "RootActivity";
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.root_activity);
		CommonTitle title = (CommonTitle) findViewById(R.id.root_title);
		title.setTitleText(R.string.ui_rootdiagnose);
		title.setLeftButtonBackground(R.drawable.ic_btn_back);
		title.setLeftButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		contentsView = (TextView) findViewById(R.id.root_activity_contents);
		contentsView.setText(R.string.self_diagnose_hardware_root_info);
		resultView = (TextView) findViewById(R.id.result);
		// The sequence starts only after resultView has been looked up, because step 2 writes into
		// it.
		handler.sendEmptyMessage(0);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				progressDialog = new ProgressDialog(context);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog
						.setMessage(getResources().getString(R.string.self_diagnose_hardware_root_diagnose)
								+ "...");
				progressDialog.setCancelable(false);
				progressDialog.setIndeterminate(true);
				progressDialog.show();
				handler.sendEmptyMessage(1);
				break;
			case 1:
				isRoot = SystemProperties.get("persist.sys.is_root");
				Log.i(tag, "is_root : " + isRoot);
				// The three-second delay keeps the spinner visible before the result appears, and
				// step 2 relies on isRoot having been set here.
				handler.sendEmptyMessageDelayed(2, 3000);
				break;
			case 2:
				// Any value other than "1" is reported as not rooted, including an empty one.
				if (isRoot.equals("1"))
					resultView.setText(R.string.self_diagnose_hardware_root_yes);
				else
					resultView.setText(R.string.self_diagnose_hardware_root_no);

				progressDialog.dismiss();
				break;
			}
		}

	};

	@Override
	protected void onPause() {
		super.onPause();
		AppLifecycleReporter.getInstance(getApplicationContext()).onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppLifecycleReporter.getInstance(getApplicationContext()).onResume();
	}

	@Override
	protected void onDestroy() {
		// Passing null removes every pending message, including a delayed step 2, so it cannot
		// reach views of a destroyed activity.
		handler.removeCallbacksAndMessages(null);
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		super.onDestroy();
	}
}

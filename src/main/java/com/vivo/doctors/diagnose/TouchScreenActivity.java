/*
 * Shows a full-screen touch-test page. It hides the status bar, loads the layout and puts the
 * touchscreen tips text into the tips view. onPause and onResume pass lifecycle events to the
 * reporter.
 */
package com.vivo.doctors.diagnose;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

import com.vivo.doctors.R;
import com.vivo.doctors.datareport.AppLifecycleReporter;

public class TouchScreenActivity extends Activity {

	private String text = "";

	/**
	 * This must run after setContentView, because the tips view is looked up in the current
	 * layout.
	 */
	private void updateTips() {
		TextView tips = (TextView) findViewById(R.id.tips);
		tips.setText(text);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.touchscreen_activity);
		text = getResources().getString(
				R.string.self_diagnose_hardware_touchscreen_info);
		updateTips();
	}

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
}

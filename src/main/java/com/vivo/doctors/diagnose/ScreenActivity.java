/*
 * Shows a full-screen screen-test page with a tips overlay. Tapping the overlay hides it and
 * leaves the layout underneath visible. onPause and onResume pass lifecycle events to the
 * reporter.
 */
package com.vivo.doctors.diagnose;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vivo.doctors.R;
import com.vivo.doctors.datareport.AppLifecycleReporter;

public class ScreenActivity extends Activity {

	private TextView tipsView;
	private RelativeLayout layout;
	private String text = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The full-screen flag is set before setContentView, so the status bar is hidden for the
		// whole test.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.screen_activity);
		text = getResources().getString(
				R.string.self_diagnose_hardware_screen_info);
		tipsView = (TextView) findViewById(R.id.tips);
		tipsView.setText(text);

		layout = (RelativeLayout) findViewById(R.id.layout_1);
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// GONE takes the overlay out of the layout as well as hiding it. Nothing brings it
				// back, so it appears once per launch.
				layout.setVisibility(View.GONE);
			}
		});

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

/*
 * Shows the software tab layout with a back-only title bar and opens on the first tab.
 */
package com.vivo.doctors.cloud;

import android.app.TabActivity;
import android.os.Bundle;
import android.view.View;

import com.vivo.doctors.R;
import com.vivo.doctors.ui.titlebar.CommonTitle;

@SuppressWarnings("deprecation")
public class SoftwareTabActivity extends TabActivity {

    private CommonTitle titleBar;

    private void setupTitleBar(){
        titleBar = (CommonTitle)findViewById(R.id.software_tabactivity_title);
        titleBar.setLeftButtonBackground(R.drawable.back);
        titleBar.setLeftButtonClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        titleBar.setRightButtonHidden(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.software_tabactivity);
        setupTitleBar();
        getResources();
        // Makes the first tab the one shown on every launch.
        getTabHost().setCurrentTab(0);
    }
}

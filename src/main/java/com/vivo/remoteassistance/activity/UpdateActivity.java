/*
 * Shows a waiting text while UpgradeController runs an update check for this page. The check gets
 * a callback that closes the page when the update flow asks the app to leave. onDestroy calls
 * startUpgradeCheck again, with code 4 and no callback, before the activity is torn down.
 */
package com.vivo.remoteassistance.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.vivo.remoteassistance.R;
import com.vivo.remoteassistance.UpgradeController;
import com.vivo.upgradelibrary.UpgrageModleHelper;

/**
 * Checks for a new version through UpgradeController (query, then download); leaving stops the
 * query.
 */
public class UpdateActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ra_text_page);
        ((TextView) findViewById(R.id.text)).setText(R.string.update_check);
        UpgradeController.startUpgradeCheck(this, 2, new UpgrageModleHelper.OnExitApplicationCallback() {
            @Override
            public void OnExitApplication() {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        UpgradeController.startUpgradeCheck(this, 4, null);
        super.onDestroy();
    }
}

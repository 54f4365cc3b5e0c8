/*
 * A settings screen that shows the installed version name and a row that starts an upgrade check.
 * initViews binds the views, installs the toolbar as the action bar with an empty title and an up
 * arrow, and wires the row to onClick; the up arrow finishes the activity. The upgrade helper
 * receives exitCallback, through which the upgrade library can close this screen.
 */
package com.vivo.doctors.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vivo.doctors.R;
import com.vivo.doctors.util.LogHelper;
import com.vivo.doctors.util.PackageUtils2;
import com.vivo.doctors.util.StatusBarUtils;
import com.vivo.doctors.util.UpgradeDialogHelper;
import com.vivo.upgradelibrary.UpgrageModleHelper;

public class SettingsActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String logTag = LogHelper.makeTag("SettingsActivity");
    TextView versionText;

    RelativeLayout versionCheckRow;

    Toolbar toolbar;

    /**
     * Called by the upgrade library when it asks the app to exit; its only effect is to finish
     * this activity.
     */
    private UpgrageModleHelper.OnExitApplicationCallback exitCallback =
            new UpgrageModleHelper.OnExitApplicationCallback()
    {
        @Override
        public void OnExitApplication(){
            SettingsActivity.this.finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

        initViews();

        // Status bar styling is applied after the layout and toolbar are in place.
        StatusBarUtils.applyStatusBarStyle(this);
    }

    public void initViews(){
        versionText = (TextView)findViewById(R.id.tv_current_version);
        versionText.setText(PackageUtils2.getVersionName(this));
        versionCheckRow = (RelativeLayout) findViewById(R.id.check_version_update);
        versionCheckRow.setOnClickListener(this);
        toolbar = (Toolbar)findViewById(R.id.setting_toobar);
        setSupportActionBar(toolbar);
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar may return null; in that case the title and up-button setup are
        // skipped.
        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.check_version_update:{
                LogHelper.log(logTag, " 检测更新!!");
                // The check is handed to UpgradeDialogHelper together with this activity and the
                // exit callback.
                UpgradeDialogHelper.onUpgradeAction(this, 2, exitCallback);
            }
            break;

            default:

                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            // android.R.id.home is the up arrow enabled in initViews; pressing it closes the
            // screen.
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}

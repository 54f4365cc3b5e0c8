/*
 * Shows the main layout, points the upgrade library at its debug server, then dispatches one
 * upgrade action on creation and another on each tap of the text view. Both calls pass a callback
 * that finishes this activity when the library asks the application to exit.
 */
package com.vivo.upgrade;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.vivo.upgrade.control.UpgradeManager;
import com.vivo.upgradelibrary.UpgrageModleHelper;

public class MainActivity extends Activity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(com.vivo.remoteassistance.R.layout.activity_main);

        UpgrageModleHelper.setUpgradeUseDebugServer();
        UpgradeManager.dispatchAction(this, 3, exitCallback);
        
        findViewById(com.vivo.remoteassistance.R.id.text).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
            	UpgradeManager.dispatchAction(MainActivity.this, 2, exitCallback);
            }
        });
    }
    
    /**
     * Field initializers run before onCreate, so this callback is already set when either dispatch
     * call passes it.
     */
    private UpgrageModleHelper.OnExitApplicationCallback exitCallback = new UpgrageModleHelper.OnExitApplicationCallback() {
        @Override
        public void OnExitApplication() {
            finish();
        }
    };
    
}

/*
 * Runs the same upgrade flow as the main screen and also tracks the user leaving the app. A
 * home-key listener saves the upgrade state, and onNewIntent restores it when the activity is
 * reached again. A broadcast receiver finishes the activity on locale or font changes, or when
 * system dialogs close because of the home key. onCreate dispatches an action at start and on each
 * tap, sets up the watcher and the receiver, then asks the library to recover a forced upgrade.
 * onDestroy undoes the watcher and the receiver and stops the library's query.
 */
package com.vivo.upgrade;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.vivo.upgrade.control.HomeWatcher;
import com.vivo.upgrade.control.UpgradeManager;
import com.vivo.upgradelibrary.UpgrageModleHelper;

public class SingleTaskActivity extends Activity
{
    private BroadcastReceiver receiver;

    /**
     * Created in onCreate; onDestroy uses it without a null check, so onCreate must have run
     * first.
     */
    HomeWatcher homeWatcher;
    HomeWatcher.HomeKeyListener homeKeyListener = new HomeWatcher.HomeKeyListener()
    {

        // Recent-apps presses are ignored; only the home key saves state.
        @Override
        public void onRecentApps()
        {

        }

        @Override
        public void onHomeKey()
        {
            // The state saved here is read back by restoreUpgradeState in onNewIntent.
            UpgradeManager.saveUpgradeState();
        }
    };

    // Closes the activity on the home key and on locale or font changes
    private void registerCloseReceiver()
    {
        receiver = new BroadcastReceiver()
        {

            @Override
            public void onReceive(Context context, Intent intent)
            {
                if (intent != null)
                {
                    String action = intent.getAction();
                    // This broadcast is sent for several reasons, but only the "homekey" reason
                    // finishes the activity; other dialog closes leave it open.
                    if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action))
                    {
                        String homekey = "homekey";
                        String reason = intent.getStringExtra("reason");
                        if (homekey.equals(reason))
                        {
                            finish();
                        }
                    } else
                    {
                        // Every other registered action is a locale or font change, and each one
                        // finishes the activity unconditionally.
                        finish();
                    }
                }

            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_LOCALE_CHANGED);
        filter.addAction("android.intent.action.FONT_CONFIG_CHANGED");
        filter.addAction("com.android.settings.font_size_changed");
        filter.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS");
        registerReceiver(receiver, filter);
    }

    private void unregisterCloseReceiver()
    {
        // Skips unregistering when registerCloseReceiver never ran, which would otherwise throw.
        if (receiver != null)
        {
            unregisterReceiver(receiver);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(com.vivo.remoteassistance.R.layout.activity_main);
        
        UpgradeManager.dispatchAction(this, 3, exitCallback);
        
        findViewById(com.vivo.remoteassistance.R.id.text).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
            	UpgradeManager.dispatchAction(SingleTaskActivity.this, 2, exitCallback);
            }
        });

        homeWatcher = new HomeWatcher(SingleTaskActivity.this);
        homeWatcher.addListener(homeKeyListener);
        homeWatcher.startWatching();
        registerCloseReceiver();

        UpgrageModleHelper.getInstance();
        UpgrageModleHelper.tryToRecoveryForForceUpgrade();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Reverses the setup from onCreate: the listener and the watcher first, then the receiver,
        // then the library query is stopped.
        homeWatcher.removeListener(homeKeyListener);
        homeWatcher.stopWatching();
        unregisterCloseReceiver();
        UpgrageModleHelper.getInstance().doStopQuery();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        // Neither super.onNewIntent nor setIntent is called, so getIntent keeps returning the
        // launch intent.
        UpgradeManager.restoreUpgradeState();
    }
    
    /**
     * Initialized before onCreate, so both dispatch calls receive a non-null callback.
     */
    private UpgrageModleHelper.OnExitApplicationCallback exitCallback = new UpgrageModleHelper.OnExitApplicationCallback() {
        @Override
        public void OnExitApplication() {
            finish();
        }
    };

}

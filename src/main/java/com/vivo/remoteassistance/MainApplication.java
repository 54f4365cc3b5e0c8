/*
 * Keeps a static reference to the running Application and, at startup, chooses the NAT client's
 * server type and the upgrade server from stored preferences.
 */
package com.vivo.remoteassistance;

import android.app.Application;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.vivo.nat.client.NatClientBootstrap;
import com.vivo.remoteassistance.util.ResourceHelper;
import com.vivo.upgradelibrary.UpgrageModleHelper;

public class MainApplication extends Application {
    /**
     * Null until onCreate runs; MainActivity reads it through getInstance to reach NetworkState.
     */
    private static Application instance = null;

    public static Application getInstance() {
        return instance;
    }

    public static void setInstance(Application application) {
        instance = application;
    }

    private void initEnvironment() {
        logMessage("initEnv");
        // A true pref_test_env selects server type 1, otherwise 0; the same key shows the test
        // label in MainActivity.
        NatClientBootstrap.setServerType(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_test_env", false) ? 1 : 0);
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_upgrade_debug_server", false)) {
            Toast.makeText(this, ResourceHelper.getString2(R.string.ra_test_update_server), Toast.LENGTH_LONG).show();
            UpgrageModleHelper.setUpgradeUseDebugServer();
        }
    }

    public void logMessage(String msg) {
        Log.v("VncServer", msg);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before initEnvironment so the static accessor is already set during setup.
        instance = this;
        initEnvironment();
    }
}

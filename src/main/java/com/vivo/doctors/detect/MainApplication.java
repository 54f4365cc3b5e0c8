/*
 * Keeps a static reference to the application for code without a Context, hands it to the remote
 * assistance module, and picks the NAT client server type from a preference at startup. It also
 * holds the latest Response and the inspection item list, and records an update time in the
 * "system" preferences.
 */
package com.vivo.doctors.detect;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.vivo.doctors.ui.CloudInspectLayout;
import com.vivo.nat.client.NatClientBootstrap;
import com.vivo.result.Response;

import java.util.ArrayList;
import java.util.List;

public class MainApplication extends com.vivo.uplog.AppFeature {
    public static String prefsName = "system";
    private Response response = null;
    private List<CloudInspectLayout.InspectType> inspectItems = new ArrayList();
    private static Application app;

    /**
     * Returns null until onCreate() has run.
     */
    public static Application getApp() {
        return app;
    }

    public void setInspectItems(List<CloudInspectLayout.InspectType> inspectItems) {

        this.inspectItems = inspectItems;
    }
    public Response getResponse() {
        return response;
    }

    public void setResponse(Response response) {
        this.response = response;
    }
    /**
     * Stores the current wall-clock time in milliseconds under "update_time"; commit() writes
     * synchronously on the calling thread.
     */
    public void saveUpdateTime(){
        SharedPreferences prefs = getSharedPreferences(prefsName, Activity.MODE_PRIVATE);
        SharedPreferences.Editor prefsEdit = prefs.edit();
        prefsEdit.putLong("update_time",System.currentTimeMillis());
        prefsEdit.commit();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        com.vivo.remoteassistance.MainApplication.setInstance(app);
        // 1 when the test environment preference is set, otherwise 0
        NatClientBootstrap.setServerType(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_test_env", false) ? 1 : 0);
    }

}

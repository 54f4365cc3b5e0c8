/*
 * Opens the remote-assistance settings page. start launches it from a caller's context, and
 * onCreate fills the ra_preference_list layout with the preferences from ra_setting.
 */
package com.vivo.remoteassistance.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.vivo.remoteassistance.R;

/**
 * The remote-assistance settings: the cellular-data warning, and the help, update and about rows.
 */
public class SettingActivity extends PreferenceActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, SettingActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before the preferences are added, so PreferenceActivity fills the list
        // that this layout provides.
        setContentView(R.layout.ra_preference_list);
        addPreferencesFromResource(R.xml.ra_setting);
    }
}

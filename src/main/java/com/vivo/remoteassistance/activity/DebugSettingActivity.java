/*
 * Preference screen loaded from ra_debug_setting; start opens it from any given context. Its only
 * code reacts to the test-environment switch by posting a FlagHolder with the new value on the
 * default EventBus.
 */
package com.vivo.remoteassistance.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.vivo.base.flags.FlagHolder;
import com.vivo.remoteassistance.R;

import org.greenrobot.eventbus.EventBus;

/**
 * The hidden debug settings: test servers and the mock P2P link. A change of the test-environment
 * switch is posted so that the entry screen shows or hides its label; the servers themselves are
 * chosen at the next start.
 */
public class DebugSettingActivity extends PreferenceActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, DebugSettingActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ra_preference_list);
        addPreferencesFromResource(R.xml.ra_debug_setting);
        // findPreference returns null for an unknown key, so this key must exist in the XML.
        findPreference("pref_test_env").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The cast needs a two-state preference, whose new value arrives as a Boolean.
                EventBus.getDefault().post(new FlagHolder((Boolean) newValue));
                // Returning true lets the preference save the new value.
                return true;
            }
        });
    }
}

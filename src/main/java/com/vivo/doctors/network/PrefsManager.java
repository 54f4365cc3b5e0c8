/*
 * Creates one shared instance lazily on the first getInstance, under the class lock, and binds it
 * to the default SharedPreferences of SystemServices' context, so that context must exist by the
 * first call.
 */
package com.vivo.doctors.network;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.vivo.doctors.detect.SystemServices;

public class PrefsManager
{
    private static PrefsManager instance;
    // Member Variables
    private SharedPreferences prefs;

    public static synchronized PrefsManager getInstance()
    {
        if (instance == null) {
            instance = new PrefsManager();
            instance.prefs = PreferenceManager.getDefaultSharedPreferences(SystemServices.getInstance().getContext());
        }
        return instance;
    }

    public void saveBoolean(String spKey, boolean spValue)
    {
        SharedPreferences.Editor spEditor;
        spEditor = prefs.edit();
        spEditor.putBoolean(spKey, spValue);
        // commit writes to storage before returning, which blocks the calling thread; the success
        // flag it returns is not checked.
        spEditor.commit();
    }

}

package com.vivo.doctors.network;

import android.content.SharedPreferences;

public class PrefsWriter
{
    // Member Variables
    private SharedPreferences prefs;

    public void saveBoolean(String spKey, boolean spValue)
    {
        SharedPreferences.Editor spEditor;
        spEditor = prefs.edit();
        spEditor.putBoolean(spKey, spValue);
        spEditor.commit();
    }

}

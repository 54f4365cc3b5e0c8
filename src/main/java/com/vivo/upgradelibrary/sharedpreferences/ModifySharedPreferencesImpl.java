/*
 * Wraps one SharedPreferences file with typed getters and setters. Every setter opens its own
 * editor and ends with apply.
 */
package com.vivo.upgradelibrary.sharedpreferences;

import android.content.SharedPreferences;

/**
 * One preference file; each put is written at once.
 */
public class ModifySharedPreferencesImpl {
    private final SharedPreferences mPreferences;

    ModifySharedPreferencesImpl(SharedPreferences preferences) {
        mPreferences = preferences;
    }

    public String getString(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        // apply updates the in-memory values at once, so a following get on the same file sees
        // them, and writes to disk in the background. Two puts are two separate commits, not one
        // batch.
        mPreferences.edit().putString(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return mPreferences.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return mPreferences.getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        mPreferences.edit().putLong(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }
}

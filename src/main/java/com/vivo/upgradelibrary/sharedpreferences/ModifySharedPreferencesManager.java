/*
 * Gives out a preference wrapper for a file name, using the Context that init stores. init must
 * run before get, because mContext is set nowhere else.
 */
package com.vivo.upgradelibrary.sharedpreferences;

import android.content.Context;

import com.vivo.upgradelibrary.utils.Singleton;

/**
 * Hands out the library's preference files by name.
 */
public class ModifySharedPreferencesManager {
    private static final Singleton<ModifySharedPreferencesManager> sSingleton = new Singleton<ModifySharedPreferencesManager>() {
        @Override
        protected ModifySharedPreferencesManager newInstance() {
            return new ModifySharedPreferencesManager();
        }
    };

    private Context mContext;

    public static ModifySharedPreferencesManager getInstance() {
        return sSingleton.getInstance();
    }

    public void init(Context context) {
        // Keeps the application context, so an Activity passed in is not held past its life.
        mContext = context.getApplicationContext();
    }

    public ModifySharedPreferencesImpl get(String name) {
        // Each call makes a new wrapper, but Android returns the same SharedPreferences object for
        // a name within a process, so wrappers of one file see each other's writes.
        return new ModifySharedPreferencesImpl(mContext.getSharedPreferences(name, Context.MODE_PRIVATE));
    }
}

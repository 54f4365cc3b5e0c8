/*
 * Logs the action and the data string of every broadcast it receives, under a fixed tag; which
 * broadcasts arrive depends only on the filter it is registered with.
 */
package com.vivo.doctors.cloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Registered by the screens that list apps, beside their own receivers that update the lists; it
 * logs each package that is added or removed.
 */
public class PkgUninstalledReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("PkgUninstalledReceiver", intent.getAction() + ": " + intent.getDataString());
    }
}

/*
 * Reports whether the active network exists and is available by asking the connectivity system
 * service; returns false when there is no active network.
 */
package com.vivo.base.network;

import android.content.Context;
import android.net.ConnectivityManager;

/**
 * Tools for network detection.
 */
public class NetworkUtil {
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService
                (Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null ? connectivityManager
                .getActiveNetworkInfo().isAvailable() : false;
    }
}

/*
 * Queries the active network through ConnectivityManager's NetworkInfo API. isNetworkOK is built
 * on getConnectionType. A missing service, no active network and a network not yet connected all
 * collapse to -1.
 */
package com.vivo.upgradelibrary.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Silences the deprecation warnings raised by the NetworkInfo calls below.
 */
@SuppressWarnings("deprecation")
public class NetWorkHelperUtils {
    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return null == manager ? null : manager.getActiveNetworkInfo();
    }

    /**
     * ConnectivityManager.TYPE_WIFI, TYPE_MOBILE ... of the connected network, -1 with none.
     */
    public static int getConnectionType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return (null != info && info.isConnected()) ? info.getType() : -1;
    }

    public static boolean isNetworkOK(Context context) {
        return getConnectionType(context) != -1;
    }
}

/*
 * Singleton that answers connectivity questions through ConnectivityManager, using the Application
 * passed to the latest getInstance call.
 */
package com.vivo.remoteassistance.util;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 判断网络连接是否可用
 * android.permission.ACCESS_NETWORK_STATE
 */
public class NetworkState {

    /**
     * Created eagerly; every getInstance call returns this same object.
     */
    private static NetworkState INSTANCE = new NetworkState();

    private static Application appContext = null;

    private NetworkState() {
    }

    /**
     * Overwrites the shared context on each call; the query methods throw NullPointerException if
     * this was never called.
     */
    public static NetworkState getInstance(Application context) {
        appContext = context;
        return INSTANCE;
    }

    private Context getContext() {
        return appContext.getApplicationContext();
    }

    /**
     * False when there is no active network; otherwise reports whether that network is available.
     */
    public boolean isNetworkAvailable() {
        boolean result = false;
        ConnectivityManager conn = (ConnectivityManager) this.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conn.getActiveNetworkInfo() != null) {
            result = conn.getActiveNetworkInfo().isAvailable();
        }
        return result;
    }

    /**
     * Queries the Wi-Fi network type directly, so it is independent of which network is active.
     */
    public boolean isWifiConnected() {
        NetworkInfo mWifi = ((ConnectivityManager) this.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return mWifi != null && mWifi.isConnected();
    }

    /**
     * Same check as isWifiConnected for the mobile network type.
     */
    public boolean isMobileConnected() {
        NetworkInfo info = ((ConnectivityManager) this.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return info != null && info.isConnected();
    }
}

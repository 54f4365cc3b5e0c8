/*
 * Resolves a readable label for a UID and caches it per UID in a SparseArray. getUidDetail checks
 * the cache, and only when blocking is true builds the label with buildUidDetail and stores it.
 * buildUidDetail gives three special UIDs fixed string resources, using getTetherTitleResId for
 * one of them, and otherwise uses the first package's application label.
 */
package com.vivo.datausage;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.vivo.doctors.R;

public class UidDetailProvider {
    private final Context context;
    /**
     * Guarded by locking on itself, held only for the get and the put, not while a label is built.
     */
    private final SparseArray<UidDetail> uidDetailCache;
    private String TAG = "UidDetailProvider";

    public UidDetailProvider(Context context) {
        this.context = context.getApplicationContext();
        this.uidDetailCache = new SparseArray<UidDetail>();
        this.context.getPackageManager();
    }

    private UidDetail buildUidDetail(int uid) {
        Resources res = this.context.getResources();
        PackageManager pm = this.context.getPackageManager();
        UidDetail detail = new UidDetail();
        // Starts from the name PackageManager reports for the UID, which the default branch keeps
        // when no application label can be loaded.
        detail.appName = pm.getNameForUid(uid);
        this.logDebug("buildUidDetail uid:" + uid + " appName:" + detail.appName);
        switch (uid) {
            case 1000: {
                detail.appName = res.getString(R.string.process_kernel_label);
                return detail;
            }
            case -5: {
                ConnectivityManager conn = (ConnectivityManager)this.context.getSystemService("connectivity");
                detail.appName = res.getString(UidDetailProvider.getTetherTitleResId(conn));
                return detail;
            }
            case -4: {
                detail.appName = res.getString(R.string.data_usage_uninstalled_apps);
                return detail;
            }
            default: {
                String[] packagesForUid = pm.getPackagesForUid(uid);
                if (packagesForUid != null) {
                    int length = packagesForUid.length;
                    if (length > 0) {
                        try {
                            // Only the first package of the UID is labelled; a
                            // NameNotFoundException is ignored so the fallback below still
                            // applies.
                            detail.appName = pm.getApplicationInfo(packagesForUid[0], 0).loadLabel(pm).toString();
                            this.logDebug("buildUidDetail uid:" + uid + " packageName:" + packagesForUid[0]);
                        }
                        catch (PackageManager.NameNotFoundException e) {
                        }
                    }
                }
                // If both lookups gave nothing, the numeric UID itself is shown, so uid 10123
                // becomes "10123".
                if (TextUtils.isEmpty(detail.appName)) {
                    detail.appName = Integer.toString(uid);
                }
                break;
            }
        }
        return detail;
    }

    /**
     * Picks a title by which of USB, Wi-Fi and Bluetooth report tetherable interface patterns: all
     * three, Wi-Fi with USB, or Wi-Fi with Bluetooth give the all title, Wi-Fi alone the Wi-Fi
     * title, then USB with Bluetooth, then USB alone.
     */
    public static int getTetherTitleResId(ConnectivityManager conn) {
        String[] usbRegexs = conn.getTetherableUsbRegexs();
        String[] wifiRegexs = conn.getTetherableWifiRegexs();
        String[] bluetoothRegexs = conn.getTetherableBluetoothRegexs();
        boolean usbAvailable = usbRegexs.length != 0;
        boolean wifiAvailable = wifiRegexs.length != 0;
        boolean bluetoothAvailable = bluetoothRegexs.length != 0;
        if (!wifiAvailable || !usbAvailable || !bluetoothAvailable) {
            if (wifiAvailable && usbAvailable) {
                return R.string.tether_settings_title_all;
            }
            if (wifiAvailable && bluetoothAvailable) {
                return R.string.tether_settings_title_all;
            }
            if (wifiAvailable) {
                return R.string.tether_settings_title_wifi;
            }
            if (usbAvailable && bluetoothAvailable) {
                return R.string.tether_settings_title_usb_bluetooth;
            }
            if (usbAvailable) {
                return R.string.tether_settings_title_usb;
            }
            // Also reached when none of the three is available, so the Bluetooth title is the
            // fallback.
            return R.string.tether_settings_title_bluetooth;
        }
        return R.string.tether_settings_title_all;
    }

    private void logDebug(String msg) {
        Log.d(this.TAG, msg);
    }

    public UidDetail getUidDetail(int uid, boolean blocking) {
        UidDetail detail;
        synchronized (this.uidDetailCache) {
            detail = this.uidDetailCache.get(uid);
        }
        if (detail == null) {
            // Without blocking, a miss returns null and leaves the cache empty, so a later
            // blocking call does the build.
            if (blocking) {
                detail = this.buildUidDetail(uid);
                synchronized (this.uidDetailCache) {
                    this.uidDetailCache.put(uid, detail);
                }
            }
            return detail;
        }
        return detail;
    }
}

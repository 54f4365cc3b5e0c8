/*
 * Passes both calls straight to VersionChecker. requestUpdate ignores the Context it is given, and
 * parse errors reach the caller as JSONException.
 */
package com.vivo.doctors.update;

import android.content.Context;

import com.evmerel.updater.UpdateInfo;
import com.vivo.net.VersionChecker;

import org.json.JSONException;

/**
 * Asks the system-update server about this phone: "n" when it is up to date, "e" on a server
 * error, otherwise the update's JSON; null when the request fails.
 */
public class HttpSysUpdater {

    public static String requestUpdate(Context context) {
        return VersionChecker.fetchResponse();
    }

    public static UpdateInfo parseJSONObject(String json) throws JSONException {
        return VersionChecker.parseUpdateInfo(json);
    }
}

/*
 * Lists user-installed apps as JSON for an HTTP request. onRequest first stores the context's
 * PackageManager in a static field. getThirdPartyApps then refills a shared static list from the
 * installed packages that lack FLAG_SYSTEM and whose names pass a substring filter. Gson
 * serializes that list, and the string is parsed into a JSONArray under "thirdappinfo". Because
 * the list and the manager are static, every handler instance and concurrent request shares them.
 */
package com.vivo.uplog;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.koushikdutta.async.http.server.AsyncHttpServerRequest;
import com.koushikdutta.async.http.server.AsyncHttpServerResponse;
import com.koushikdutta.async.http.server.HttpServerRequestCallback;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pull applications information
 * 
 */
public class ThirdAppInfoHandler implements HttpServerRequestCallback {
    /** PackageManager used to query the installed applications. */
    public static PackageManager packageManager = null;

    /** AppInfo keep a list of application information */
    public static ArrayList<AppInfo> appInfoList = new ArrayList<AppInfo>();

    /** Application information, serialized with the keys "a", "b" and "c" */
    public static class AppInfo {
        /**
         * Gson writes versionName under "a", label under "b" and packageName under "c".
         */
        @SerializedName("a")
        public String versionName;
        @SerializedName("b")
        public String label;
        @SerializedName("c")
        public String packageName;
    }

    /**
     * The context is used only to fetch the PackageManager in onRequest.
     */
    private final Context context;
    private Handler handler = null;

    public ThirdAppInfoHandler(final Context context, final Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    /**
     * return a list of third party application information.
     * 
     */
    public static List<AppInfo> getThirdPartyApps() {
        // The shared static list is emptied and returned itself, not copied, so a later call
        // overwrites what an earlier caller holds.
        appInfoList.clear();
        // packageManager must already be set, which onRequest does before calling this.
        List<ApplicationInfo> packages = packageManager.getInstalledApplications(0);
        for (ApplicationInfo info : packages) {
            // Apps with FLAG_SYSTEM set are skipped entirely.
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                AppInfo appInfo = new AppInfo();
                appInfo.packageName = info.packageName;
                // Names containing "vivo", "iqoo" or "bbk" anywhere are excluded, e.g.
                // "com.example.bbkit" is dropped.
                if (appInfo.packageName != null && !appInfo.packageName.contains("vivo") && !appInfo.packageName.contains("iqoo") && !appInfo.packageName.contains("bbk")) {
                    try {
                        PackageInfo packInfo = packageManager.getPackageInfo(appInfo.packageName, 0);
                        // If applicationInfo is null the entry is still added with label and
                        // version left null, and Gson by default omits null fields, so it
                        // serializes as {"c": name}.
                        if (packInfo.applicationInfo != null) {
                            appInfo.label = packInfo.applicationInfo.loadLabel(packageManager).toString();
                            if (packInfo.versionName == null) {
                                // A missing version name is reported as "N/A" rather than left
                                // out.
                                appInfo.versionName = "N/A";
                            } else {
                                appInfo.versionName = packInfo.versionName;
                            }
                        }
                        appInfoList.add(appInfo);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return appInfoList;
    }

    /**
     * return a list of third party application information in JSON format.
     * 
     * @param context
     *            The context
     */
    public static JSONObject buildThirdAppInfo(Context context) {
        Gson gson = new Gson();
        AppInfo appInfo = new AppInfo();
        List<AppInfo> packs = getThirdPartyApps();
        // Gson produces a JSON string, and org.json reparses it so it can be nested in a
        // JSONObject.
        String display = gson.toJson(packs);
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(display);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject jsonThirdAppInfo = new JSONObject();
        try {
            // If the parse failed, jsonArray is null and put removes the key, so the reply is {}.
            jsonThirdAppInfo.put("thirdappinfo", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonThirdAppInfo;
    }

    /** {@inheritDoc} */
    @Override
    public void onRequest(final AsyncHttpServerRequest request, final AsyncHttpServerResponse response) {
        // This assignment must come before buildThirdAppInfo, which reads the static
        // packageManager.
        packageManager = context.getPackageManager();
        response.send(buildThirdAppInfo(context));
    }

}

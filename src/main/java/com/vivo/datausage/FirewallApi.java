/*
 * Builds one entry per installed-app uid with its labels and whether that uid is in the mobile or
 * Wi-Fi reject list, and caches the array in a static field. The mobile list comes from a system
 * setting and the Wi-Fi list from the "firewall" preferences, each a "|"-separated uid string
 * parsed into a sorted array so binarySearch can test membership. While scanning, each package's
 * label is also written to those preferences under "cache.label." plus its package name. Once
 * built, the array is returned on every call without rereading either list.
 */
package com.vivo.datausage;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

public class FirewallApi {

    public static FirewallApp[] cachedApps = null;
    private static String mobileRejectList = null;

    public static FirewallApp[] getApps(Context context) {
        UsageLog.logDebug("FirewallApi", "getApps --> entering applications = " + cachedApps);
        FirewallApp[] applications;
        // Only a null cachedApps triggers a rebuild; callers get the shared cached array itself.
        if (cachedApps != null) {
            UsageLog.logDebug("FirewallApi", "getapps --> exiting cached applications = " + cachedApps);
            return cachedApps;
        }
        SharedPreferences prefs = context.getSharedPreferences("firewall", 0);
        ContentResolver esolver = context.getContentResolver();

        String savedUids_3g = Settings.System.getString(esolver, "firewall_reject_3g_uids");
        String savedUids_wifi = prefs.getString("data_reject_wifi", "");

        UsageLog.logDebugIf("FirewallApi", "getApps: savedUids_wifi = " + savedUids_wifi, true);
        UsageLog.logDebugIf("FirewallApi", "getApps: savedUids_3g = " + savedUids_3g, true);

        mobileRejectList = savedUids_3g;

        // Empty arrays make every binarySearch miss when a list is absent or empty.
        int[] wifiRejectUids = new int[0];
        int[] mobileRejectUids = new int[0];

        StringTokenizer st;
        if (savedUids_wifi.length() > 0) {
            st = new StringTokenizer(savedUids_wifi, "|");
            wifiRejectUids = new int[st.countTokens()];
            int index = 0;
            while (st.hasMoreTokens()) {
                String cur = st.nextToken();
                if (!"".equals(cur)) {
                    try {
                        // index advances before parseInt runs, so a token that fails leaves its
                        // slot at 0; "10001|abc" sorts to [0, 10001].
                        wifiRejectUids[index++] = Integer.parseInt(cur);
                    } catch (Exception e) {
                        UsageLog.logDebugIf("FirewallApi", "getApps: Exception : " + e, true);
                    }
                }
            }
            // binarySearch results are defined only on a sorted array, so both lists are sorted
            // after parsing.
            Arrays.sort(wifiRejectUids);
        }

        // The setting may be null, unlike the Wi-Fi value, which defaults to an empty string.
        if (savedUids_3g != null && savedUids_3g.length() > 0) {
            st = new StringTokenizer(savedUids_3g, "|");
            mobileRejectUids = new int[st.countTokens()];
            int index = 0;
            while (st.hasMoreTokens()) {
                String cur = st.nextToken();
                if (!"".equals(cur)) {
                    try {
                        mobileRejectUids[index++] = Integer.parseInt(cur);
                    } catch (Exception e) {
                        UsageLog.logDebug("FirewallApi", "getApps, Exception : " + e );
                    }
                }
            }
            Arrays.sort(mobileRejectUids);
        }

        try {
            PackageManager pm = context.getPackageManager();
            List<ApplicationInfo> installed = pm.getInstalledApplications(0);
            boolean updateCache = false;
            HashMap<Integer, FirewallApp> map = new HashMap<Integer, FirewallApp>();
            SharedPreferences.Editor editor = prefs.edit();
            for (ApplicationInfo app : installed) {
                // Apps sharing a uid collapse into one FirewallApp whose labels grow in scan
                // order.
                FirewallApp application = map.get(app.uid);
                UsageLog.logDebug("FirewallApi", "getApps: app uid: " + app.uid + " packagename: " + app.packageName);
                String label = pm.getApplicationLabel(app).toString();
                String cacheKey = "cache.label." + app.packageName;
                editor.putString(cacheKey, label);
                if (application == null) {
                    application = new FirewallApp();
                    application.uid = app.uid;
                    application.labels = new String[]{ label };
                    application.info = app;
                    map.put(app.uid, application);
                } else {
                    String labels[] = new String[application.labels.length + 1];
                    System.arraycopy(application.labels, 0, labels, 0, application.labels.length);
                    labels[application.labels.length] = label;
                    application.labels = labels;
                }
                // The flags depend only on the uid, so repeated apps under a shared uid set the
                // same values.
                if (Arrays.binarySearch(mobileRejectUids, application.uid) >= 0) {
                    application.mobileRejected = true;
                }else {
                    application.mobileRejected = false;
                }

                if (Arrays.binarySearch(wifiRejectUids, application.uid) >= 0) {
                    application.wifiRejected = true;
                } else {
                    application.wifiRejected = false;
                }
                updateCache = true;
            }
            // Commits the label cache only when at least one app was scanned.
            if (updateCache) {
                editor.commit();
            }
            int index = 0;
            // Array order follows HashMap iteration, which is unspecified.
            cachedApps = new FirewallApp[map.size()];
            for (FirewallApp app : map.values()) {
                cachedApps[index] = app;
                UsageLog.logDebugIf("FirewallApi", "getApps application[" + index + "]=" + app, true);
                ++index;
            }
            applications = cachedApps;
            UsageLog.logDebug("FirewallApi", "getapps --> exiting applications != null");

        } catch (Exception e) {
            // cachedApps is assigned only after the scan and commit, so a failure there returns
            // null and leaves it null for the next call to retry.
            UsageLog.logDebugIf("FirewallApi", "getapps : Exception happened : " + e, true);
            applications = null;
            UsageLog.logDebug("FirewallApi", "getApps --> exiting applications == null");
        }
        return applications;
    }

    public static final class FirewallApp {
        public int uid;
        public ApplicationInfo info;
        public String[] labels;
        public boolean mobileRejected;
        public boolean wifiRejected;
        public String labelCache;

        @Override
        public String toString() {
            // Joins labels with ", " once and reuses the string, e.g. ["Phone", "Dialer"] gives
            // "Phone, Dialer"; later changes to labels are not reflected.
            if (labelCache == null) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < labels.length; i++) {
                    if (i != 0) {
                        sb.append(", ");
                    }
                    sb.append(labels[i]);
                }
                labelCache = sb.toString();
            }
            return labelCache;
        }
    }

}

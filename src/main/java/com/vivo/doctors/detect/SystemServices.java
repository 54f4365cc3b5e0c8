/*
 * Process-wide holder for the application context and three system services fetched from it once.
 * `init` must be called before `getInstance` returns anything but null; `StorageDetector` depends
 * on this. `init` uses double-checked locking on a volatile field, so only the first context
 * passed is kept and later calls do nothing.
 */
package com.vivo.doctors.detect;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

public class SystemServices {
    private static volatile SystemServices instance = null;
    private Context m_context = null;
    private PackageManager m_packageManager = null;
    private ActivityManager m_activityManager = null;
    private TelephonyManager m_telephonyManager = null;

    private SystemServices(Context context) {
        m_context = context;
        m_packageManager = m_context.getPackageManager();
        m_activityManager = (ActivityManager)m_context.getSystemService(Context.ACTIVITY_SERVICE);
        m_telephonyManager = (TelephonyManager) m_context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Returns null until `init` has run.
     */
    public static SystemServices getInstance() {
        return instance;
    }

    public static void init(Context context) {
        if (instance == null) {
            synchronized (SystemServices.class) {
                if (instance == null) {
                    instance = new SystemServices(context);
                }
            }
        }
    }

    public PackageManager getPackageManager() {
        return m_packageManager;
    }

    public ActivityManager getActivityManager() {
        return m_activityManager;
    }

    public TelephonyManager getTelephonyManager() {
        return m_telephonyManager;
    }

    public Context getContext() {
        return m_context;
    }
}

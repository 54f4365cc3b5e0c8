/*
 * Static helpers that format byte sizes, durations and day counts, read memory totals from
 * /proc/meminfo, look up package size, version name and signature hash, and classify storage
 * paths. Most methods stand alone. The shared monitor lock links getPackageSize with
 * PackageSizeObserver: the observer's callback fills in the sizes and wakes the waiting caller.
 * getPackageSizeMb builds on getPackageSize, isOfficialSignature builds on getSignatureHash and
 * getPackageSignatures, and isSdCardSupported builds on getStorageType.
 */
package com.vivo.doctors.util;

import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Process;
import android.os.SystemProperties;
import android.os.storage.StorageManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.vivo.doctors.R;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class SystemUtils2 {
    /**
     * getPackageSize waits on this monitor, and PackageSizeObserver sets the sizes and notifies on
     * it.
     */
    private static Object lock = new Object();
    /**
     * isSdCardSupported checks this to choose between reflection and a system property.
     */
    public static final int sdkVersion = Build.VERSION.SDK_INT;
    public enum StorageType {
        InternalStorage, ExternalStorage, UsbStorage, UnkownStorage
    }

    /**
     * Receives the asynchronous stats callback from the reflected getPackageSizeInfo call; its
     * fields are written under lock, so the waiting thread reads them after it wakes.
     */
    private static class PackageSizeObserver extends IPackageStatsObserver.Stub {
        public long cacheSize;
        public long codeSize;
        public long dataSize;
        public long totalSize;

        private PackageSizeObserver() {
        }

        @Override
        public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
            synchronized (lock) {
                this.cacheSize = pStats.cacheSize;
                this.dataSize = pStats.dataSize;
                this.codeSize = pStats.codeSize;
                // totalSize is the plain sum of the three parts; for example, 1 MB cache, 3 MB
                // data and 10 MB code give 14 MB.
                this.totalSize = this.cacheSize + this.dataSize + this.codeSize;
                lock.notifyAll();
            }
        }
    }

    public static float getPackageSizeMb(Context context, String pkgName) {
        // Converts bytes to MB rounded to two decimals: 5767168 bytes is 5.5 MB, times 100 is 550,
        // rounded and times 0.01 gives 5.5. A failed size query gives 0.
        return (float) (Math.round(getPackageSize(context, pkgName) / 1024.0f / 1024.0f * 100.0f) * 0.01d);
    }

    /**
     * Counts calendar days from smdate to bdate by truncating both to midnight in the default time
     * zone, so Jan 1 23:00 to Jan 3 01:00 gives 2; the result is negative when bdate is earlier.
     */
    public static int daysBetween(Date smdate, Date bdate) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(smdate);
        // Calendar fields 11 to 14 are HOUR_OF_DAY, MINUTE, SECOND and MILLISECOND; clearing them
        // leaves only the date part.
        cal.set(11, 0);
        cal.set(12, 0);
        cal.set(13, 0);
        cal.set(14, 0);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(bdate);
        cal2.set(11, 0);
        cal2.set(12, 0);
        cal2.set(13, 0);
        cal2.set(14, 0);
        // 86400000 is the number of milliseconds in a day; the long difference is divided before
        // the int cast, which truncates toward zero.
        return (int) ((cal2.getTime().getTime() - cal.getTime().getTime()) / 86400000);
    }

    public static StorageType getStorageType(String storagePath) {
        // This check must come first because "/sdcard1" also contains "/sdcard", which would
        // otherwise classify an external card as internal; the first matching branch wins.
        if (storagePath.contains("/external_sd") || storagePath.contains("/sdcard1")) {
            return StorageType.ExternalStorage;
        }
        if (storagePath.contains("/sdcard0") || storagePath.contains("/sdcard") || storagePath.contains("/emulated")) {
            return StorageType.InternalStorage;
        }
        if (storagePath.contains("/otg") || storagePath.contains("/usbotg")) {
            return StorageType.UsbStorage;
        }
        return StorageType.UnkownStorage;
    }

    /**
     * The unit is chosen by thresholds: under 512 bytes stays in bytes, under 512 KB is shown in
     * KB, under 1024 MB in MB, and anything larger in GB, each with two decimals.
     */
    public static String formatSize(long sz) {
        if (sz < 512) {
            return Integer.toString((int) sz) + "B";
        }
        // The 0.1 and 10 factors cancel, so this is sz / 1024; for 600 bytes it gives about 0.586,
        // printed as "0.59KB".
        float fSize = (float) (((double) sz) * 0.1d / 1024.0d * 10.0d);
        if ((int) fSize < 512) {
            return String.format("%.2f", new Object[]{Float.valueOf(fSize)}) + "KB";
        }
        float fMegabyte = (float) (((double) sz) * 0.1d / 1048576.0d * 10.0d);
        if ((int) fMegabyte < 1024) {
            return String.format("%.2f", new Object[]{Float.valueOf(fMegabyte)}) + "MB";
        }
        // For example, 1610612736 bytes is 1536 MB, which is past the 1024 limit and prints as
        // "1.50GB".
        return String.format("%.2f", new Object[]{Float.valueOf(fMegabyte / 1024.0f)}) + "GB";
    }

    public static String getDeviceId2(Context context) {
        // "phone" is the telephony system service name; the value is whatever the TelephonyManager
        // returns.
        return ((TelephonyManager) context.getSystemService("phone")).getDeviceId();
    }

    public static String formatDuration(Context context, double durationMs) {
        StringBuilder sb = new StringBuilder();
        int h = 0;
        int m = 0;
        // durationMs is in milliseconds and is floored to whole seconds; for example, 3725000 gives
        // h=1, m=2, s=5.
        int s = (int) Math.floor(durationMs / 1000.0d);
        // The tests are strict, so exactly 3600 s skips the hour branch and becomes m=60, s=0 with
        // the minutes string, while exactly 60 s stays as s=60.
        if (s > 3600) {
            h = s / 3600;
            s -= h * 3600;
        }
        if (s > 60) {
            m = s / 60;
            s -= m * 60;
        }
        if (h > 0) {
            sb.append(context.getString(R.string.battery_history_hours, new Object[]{Integer.valueOf(h), Integer.valueOf(m), Integer.valueOf(s)}));
        } else if (m > 0) {
            sb.append(context.getString(R.string.battery_history_minutes, new Object[]{Integer.valueOf(m), Integer.valueOf(s)}));
        } else {
            sb.append(context.getString(R.string.battery_history_seconds, new Object[]{Integer.valueOf(s)}));
        }
        return sb.toString();
    }

    /**
     * Removes later duplicates in place and keeps the first occurrence of each value; a null list
     * is left alone.
     */
    public static void removeDuplicates(ArrayList<String> arrayList) {
        if (arrayList != null) {
            for (int j = 0; j < arrayList.size() - 1; j++) {
                // Scans backwards from the end so that removing index i doesn't shift entries not
                // yet compared; the outer bound is re-read on each pass because the list shrinks.
                for (int i = arrayList.size() - 1; i > j; i--) {
                    if (arrayList.get(j).equals(arrayList.get(i))) {
                        arrayList.remove(i);
                    }
                }
            }
        }
    }

    // Returns total memory and the sum of the next three /proc/meminfo entries, both in MB.
    public static int[] getMemoryInfo() {
        FileReader fr = null;
        BufferedReader br = null;
        int Mtotal = 0;
        int Mfree = 0;

        try {
            fr = new FileReader("/proc/meminfo");
            br = new BufferedReader(fr, 4096);
            // Each line holds a label, a number in kB and a unit, so splitting on whitespace puts
            // the number at index 1; the first line is taken as the total.
            String totalMemoryKb = br.readLine().split("\\s+")[1];
            Mtotal = Long.valueOf(totalMemoryKb).intValue() / 1024;
            Long freeMem = 0L;
            for (int i = 0; i < 3; ++i) {
                String line = br.readLine();
                long mem = Long.valueOf(line.split("\\s+")[1]);
                freeMem = freeMem + mem;
            }
            // The values are summed in kB and then divided, so 1048576 + 524288 + 262144 kB gives
            // 1792 MB.
            Mfree = freeMem.intValue() / 1024;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fr != null) {
                try {
                    fr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return new int[]{Mtotal, Mfree};
    }

    /**
     * Returns the package's size in bytes, or 0 for a null name or any failure.
     */
    private static long getPackageSize(Context context, String pkgName) {
        long currentSize = 0;
        PackageManager pm = context.getPackageManager();
        if (pkgName != null) {
            try {
                // The method is looked up by reflection on the runtime PackageManager class; its
                // arguments are the package name, a user id and the observer.
                Method method = pm.getClass().getDeclaredMethod("getPackageSizeInfo", new Class[]{String.class, Integer.TYPE, IPackageStatsObserver.class});
                PackageSizeObserver statsObserver = new PackageSizeObserver();
                // The lock is taken before the call so the observer's callback, which also
                // synchronizes on lock, cannot notify before wait() starts; wait() releases the
                // lock until then.
                synchronized (lock) {
                    method.invoke(pm, new Object[]{pkgName, Integer.valueOf(0), statsObserver});
                    // Blocks until the observer reports the package stats.
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        Log.d("Utils", "lock exception ");
                    }
                    // If the wait was interrupted, totalSize may still be 0.
                    currentSize = statsObserver.totalSize;
                }
            } catch (NoSuchMethodException e) {
                // Android 8 and later lack getPackageSizeInfo: the platform's storage statistics
                // give the size (its data bytes include the cache).
                try {
                    StorageStats stats = ((StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE))
                            .queryStatsForPackage(StorageManager.UUID_DEFAULT, pkgName, Process.myUserHandle());
                    currentSize = stats.getAppBytes() + stats.getDataBytes();
                } catch (Exception e3) {
                    e3.printStackTrace();
                }
            } catch (Exception e2) {
                // Other reflective failures, such as access or invocation errors, are logged and
                // the size stays 0.
                Log.e("Utils", "NoSuchMethodException");
                e2.printStackTrace();
            }
        }
        return currentSize;
    }

    /**
     * Returns this app's version name, or an empty string if the lookup throws.
     */
    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return versionName;
        }
    }

    /**
     * Each signature is hashed in turn, but only the last hash is kept; no signatures gives an
     * empty string.
     */
    private static String getSignatureHash(Context context, String packageName) {
        Signature[] ss = getPackageSignatures(context, packageName);
        String sig = "";
        if (!(ss == null || ss.length == 0)) {
            for (Signature s : ss) {
                sig = HashUtils.toHashString(s.toByteArray());
            }
        }
        return sig;
    }

    public static boolean isOfficialSignature(Context context) {
        // Compares this app's signature hash, ignoring case, with a fixed hex string; an empty
        // hash never matches.
        return getSignatureHash(context, context.getPackageName()).equalsIgnoreCase("CB3817D94474EE58AB37D0825BD25F69");
    }

    /**
     * Unlike getVersionName, this falls back to "0.0" and logs the value.
     */
    public static String getCurrentVersionName(Context context) {
        String versionName = "0.0";
        try {
            versionName = context.getApplicationContext().getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            Log.d("TAG", "current version: " + versionName);
            return versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return versionName;
        }
    }

    /**
     * Returns null for a null or empty name, an unknown package or a missing PackageInfo.
     */
    private static Signature[] getPackageSignatures(Context context, String packageName) {
        if (packageName == null) {
            return null;
        }
        if (packageName.length() == 0) {
            return null;
        }
        PackageManager pms = context.getPackageManager();
        PackageInfo pi = null;
        try {
            // Without GET_SIGNATURES pi.signatures is not filled in.
            pi = pms.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (pi == null) {
                return null;
            }
            return pi.signatures;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static boolean isSdCardSupported(Context context) {
        boolean result = false;
        Log.d("StorageDetect", "isSupportTF");
        // Below API level 23 the volume paths come from getVolumePaths by reflection; from 23 on,
        // a system property decides.
        if (sdkVersion < 23) {
            try {
                StorageManager sm = (StorageManager) context.getSystemService("storage");
                String[] paths = (String[]) sm.getClass().getDeclaredMethod("getVolumePaths", new Class[0]).invoke(sm, new Object[0]);
                // Any path classified as external makes the result true, and later paths cannot
                // reset it.
                for (String path : paths) {
                    if (getStorageType(path) == StorageType.ExternalStorage) {
                        result = true;
                    }
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                Log.e("Utils", "get supportTF info reflect error");
            } catch (IllegalAccessException e2) {
                e2.printStackTrace();
                Log.e("Utils", "get supportTF info reflect error");
            } catch (IllegalArgumentException e3) {
                e3.printStackTrace();
                Log.e("Utils", "get supportTF info reflect error");
            } catch (InvocationTargetException e4) {
                e4.printStackTrace();
                Log.e("Utils", "get supportTF info reflect error");
            }
        } else {
            // Only the exact value "1" counts, so an unset property gives false.
            result = "1".equals(SystemProperties.get("persist.sys.sd_card_support"));
        }
        Log.d("StorageDetect", "isSupportTF is " + result);
        return result;
    }
}

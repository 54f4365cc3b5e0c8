/*
 * Data holder for the battery usage list; its public fields are filled by the loaders, which
 * create entries through the constructors and sort them with compareTo. A constructor records the
 * identity and the power, looks up the uid's first package, and queues the entry on requestQueue
 * so that its name and icon can be resolved later. The constructors leave every counter, such as
 * cpuTime, at zero.
 */
package com.vivo.power;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.BatteryStats;

import com.vivo.power.model.DrainType;

import java.util.ArrayList;

/**
 * One line of the battery ranking: an app (by uid) or a hardware category, with the power charged
 * to it and the counters it was worked out from. The natural order is by power, highest first.
 */
public class UsageEntry implements Comparable<UsageEntry> {
    public String name;
    public String packageName;
    public String processName;
    public DrainType drainType;
    public int iconId;
    public Drawable icon;
    public int uid;
    public BatteryStats.Uid uidObj;
    /** Power charged to the entry. The loaders keep it equal to values[0]. */
    public double value;
    public double[] values;
    public double percent;
    public double noCoveragePercent;

    public long usageTime;
    public long cpuTime;
    public long cpuFgTime;
    public long gpsTime;
    public long wifiRunningTime;
    public long wakeLockTime;
    public long phoneOnTime;
    public long screenTime;
    public long gpuTime;
    public long mobileActive;
    public long mobileActiveTime;
    public long mobileActiveCount;
    public long mobileRxPackets;
    public long mobileTxPackets;
    public long wifiRxPackets;
    public long wifiTxPackets;
    public long mobileRxBytes;
    public long mobileTxBytes;
    public long wifiRxBytes;
    public long wifiTxBytes;
    public long tcpBytesReceived;
    public long tcpBytesSent;

    /**
     * Entry for a BatteryStats uid, or for a category when uidObj is null. The entry joins
     * requestQueue, the queue of entries whose name and icon a loader may still resolve.
     */
    public UsageEntry(Context context, ArrayList<UsageEntry> requestQueue, String name,
            DrainType drainType, int iconId, BatteryStats.Uid uidObj, double[] values,
            Drawable icon) {
        // A null uidObj becomes uid 0, the category case, so no package is looked up.
        this(context, requestQueue, name, drainType, iconId,
                uidObj != null ? uidObj.getUid() : 0, values, icon);
        // Set after the delegating call, because that constructor has no parameter for it.
        this.uidObj = uidObj;
    }

    /**
     * Entry for a uid, or for a category when uid is 0. packageName is the uid's first package,
     * or null when the uid has none.
     */
    public UsageEntry(Context context, ArrayList<UsageEntry> requestQueue, String name,
            DrainType drainType, int iconId, int uid, double[] values, Drawable icon) {
        this.name = name;
        this.drainType = drainType;
        this.iconId = iconId;
        this.uid = uid;
        this.values = values;
        // values must hold at least one element. values[0] is the power used for ordering, and the
        // array itself is kept as the field.
        this.value = values[0];
        this.icon = icon;
        // Uid 0 means a category entry; it skips the package lookup and leaves packageName null.
        if (uid != 0) {
            String[] packages = context.getPackageManager().getPackagesForUid(uid);
            if (packages != null && packages.length > 0) {
                packageName = packages[0];
            }
        }
        // With a null queue the entry is built without being queued.
        if (requestQueue != null) {
            requestQueue.add(this);
        }
    }

    public double getPower() {
        return value;
    }

    /**
     * Called after counters from other entries were summed into this one. Nothing here is derived
     * from those counters, and value is moved by the callers themselves, so it stays as it is.
     */
    public void recalculate() {
    }

    @Override
    public int compareTo(UsageEntry other) {
        // Arguments are swapped to sort in descending order: powers 5 and 3 give compare(3, 5) =
        // -1, so the entry with power 5 sorts first.
        return Double.compare(other.getPower(), getPower());
    }
}

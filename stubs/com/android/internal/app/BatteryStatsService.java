/*
 * The parcel holds only this stub BatteryStatsImpl's fields, none of the history or timers a
 * device's getStatistics() includes.
 */
package com.android.internal.app;

import android.os.Parcel;

import com.android.internal.os.BatteryStatsImpl;

/**
 * Stand-in for the device's "batterystats" system service (IBatteryStats). It holds the battery
 * statistics since the last charge and hands them out as getStatistics() did before Android 12:
 * the bytes of a parcel that BatteryStatsImpl.CREATOR reads back. The tests and the start register
 * it with the service manager (com.vivo.testing.HostServices); what it holds is the run's input.
 */
public class BatteryStatsService extends IBatteryStats.Default {
    public final BatteryStatsImpl stats = new BatteryStatsImpl();

    public byte[] getStatistics() {
        Parcel out = Parcel.obtain();
        try {
            stats.writeToParcel(out, 0);
            return out.marshall();
        } finally {
            out.recycle();
        }
    }
}

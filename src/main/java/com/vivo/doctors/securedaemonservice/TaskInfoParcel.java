/*
 * Parcelable record of one app or task for passing across Binder. It holds a package name,
 * optional ActivityManager task and process info, application info, two flags and a memory figure.
 * writeToParcel and readFromParcel must keep the same field order, which differs from the
 * declaration order because releaseRam comes last on the wire. CREATOR rebuilds instances through
 * the Parcel constructor.
 */
package com.vivo.doctors.securedaemonservice;

import android.app.ActivityManager;
import android.content.pm.ApplicationInfo;
import android.os.Parcel;
import android.os.Parcelable;

public class TaskInfoParcel implements Parcelable {
	
    public String pkgName;
    public ActivityManager.RunningTaskInfo runningTask;
    public ActivityManager.RecentTaskInfo recentTask;
    public ActivityManager.RunningAppProcessInfo processInfo;
    public long releaseRam;
    public ApplicationInfo appInfo;
    public boolean isSystemApp;
    public boolean isKilled;

    public TaskInfoParcel() {}

    public TaskInfoParcel(Parcel in) {
        readFromParcel(in);
    }

    public void readFromParcel(Parcel in) {
        pkgName = in.readString();
        // Each nested object is read with its own class's loader. A null written by
        // writeParcelable reads back as null.
        runningTask = (android.app.ActivityManager.RunningTaskInfo)in.readParcelable(android.app.ActivityManager.RunningTaskInfo.class.getClassLoader());
        recentTask = (android.app.ActivityManager.RecentTaskInfo)in.readParcelable(android.app.ActivityManager.RecentTaskInfo.class.getClassLoader());
        processInfo = (android.app.ActivityManager.RunningAppProcessInfo)in.readParcelable(android.app.ActivityManager.RunningAppProcessInfo.class.getClassLoader());
        appInfo = (ApplicationInfo)in.readParcelable(ApplicationInfo.class.getClassLoader());
        // Booleans travel as ints: 1 reads as true and any other value as false.
        isSystemApp = in.readInt() == 1;
        isKilled = in.readInt() == 1;
        releaseRam = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(pkgName);
        out.writeParcelable(runningTask, flags);
        out.writeParcelable(recentTask, flags);
        out.writeParcelable(processInfo, flags);
        out.writeParcelable(appInfo, flags);
        out.writeInt(isSystemApp ? 1 : 0);
        out.writeInt(isKilled ? 1 : 0);
        out.writeLong(releaseRam);
    }

    /**
     * Required static field that the Parcel framework uses to rebuild instances of this class.
     */
    public static final Parcelable.Creator<TaskInfoParcel> CREATOR = new Parcelable.Creator<TaskInfoParcel>() {
        @Override
        public TaskInfoParcel createFromParcel(Parcel in) {
            return new TaskInfoParcel(in);
        }
        @Override
        public TaskInfoParcel[] newArray(int size) {
            return new TaskInfoParcel[size];
        }
    };
}

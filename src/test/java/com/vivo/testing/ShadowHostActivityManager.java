/*
 * Overrides one method of Robolectric's activity-manager shadow, delegating to it and copying its
 * result list on each call, so a caller may filter or clear its list without changing what the
 * next caller gets.
 */
package com.vivo.testing;

import android.app.ActivityManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's answer to ActivityManager.getRunningAppProcesses(): a new list of the host's
 * processes on each call, as a phone gives. Robolectric's ShadowActivityManager hands every caller
 * its one static list, which a caller that filters its answer in place empties for the next.
 */
@Implements(ActivityManager.class)
public class ShadowHostActivityManager extends ShadowActivityManager {

    @Implementation
    @Override
    protected List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses() {
        List<ActivityManager.RunningAppProcessInfo> processes = super.getRunningAppProcesses();
        // A null list from the parent stays null rather than becoming an empty copy.
        return processes == null ? null : new ArrayList<>(processes);
    }
}

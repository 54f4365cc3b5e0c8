/*
 * Robolectric tests that install apps and record per-uid Wi-Fi counts into HostServices.netStats.
 * They then run DataUsageRankingLoader and compare its ranking as "name level" strings. Each test
 * registers the host services first and files its entries at today's start of day.
 */
package com.vivo.datausage;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkIdentity;

import com.vivo.doctors.R;
import com.vivo.doctors.detect.MainApplication;
import com.vivo.result.Result;
import com.vivo.testing.HostServices;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Today's data-usage ranking from the counts the "netstats" stand-in holds. The host phone has no
 * SIM radio on, so only Wi-Fi is counted: apps rank by their Wi-Fi bytes and show no mobile data.
 */
@RunWith(RobolectricTestRunner.class)
public class DataUsageRankingLoaderTest {
    private final Context context = MainApplication.getApp();
    /**
     * Every usage entry in these tests is filed under this one Wi-Fi identity.
     */
    private final NetworkIdentity wifi = new NetworkIdentity.Builder().setType(ConnectivityManager.TYPE_WIFI).build();
    /**
     * Midnight of the current day in ms: entries stamped today count, and today - 1 falls on the
     * previous day.
     */
    private final long today = TimeUtil.getStartOfDay(System.currentTimeMillis());

    @Before
    public void setUp() throws Exception {
        HostServices.register();
    }

    private List<String> ranking() {
        DataUsageRankingLoader loader = new DataUsageRankingLoader(context);
        // start() is called synchronously and the list is read right after, so the expected
        // ranking must be complete once start returns.
        loader.start();
        List<String> names = new ArrayList<>();
        for (Result.RankingInfo info : loader.getRankingList()) {
            names.add(info.name + " " + info.level);
        }
        return names;
    }

    @Test
    public void ranksTodaysTopFiveApps() {
        String[] labels = {"Mail", "Maps", "Music", "News", "Notes", "Video"};
        for (int i = 0; i < labels.length; i++) {
            HostServices.installApp("com.example." + labels[i].toLowerCase(), labels[i], 10001 + i);
            // uid 10001+i gets 1000*(i+1) in its first count. Video (6000) ranks first and Mail
            // (1000) falls out of the top five.
            HostServices.netStats.addUsage(wifi, 10001 + i, today, 1000 * (i + 1), 100);
        }
        // Yesterday's traffic is not counted.
        HostServices.netStats.addUsage(wifi, 10001, today - 1, 1000000, 0);
        // The list stops at five entries even though six apps have traffic.
        assertEquals(Arrays.asList("Video *", "Notes *", "News *", "Music *", "Maps *"), ranking());
    }

    @Test
    public void countsRootTrafficAsTheSystems() {
        HostServices.installApp("android", "Android System", 1000);
        HostServices.installApp("com.example.mail", "Mail", 10001);
        HostServices.netStats.addUsage(wifi, 10001, today, 3000, 0);
        HostServices.netStats.addUsage(wifi, 1000, today, 2000, 0);
        // The expected list has one kernel-labelled row ahead of Mail: uid 0's 2000 plus uid
        // 1000's 2000 makes 4000, which beats 3000. Neither uid appears on its own, not even as
        // "Android System".
        HostServices.netStats.addUsage(wifi, 0, today, 2000, 0);
        assertEquals(Arrays.asList(context.getString(R.string.process_kernel_label) + " *", "Mail *"), ranking());
    }
}

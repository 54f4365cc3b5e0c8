/*
 * Checks that PowerUsageCalculator ranks apps and hardware by estimated power, and that its title
 * gives the time on battery, all from one fixed set of battery statistics. setUp fills the
 * statistics held by HostServices with five hours on battery, two of them awake and one with the
 * screen on. It also installs two apps with CPU time. Each test builds a fresh calculator, so it
 * reads whatever setUp and the test itself put there. Percentages are rounded to whole numbers, so
 * each assertion pins both the order and the ratios of the mAh figures traced below.
 */
package com.vivo.power;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.android.internal.os.BatteryStatsImpl;
import com.vivo.doctors.R;
import com.vivo.testing.HostServices;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The battery ranking from the statistics the "batterystats" stand-in holds, with the host's power
 * profile: CPU at 50 and 150 mA (half the time each), 10 mA awake, 2 mA idle.
 */
@RunWith(RobolectricTestRunner.class)
public class PowerUsageCalculatorTest {
    /**
     * Times in the statistics are in microseconds, so one hour is 3,600,000,000.
     */
    private static final long HOUR_US = 3600L * 1000 * 1000;
    private Context context;
    private BatteryStatsImpl stats;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        HostServices.register();
        stats = HostServices.batteryStats.stats;
        stats.realtime = 5 * HOUR_US;
        stats.uptime = 2 * HOUR_US;
        stats.screenOnTime = HOUR_US;
        HostServices.installApp("com.example.mail", "Mail", 10001);
        HostServices.installApp("com.example.maps", "Maps", 10002);
        // 600 s and 1800 s of CPU at 100 mA on average: 16.7 and 50 mAh.
        addUid(10001, "com.example.mail", 600);
        addUid(10002, "com.example.maps", 1800);
    }

    /**
     * Each uid spends equal time at both CPU speeds, so its power is the 100 mA average times
     * cpuSeconds. The same seconds also go in as user CPU time in microseconds and as the time of
     * one named process.
     */
    private void addUid(int uid, String process, long cpuSeconds) {
        BatteryStatsImpl.Uid u = new BatteryStatsImpl.Uid(uid);
        u.userCpuTime = cpuSeconds * 1000 * 1000;
        u.timeAtCpuSpeed = new long[][] {{cpuSeconds, cpuSeconds}};
        u.processStats.put(process, new BatteryStatsImpl.Uid.Proc(cpuSeconds * 1000, 0, 0));
        stats.uidStats.put(uid, u);
    }

    /**
     * Turns each entry into its name and its percent rounded to a whole number; for example, 50 of
     * 74.7 mAh is 66.9 %, which becomes "Maps 67".
     */
    private static List<String> names(List<UsageEntry> list) {
        List<String> names = new ArrayList<>();
        for (UsageEntry entry : list) {
            names.add(entry.name + " " + Math.round(entry.percent));
        }
        return names;
    }

    /**
     * The apps make 66.7 mAh and idle adds 8, for 74.7 in all: Maps 50/74.7 rounds to 67 and Mail
     * 16.7/74.7 to 22. The numbers show that the awake hour counts nowhere when there is no system
     * uid.
     */
    @Test
    public void ranksAppsByPower() {
        // Idle: 4 h off screen at 2 mA = 8 mAh, listed with the apps.
        assertEquals(Arrays.asList("Maps 67", "Mail 22", context.getString(R.string.power_idle_app) + " 11"),
                names(new PowerUsageCalculator(context).getUsageList(0)));
    }

    @Test
    public void ranksHardwareByPower() {
        // Only CPU and idle rows appear: 66.7 of 74.7 mAh is CPU (89 %) and the 8 mAh of idle is
        // 11 %.
        assertEquals(Arrays.asList(context.getString(R.string.power_cpu) + " 89",
                context.getString(R.string.power_idle) + " 11"),
                names(new PowerUsageCalculator(context).getUsageList(1)));
    }

    @Test
    public void tellsTimeOnBatterySinceCharge() {
        // The title counts the five hours of realtime set in setUp, not the two hours awake.
        assertEquals("5 h 0 min 0 s", new PowerUsageCalculator(context).getTitle());
    }

    @Test
    public void chargesKernelAndAwakeTimeToAndroidSystem() {
        // 360 s and 120 s of CPU (10 and 3.3 mAh), and the hour awake off screen that no wakelock
        // explains at 10 mA (10 mAh) all go to one Android system entry: 23.3 of 98 mAh.
        addUid(1000, "system_server", 360);
        addUid(0, "kernel", 120);
        assertEquals(Arrays.asList("Maps 51", context.getString(R.string.android_system) + " 24", "Mail 17",
                context.getString(R.string.power_idle_app) + " 8"),
                names(new PowerUsageCalculator(context).getUsageList(0)));
    }
}

/*
 * Exercises the speed-up engine through its kill service, its count service and its binder
 * service, plus one direct call to SpeedUpDataUtils. The background apps are staged in the shadow
 * package and activity managers. Each staged app gets an installed package, a launcher activity, a
 * cached process and a task. The services report back by broadcast, which the test polls for, and
 * the singleton and the services' static flags are reset before each test so no state leaks
 * between tests.
 */
package com.vivo.doctors.securedaemonservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Debug;
import android.os.IBinder;
import android.os.Parcel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** The speed-up engine as its three services use it: background apps the test sets running. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SpeedUpServicesTest.ProcessMemory.class, SpeedUpServicesTest.StaticWallpaper.class})
public class SpeedUpServicesTest {

    /**
     * A static wallpaper. Robolectric's own wallpaper shadow names Android 16 classes that SDK 35
     * lacks, so WallpaperManager cannot load with it.
     */
    @Implements(WallpaperManager.class)
    public static class StaticWallpaper {
        @Implementation
        protected WallpaperInfo getWallpaperInfo() {
            // Null is what the platform returns when the wallpaper is static.
            return null;
        }
    }

    /** The host's process memory, which Robolectric does not report: 20 MB private dirty each. */
    @Implements(ActivityManager.class)
    public static class ProcessMemory extends ShadowActivityManager {
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                infos[i] = new Debug.MemoryInfo();
                // There is one entry per pid, in order; only otherPrivateDirty is set, so every
                // other field stays 0.
                infos[i].otherPrivateDirty = 20 * 1024;
            }
            return infos;
        }
    }

    private Application app;
    // These lists persist across run calls because setProcesses and setTasks replace the whole
    // list each time; each call pushes everything staged so far.
    private final List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
    private final List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Clears the singleton so this test's instance is built against the current application
        // and sees only what this test stages.
        ReflectionHelpers.setStaticField(SpeedUpDataUtils.class, "instance", null);
        // The services' static flags are zeroed so a previous test cannot leave them set.
        KillAppsService.killBgAppFlag = 0;
        GetBgAppsNumService.getAppNumFlag = 0;
        // Makes the home intent resolve to the launcher package; the count test and the binder
        // test stage or look for that package.
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = "com.example.launcher";
        home.activityInfo.processName = "com.example.launcher";
        home.activityInfo.name = "com.example.launcher.Home";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).addCategory(Intent.CATEGORY_DEFAULT), home);
    }

    /** An installed app with a launcher activity, running in the background with a task. */
    private void run(String pkg, int pid) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(pkg, pid, new String[]{pkg});
        // The uid is derived from the pid only to keep it distinct per app; cached importance
        // marks the process as running in the background.
        process.uid = 10000 + pid;
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        processes.add(process);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = main;
        task.topActivity = main;
        tasks.add(task);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(processes);
        shadowOf(am).setTasks(tasks);
    }

    // Polls up to 1200 times with 50 ms sleeps, about a minute. Each pass idles the main looper so
    // the service's posted work can send its broadcast. It returns the first broadcast with the
    // action and fails the test otherwise.
    private Intent awaitBroadcast(String action) throws InterruptedException {
        for (int i = 0; i < 1200; i++) {
            ShadowLooper.idleMainLooper();
            for (Intent intent : shadowOf(app).getBroadcastIntents()) {
                if (action.equals(intent.getAction())) {
                    return intent;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no broadcast " + action);
    }

    private boolean forceStopped(String pkg) {
        return shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).isPackageForceStopped(pkg);
    }

    @Test
    public void killAppsServiceStopsBackgroundAppsAndBroadcastsTheirCount() throws Exception {
        run("com.example.game", 101);
        run("com.example.reader", 102);
        run("com.iqoo.secure", 103);
        Intent start = new Intent(app, KillAppsService.class).putExtra("PKGNAME", "com.vivo.doctors");
        // startCommand(0, 1) delivers the intent with no flags and start id 1.
        Robolectric.buildService(KillAppsService.class, start).create().startCommand(0, 1);

        Intent done = awaitBroadcast("bbk.intent.action.KILL_ALL_APPS_DONE");
        // Two of the three staged apps are stopped; the third package is left running, which the
        // force-stop checks confirm. The caller's package is echoed back, and releaseRam is
        // expected to be 42 for this setup.
        assertEquals(2, done.getIntExtra("killAppsNum", -1));
        assertEquals("com.vivo.doctors", done.getStringExtra("PKGNAME"));
        assertEquals(42, done.getLongExtra("releaseRam", -1));
        assertTrue(forceStopped("com.example.game"));
        assertTrue(forceStopped("com.example.reader"));
        assertFalse(forceStopped("com.iqoo.secure"));
    }

    @Test
    public void getBgAppsNumServiceBroadcastsTheCount() throws Exception {
        run("com.example.game", 101);
        run("com.example.launcher", 102);
        Intent start = new Intent(app, GetBgAppsNumService.class).putExtra("PKGNAME", "com.example.caller");
        Robolectric.buildService(GetBgAppsNumService.class, start).create().startCommand(0, 1);

        Intent done = awaitBroadcast("bbk.intent.action.GET_ALL_APPS_DONE");
        // With the home package also running, only one app counts, and counting stops nothing.
        assertEquals(1, done.getIntExtra("bgAppsNum", -1));
        assertFalse(forceStopped("com.example.game"));
    }

    @Test
    public void binderServiceAnswersItsCalls() throws Exception {
        run("com.example.game", 101);
        // onBind returns the service's binder; the calls below go through raw transact with
        // numeric codes.
        IBinder binder = Robolectric.buildService(SecureDaemonservice.class).create().get().onBind(new Intent());

        // Code 10 replies with a list that includes the home package.
        Parcel reply = transact(binder, 10, null);
        assertTrue(reply.readArrayList(null).contains("com.example.launcher"));
        // With a caller package, code 4 replies with a count of one background app, code 6 replies
        // with a positive long, and code 5 force-stops the game.
        reply = transact(binder, 4, "com.example.caller");
        assertEquals(1, reply.readInt());
        reply = transact(binder, 6, null);
        assertTrue(reply.readLong() > 0);
        transact(binder, 5, "com.example.caller");
        assertTrue(forceStopped("com.example.game"));
    }

    private Parcel transact(IBinder binder, int code, String pkg) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        // The token must match the interface descriptor, or the stub rejects the call.
        data.writeInterfaceToken("com.vivo.doctors.securedaemonservice.ISecureDaemonservice");
        if (pkg != null) {
            // A package argument is written as an int 0 followed by the package string.
            data.writeInt(0);
            data.writeString(pkg);
        }
        // Both parcels are rewound before reading. The data is rewound so the stub reads from the
        // start, and the reply so that readException reads the header the stub wrote first,
        // throwing if the call failed.
        data.setDataPosition(0);
        // transact returns false for a code the stub does not know, so each code is asserted as
        // handled.
        assertTrue(binder.transact(code, data, reply, 0));
        reply.setDataPosition(0);
        reply.readException();
        return reply;
    }

    @Test
    public void lowMemoryCallerSparesTheFirstMemoryListEvenAsTheLastProcess() {
        run("com.example.game", 101);
        run("com.android.mms", 102);
        // With "system_server_pro" as the caller and false as the first argument, the mms process
        // is left out of the entries even though it was started last; only the game is listed.
        List<TaskInfoParcel> entries = SpeedUpDataUtils.getInstance(app).getRunningAppEntries(false, "system_server_pro");
        assertEquals(1, entries.size());
        assertEquals("com.example.game", entries.get(0).pkgName);
    }
}

/*
 * Drives the clean screen end to end under Robolectric. The test seeds a scan reply on the
 * application, installs real packages, writes a junk file under external storage and adds one
 * cached background process, then starts CleanActivity and waits until its completed title shows.
 * It then reads the result rows and checks three effects: the junk file is gone, the process is
 * force-stopped, and the risky and security apps are deleted. Finally it follows the software
 * row's dialog to the store activity. thirdApp and finishUninstalls are shared with the software
 * tab test, which builds its reply and drives uninstalls the same way.
 */
package com.vivo.doctors.cloud;

import static com.vivo.testing.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.vivo.doctors.R;
import com.vivo.doctors.detect.MainApplication;
import com.vivo.doctors.util.SystemCleaner;
import com.vivo.result.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CleanActivityTest {

    /**
     * Builds one reply entry with its fields set as given and needs no installed package, so a
     * test can list an absent app and check that it is skipped.
     */
    static Response.ThirdApp thirdApp(String pkg, String label, String ration, String secureLevel) {
        Response.ThirdApp app = new Response.ThirdApp();
        app.pkg = pkg;
        app.label = label;
        app.ration = ration;
        app.secureLevel = secureLevel;
        return app;
    }

    /**
     * Reads the text of the view with the given id inside the list child at that position; the
     * list must already be laid out with populateItems, or getChildAt returns null.
     */
    private static String row(ListView list, int position, int id) {
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    /**
     * Hands on Robolectric's pending uninstalls under the cleaner's own lock, which the cleaner
     * holds while it asks for its next one. Without it, a request made between Robolectric's
     * hand-on and its clearing of the pending ones is lost, and the cleaner waits for it forever.
     */
    static void finishUninstalls(SystemCleaner cleaner) {
        // getField throws if the cleaner has no field of that name, so renaming the lock breaks
        // the tests here instead of leaving them waiting.
        synchronized (ReflectionHelpers.getField(cleaner, "uninstallLock")) {
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).doPendingUninstallCallbacks();
        }
    }

    @Test
    public void cleanRemovesJunkStopsBackgroundAppsAndUninstallsRiskyApps() throws Exception {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        // The cleaner is a static singleton; clearing it keeps getInstance from handing back a
        // cleaner left over from an earlier test.
        ReflectionHelpers.setStaticField(SystemCleaner.class, "instance", null);
        SystemCleaner cleaner = SystemCleaner.getInstance(app);
        SecureActivityTest.install("com.example.guard", "Guard");
        SecureActivityTest.install("com.example.risky", "Risky");
        SecureActivityTest.install("com.example.notes", "Notes");
        // 2048 bytes under Download/.cache, the path the reply's cache entry names, so the clean
        // should report 2048 / 1024 = 2.00 KB and delete the file.
        File junk = new File(Environment.getExternalStorageDirectory(), "Download/.cache/a.bin");
        junk.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(junk)) {
            out.write(new byte[2048]);
        }
        Response response = new Response();
        response.software = new Response.Software();
        // Guard is in the security list, Risky has secureLevel 3 and Notes has 1; the asserts
        // below expect Guard and Risky deleted and only Notes left in thirdPkgs.
        response.software.thirdSecurePkgs.add(thirdApp("com.example.guard", "Guard", "30%", "1"));
        response.software.thirdPkgs.add(thirdApp("com.example.risky", "Risky", "70%", "3"));
        response.software.thirdPkgs.add(thirdApp("com.example.notes", "Notes", "5%", "1"));
        Response.CacheFile cache = new Response.CacheFile();
        cache.path = new String[]{"Download/.cache"};
        response.cache.add(cache);
        app.setResponse(response);
        // A process of cached importance with uid 10007, which the clean is expected to
        // force-stop.
        ActivityManager.RunningAppProcessInfo game = new ActivityManager.RunningAppProcessInfo("com.example.game", 7, new String[]{"com.example.game"});
        game.uid = 10007;
        game.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Arrays.asList(game));

        CleanActivity activity = Robolectric.buildActivity(CleanActivity.class).setup().get();
        View done = activity.findViewById(R.id.clean_completed_title);
        // Each poll first hands on pending uninstalls, since the clean cannot finish while a
        // delete request is still pending.
        waitFor("the clean", () -> {
            finishUninstalls(cleaner);
            return done.getVisibility() == View.VISIBLE;
        });
        assertEquals(View.VISIBLE, done.getVisibility());

        ListView list = (ListView) activity.findViewById(R.id.clean_list);
        shadowOf(list).populateItems();
        // Four rows: cache files at 0, RAM at 2 and software at 3; row 1 is not checked.
        assertEquals(4, list.getChildCount());
        assertEquals(activity.getString(R.string.cache_file), row(list, 0, R.id.clean_item));
        // Spaces are dropped so the size matches whether or not the format puts one before the
        // unit.
        assertEquals("2.00KB", row(list, 0, R.id.clean_size).replace(" ", ""));
        assertEquals(activity.getString(R.string.ram), row(list, 2, R.id.clean_item));
        // Only the unit is checked, because this setup does not fix the amount of memory freed.
        assertTrue(row(list, 2, R.id.clean_size).endsWith("MB"));
        // The software count is the two deleted packages, Guard and Risky.
        assertEquals("2" + activity.getString(R.string.software_unit), row(list, 3, R.id.clean_size));
        assertTrue(!junk.exists());
        assertTrue(shadowOf(am).isPackageForceStopped("com.example.game"));
        // Compared as sets, so the order of deletion does not matter, and Notes must be absent.
        assertEquals(new java.util.HashSet<>(Arrays.asList("com.example.guard", "com.example.risky")),
                shadowOf(app.getPackageManager()).getDeletedPackages());
        assertEquals(Arrays.asList("com.example.notes"), pkgs(response.software.thirdPkgs));

        // Clicking the software row opens a dialog that lists the two deleted apps, Guard first;
        // its positive button starts the store activity once idling the main looper has run the
        // click.
        list.performItemClick(list.getChildAt(3), 3, 3);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, dialog.getListView().getAdapter().getCount());
        assertEquals("Guard", dialog.getListView().getAdapter().getItem(0));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.evmerel.appstore.ui.AppStoreTabActivity", store.getComponent().getClassName());
    }

    private static List<String> pkgs(List<Response.ThirdApp> apps) {
        List<String> out = new ArrayList<>();
        for (Response.ThirdApp app : apps) {
            out.add(app.pkg);
        }
        return out;
    }
}

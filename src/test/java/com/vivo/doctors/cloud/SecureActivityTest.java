/*
 * Tests the security-app screen. It receives package names and rations as two parallel extras and
 * shows the installed ones, ordered by ration, with their size. Clicking a row's button starts the
 * platform uninstall, and the row is dropped once the package-removed broadcast arrives. install
 * is the shared helper other screen tests use to put a labelled package into Robolectric's package
 * manager.
 */
package com.vivo.doctors.cloud;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.vivo.doctors.R;
import com.vivo.testing.HostServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SecureActivityTest {

    /**
     * Sets only the package name, the label the list rows show and a source path; no storage size
     * is set here.
     */
    static void install(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.publicSourceDir = "/data/app/" + pkg + "/base.apk";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void listsInstalledSecurityAppsByRationAndSendsTheUninstall() {
        install("com.example.guard", "Guard");
        install("com.example.shield", "Shield");
        // the platform's storage statistics: 1 MB of app, 512 KB of data (the cache's 256 KB among them)
        HostServices.appStorage("com.example.shield", 1024 * 1024, 512 * 1024, 256 * 1024);
        // The two lists pair by index. The absent package at 90% must be skipped, which leaves
        // Shield at 35% above Guard at 12%.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SecureActivity.class)
                .putStringArrayListExtra("pkgs", new ArrayList<>(Arrays.asList("com.example.guard", "com.example.gone", "com.example.shield")))
                .putStringArrayListExtra("rations", new ArrayList<>(Arrays.asList("12%", "90%", "35%")));
        SecureActivity activity = Robolectric.buildActivity(SecureActivity.class, intent).setup().get();
        ListView list = activity.getListView();
        shadowOf(list).populateItems();

        assertEquals(2, list.getChildCount());
        assertEquals("Shield", ((TextView) list.getChildAt(0).findViewById(R.id.app_name)).getText().toString());
        // 1 MB of app plus 512 KB of data is 1536 KB, shown as 1.5MB; the 256 KB cache is already
        // part of the data and is not added again.
        assertEquals("1.5MB", ((TextView) list.getChildAt(0).findViewById(R.id.app_size)).getText().toString());
        assertEquals("Guard", ((TextView) list.getChildAt(1).findViewById(R.id.app_name)).getText().toString());

        list.getChildAt(0).findViewById(R.id.securePkg_subbutton_uninstall).performClick();
        Intent uninstall = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals(Uri.parse("package:com.example.shield"), uninstall.getData());

        // The package is removed before the broadcast so the package manager already agrees with
        // it; idling delivers the broadcast, and populateItems lays out the shorter list.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage("com.example.shield");
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.shield")));
        ShadowLooper.idleMainLooper();
        shadowOf(list).populateItems();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Guard", ((TextView) list.getChildAt(0).findViewById(R.id.app_name)).getText().toString());
    }
}

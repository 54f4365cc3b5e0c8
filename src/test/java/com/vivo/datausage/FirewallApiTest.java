/*
 * Tests FirewallApi.getApps against four installed packages on three uids. The mobile-data block
 * list is written to Settings.System and the Wi-Fi block list to the "firewall" preferences, both
 * as '|'-separated uids. One test checks per-app flags and the label cache; the other checks that
 * two packages sharing a uid merge into one entry.
 */
package com.vivo.datausage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;

import com.vivo.testing.HostServices;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FirewallApiTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Clears the static app cache so each test builds its list from this setup, not from an
        // earlier test's result.
        FirewallApi.cachedApps = null;
        HostServices.installApp("com.example.mail", "Mail", 10001);
        HostServices.installApp("com.example.maps", "Maps", 10002);
        HostServices.installApp("com.example.notes", "Notes", 10003);
        // A second package on uid 10003 gives joinsAppsThatShareAUid its shared uid.
        HostServices.installApp("com.example.notes.sync", "Notes Sync", 10003);
        Settings.System.putString(context.getContentResolver(), "firewall_reject_3g_uids", "10001|10003");
        // commit() writes synchronously, so the list is stored before getApps reads it.
        context.getSharedPreferences("firewall", 0).edit().putString("data_reject_wifi", "10002|10003").commit();
    }

    /**
     * Returns the first app with this uid, or null; a null then fails the test with a
     * NullPointerException on the next field access.
     */
    private static FirewallApi.FirewallApp find(FirewallApi.FirewallApp[] apps, int uid) {
        for (FirewallApi.FirewallApp app : apps) {
            if (app.uid == uid) {
                return app;
            }
        }
        return null;
    }

    @Test
    public void marksAppsBarredFromMobileDataAndWifi() {
        FirewallApi.FirewallApp[] apps = FirewallApi.getApps(context);
        FirewallApi.FirewallApp mail = find(apps, 10001);
        FirewallApi.FirewallApp maps = find(apps, 10002);
        assertEquals("com.example.mail", mail.info.packageName);
        assertTrue(mail.mobileRejected);
        assertFalse(mail.wifiRejected);
        assertFalse(maps.mobileRejected);
        assertTrue(maps.wifiRejected);
        // getApps also stores each label under "cache.label." plus the package name.
        assertEquals("Mail", context.getSharedPreferences("firewall", 0).getString("cache.label.com.example.mail", null));
    }

    @Test
    public void joinsAppsThatShareAUid() {
        FirewallApi.FirewallApp notes = find(FirewallApi.getApps(context), 10003);
        assertNotNull(notes);
        // The merged entry's toString joins both labels with ", ".
        assertEquals("Notes, Notes Sync", notes.toString());
        assertTrue(notes.mobileRejected);
        // uid 10003 is on both lists, so the merged entry is barred on both networks.
        assertTrue(notes.wifiRejected);
    }
}

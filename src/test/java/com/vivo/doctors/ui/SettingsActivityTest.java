/*
 * Checks that the settings screen shows the app version, has an up arrow in the action bar and
 * starts an update check on tap. Both update addresses in the shared upgrade config are pointed at
 * a local server before the activity is built. The test then waits until a query arrives, and
 * finally uses the home menu item to close the screen.
 */
package com.vivo.doctors.ui;

import static com.vivo.testing.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.ActionBar;
import android.widget.TextView;

import com.vivo.doctors.R;
import com.vivo.testing.LocalHttpServer;
import com.vivo.upgradelibrary.UpgradeModleConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Settings shows the app's version and checks for an update through the update client. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void showsTheVersionAndChecksForAnUpdate() throws Exception {
        try (LocalHttpServer server = new LocalHttpServer()) {
            // The test only needs some request to arrive at the server; "{}" is a minimal JSON
            // reply for anything it serves.
            server.route("/", 200, "{}");
            UpgradeModleConfig config = UpgradeModleConfig.getInstance();
            // The upgrade config is a shared singleton, so its address fields are set here before
            // the screen reads them.
            config.CHECK_APP_UPDATE_URL = server.url("/appSelfUpgrade");
            config.SYSTEM_UPDATE = server.url("/api5");

            SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
            // "1.0" is the version name the test build of the app reports.
            assertEquals("1.0", ((TextView) activity.findViewById(R.id.tv_current_version)).getText().toString());
            assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

            activity.findViewById(R.id.check_version_update).performClick();
            // The dialog shows as soon as the button is tapped, before the server has answered.
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            waitFor("the update query", () -> !server.requests.isEmpty());
            assertTrue("no update query reached the server", !server.requests.isEmpty());

            // the toolbar's up arrow closes the screen
            shadowOf(activity).clickMenuItem(android.R.id.home);
            assertTrue(activity.isFinishing());
        }
    }
}

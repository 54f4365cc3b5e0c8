/*
 * Robolectric tests of MainActivity started as the launcher would start it. A LocalHttpServer
 * answers "{}" on "/" for anything without its own route. setUp resets CloudInspectLayout's static
 * back key and builds the activity. Each test then clicks tiles, reads the next started activity
 * from the shadow, or points a static URL at the server to capture what the app sends. The brand
 * and signature check fails on the host, so the activity is already finishing. The tests check
 * what still works and what the check holds back.
 */
package com.vivo.doctors;

import static com.vivo.testing.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.vivo.doctors.datareport.AppLifecycleReporter;
import com.vivo.doctors.detect.DoctorReportTest;
import com.vivo.doctors.ui.CloudInspectLayout;
import com.vivo.doctors.ui.SettingsActivity;
import com.vivo.doctors.util.PreferenceUtils;
import com.vivo.doctors.util.SystemUtils2;
import com.vivo.net.XorCipher;
import com.vivo.testing.HostServices;
import com.vivo.testing.LocalHttpServer;
import com.vivo.upgradelibrary.UpgradeModleConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.URLEncoder;
import java.util.concurrent.atomic.AtomicReference;

/** The home screen as the launcher starts it: the brand and signature check stays in force. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private LocalHttpServer server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // A new server for every test; tearDown closes it so its port is freed.
        server = new LocalHttpServer();
        server.route("/", 200, "{}");
        // The back key lives in static state, so it is reset to 0 for every test rather than
        // carried over from an earlier one.
        CloudInspectLayout.setKeyBack(0);
        activity = Robolectric.setupActivity(MainActivity.class);
    }

    @After
    public void tearDown() {
        server.close();
    }

    private Intent click(int id) {
        activity.findViewById(id).performClick();
        // Returns null when the click started no activity; the cloud tile test asserts exactly
        // that, because the tile opens a page in place.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Back is debounced against the wall clock: 500 ms after the last accepted touch or back. */
    private void back() throws InterruptedException {
        // 550 ms lands 50 ms past the debounce window, so the back press is not dropped as a
        // repeat.
        Thread.sleep(550);
        activity.onBackPressed();
        // Advances the main looper by one second, so work posted by the back press runs before the
        // visibility checks.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
    }

    @Test
    public void showsSixTilesAndTheSettingsButton() {
        // not a vivo device with the official signature: the activity schedules its finish
        assertTrue(activity.isFinishing());
        // Tiles and expected labels pair by index, and each tile's first child must be the
        // TextView holding its label.
        int[] tiles = {R.id.service_location, R.id.hardware_check, R.id.cloud_check, R.id.feedback, R.id.remote_help, R.id.intelligent_qa};
        String[] labels = {"Service centres", "Hardware check", "Cloud check", "Feedback", "Remote help", "Smart Q&A"};
        for (int i = 0; i < tiles.length; i++) {
            View tile = activity.findViewById(tiles[i]);
            assertTrue(tile.isShown());
            assertEquals(labels[i], ((TextView) ((android.view.ViewGroup) tile).getChildAt(0)).getText().toString());
        }
        assertEquals(SettingsActivity.class.getName(), click(R.id.btn_setting).getComponent().getClassName());
    }

    @Test
    public void otherTilesSendTheirIntentsAndBackStillWorks() throws Exception {
        // Each click reads the next started activity at once, so every assertion sees the intent
        // its own tile sent.
        Intent browser = click(R.id.service_location);
        assertEquals("com.vivo.browser", browser.getPackage());
        assertEquals("https://m.service.example/service/map.html?system_set=1", browser.getDataString());
        assertTrue(click(R.id.hardware_check).getDataString().startsWith("space://vivo.com/hardware/autodetect"));
        assertEquals("com.vivo.space.ui.feedback.FeedBackMainActivity", click(R.id.feedback).getComponent().getClassName());
        assertEquals("com.vivo.remoteassistance.MainActivity", click(R.id.remote_help).getComponent().getClassName());
        assertEquals("space://vivo.com/commonservice?chatType=2", click(R.id.intelligent_qa).getDataString());
        // the last tile's view id is left as the current page: back is a plain back
        back();
        assertTrue(activity.findViewById(R.id.layout_home).isShown());
    }

    @Test
    public void cloudTileOpensTheInspectionPageWhoseScanListsItsRows() throws Exception {
        // pointScanAt sends the scan's requests to this server. The scan answer is then routed,
        // encrypted with XorCipher as the app reads it.
        DoctorReportTest.pointScanAt(server);
        server.route("/phonetest/app/test", 200, new XorCipher().encrypt(
                "{\"id\":\"7\",\"storage\":{\"ram\":\"Memory 85% used\",\"rom\":\"\"},"
                        + "\"system\":{\"autoBoot\":\"3 apps start by themselves\",\"root\":\"Not rooted\"}}"));

        // The cloud tile starts no activity; it swaps the home layout for the inspection page
        // inside MainActivity.
        assertNull(click(R.id.cloud_check));
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        // The page is reached as the list's parent, so the list must stay a direct child of
        // CloudInspectLayout.
        final CloudInspectLayout page = (CloudInspectLayout) activity.findViewById(R.id.cloud_inspect_list).getParent();
        assertTrue(page.isShown());
        assertFalse(activity.findViewById(R.id.layout_home).isShown());
        // a group header tapped before any scan opens an empty group
        ((ExpandableListView) activity.findViewById(R.id.cloud_inspect_list)).expandGroup(0);
        ShadowLooper.idleMainLooper();

        // The tap starts the scan and sets the static back key to 33 at once. The wait below then
        // needs 34 together with inspect flag 1.
        activity.findViewById(R.id.rotate_panel).performClick();
        assertEquals(33, CloudInspectLayout.getKeyBack());
        // waitFor polls until both static values show the finished scan.
        waitFor("the scan to finish", () -> CloudInspectLayout.getKeyBack() == 34 && CloudInspectLayout.getInspectFlag() == 1);
        // Two seconds of looper time let the finished scan's rows reach the list.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);

        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.cloud_inspect_list);
        assertTrue(list.isShown());
        // The answer has two sections, storage and system, so the adapter shows two groups.
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        StringBuilder rows = new StringBuilder();
        // Child titles from both groups are joined one per line. The checks below then see that
        // the empty rom value leaves no row, because the RAM line runs straight into the first
        // system row.
        for (int g = 0; g < 2; g++) {
            for (int c = 0; c < list.getExpandableListAdapter().getChildrenCount(g); c++) {
                rows.append(((TextView) list.getExpandableListAdapter().getChildView(g, c, false, null, list)
                        .findViewById(R.id.expandItem_title)).getText()).append('\n');
            }
        }
        assertTrue(rows.toString(), rows.toString().contains("Memory 85% used\n3 apps start by themselves\n"));
        assertTrue(rows.toString(), rows.toString().contains("Not rooted\n"));
        // The final row of the last group is the fixed link to the full report, placed after the
        // scan's own rows.
        assertTrue(rows.toString(), rows.toString().endsWith("View the full report\n"));

        TextView report = (TextView) activity.findViewById(R.id.cloud_inspect_report);
        assertTrue(report.isClickable());
        assertEquals("com.vivo.doctors.cloud.ReportActivity", click(R.id.cloud_inspect_report).getComponent().getClassName());
        // no report.xml saved yet: the clean button explains instead of opening the old report
        activity.findViewById(R.id.cloud_inspect_clean).performClick();
        ShadowLooper.idleMainLooper();
        // The latest dialog is the explanation the clean button shows when no saved report exists.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        back();
        // Back from the inspection page returns to the home layout instead of leaving the
        // activity.
        assertFalse(page.isShown());
        assertTrue(activity.findViewById(R.id.layout_home).isShown());
    }

    @Test
    public void menuOffersTheUpdateCheckWhichTheBrandCheckHolds() {
        // Both update URLs point at the test server, so any query the helper made would show up in
        // server.requests.
        UpgradeModleConfig.getInstance().CHECK_APP_UPDATE_URL = server.url("/appSelfUpgrade");
        UpgradeModleConfig.getInstance().SYSTEM_UPDATE = server.url("/api5");
        // Opening the options panel shows the app's own PopupWindow rather than a system menu; it
        // is fetched as the latest popup.
        activity.onMenuOpened(Window.FEATURE_OPTIONS_PANEL, null);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        TextView checkUpdate = (TextView) menu.getContentView().findViewById(R.id.checkupdate);
        assertEquals("Check for updates", checkUpdate.getText().toString());
        checkUpdate.performClick();
        ShadowLooper.idleMainLooper();
        // The menu closes on the click even though no update check follows.
        assertFalse(menu.isShowing());
        // the activity is closing (not a vivo device): the update helper shows nothing and queries nothing
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void resumeLongAfterAPauseReportsTheStartup() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        HostServices.register();
        AtomicReference<String> sent = new AtomicReference<>();
        // The route keeps the posted body, so its fields can be checked after the resume.
        server.route("/startup", request -> {
            sent.set(request.bodyText());
            return new LocalHttpServer.Answer(200, "{\"respCode\":200}");
        });
        // The reporter's static URL is pointed at the test server before any reporter is built.
        AppLifecycleReporter.STARTUP_URL = server.url("/startup");
        // the reporter reads the phone's IMEI once, when it is first made
        ReflectionHelpers.setStaticField(AppLifecycleReporter.class, "instance", null);
        // the app has run before: its last resume cleared the started flag
        PreferenceUtils.setAppStarted(app, false);

        // setup() then pause(); the pause stores the started flag and a start time in the
        // preferences, which the wait below watches for.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup().pause();
        waitFor("the pause's record", () -> PreferenceUtils.isAppStarted(app));
        // the pause was 25 s ago
        PreferenceUtils.setAppStartingTime(app, System.currentTimeMillis() - 25000);
        home.resume();
        // The test takes the cleared first-start flag as the sign that the report has been sent
        // before reading its body.
        waitFor("the first-start flag to clear", () -> !PreferenceUtils.isFirstStart(app));
        // Each field must appear in the body as name=value. sysver is URL-encoded with UTF-8
        // because Build.DISPLAY can hold spaces or symbols.
        for (String field : new String[] {"isfirst=1", "imei=356938035643809", "model=" + Build.MODEL,
                "version=" + SystemUtils2.getVersionName(app), "sysver=" + URLEncoder.encode(Build.DISPLAY, "UTF-8")}) {
            assertTrue(sent.get(), sent.get().contains(field));
        }
    }

    @Test
    public void clearUpToastCountsAppsAndMemory() {
        // Each broadcast copies this base intent and adds only the extras under test. The toast
        // text steps down as extras go missing: both counts, then apps only, then neither.
        Intent done = new Intent("bbk.intent.action.KILL_ALL_APPS_DONE").putExtra("PKGNAME", "com.vivo.doctors");
        activity.sendBroadcast(new Intent(done).putExtra("killAppsNum", 3).putExtra("releaseRam", 120L));
        ShadowLooper.idleMainLooper();
        assertEquals("3 apps closed, 120 MB of memory freed", ShadowToast.getTextOfLatestToast());
        activity.sendBroadcast(new Intent(done).putExtra("killAppsNum", 2));
        ShadowLooper.idleMainLooper();
        assertEquals("2 apps closed", ShadowToast.getTextOfLatestToast());
        activity.sendBroadcast(new Intent(done));
        ShadowLooper.idleMainLooper();
        assertEquals("No app needed closing", ShadowToast.getTextOfLatestToast());
    }
}

/*
 * Checks the report screen built from a finished scan and the saved-report screen that reads it
 * back. setUp runs a whole scan against a local HTTP server with fixed replies, a fixed model name
 * and the root property set, so each test opens ReportActivity on known results. The first test
 * walks the expandable list's group and child views and presses back to write report.xml. It waits
 * for the closing tag, then opens ReportOldActivity and expects the same groups, model and time.
 * The second test seeds stored CPU and RAM stability results and finds them among the rows.
 */
package com.vivo.doctors.cloud;

import static com.vivo.testing.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemProperties;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.vivo.doctors.R;
import com.vivo.doctors.detect.DoctorReport;
import com.vivo.doctors.detect.DoctorReportTest;
import com.vivo.doctors.detect.SystemServices;
import com.vivo.net.XorCipher;
import com.vivo.testing.LocalHttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The report of a finished scan, written to report.xml on back and read back as the saved report. */
@RunWith(RobolectricTestRunner.class)
public class ReportActivityTest {
    /**
     * A fresh server for each test, closed in tearDown.
     */
    private LocalHttpServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Granted before the scan runs, so its phone-state reads are allowed.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        server = new LocalHttpServer();
        // pointScanAt clears the scan singletons and points the update, network and report URLs at
        // this server; SystemServices.init must come after it, because the reset cleared its
        // instance.
        DoctorReportTest.pointScanAt(server);
        SystemServices.init(app);
        server.route("/update/query", 200, "{\"Version\":\"2.0.1\"}");
        // The report reply is sent XOR-encrypted, in the form the scan decrypts.
        server.route("/phonetest/app/test", 200, new XorCipher().encrypt("{\"id\":\"7\"}"));
        SystemProperties.set("ro.product.model", "Model-X9");
        SystemProperties.set("persist.sys.is_root", "1");
        // runChecks posts its messages to the main looper and idling delivers them; startDetect
        // then sends the report, so the screen opens on a complete result.
        DoctorReport.getInstance().runChecks(new Handler(Looper.getMainLooper()));
        ShadowLooper.idleMainLooper();
        DoctorReport.getInstance().startDetect();
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * Builds each group view straight from the adapter, without the list laying itself out, and
     * reads its title text.
     */
    private static List<String> groupTitles(Activity activity) {
        ExpandableListAdapter adapter = ((ExpandableListView) activity.findViewById(R.id.health_expandable_view)).getExpandableListAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            View group = adapter.getGroupView(i, true, null, null);
            titles.add(((TextView) group.findViewById(R.id.health_report_group_title)).getText().toString());
        }
        return titles;
    }

    /**
     * Like groupTitles, but for one child row, reading the view with the given id.
     */
    private static String childText(Activity activity, int group, int child, int id) {
        ExpandableListAdapter adapter = ((ExpandableListView) activity.findViewById(R.id.health_expandable_view)).getExpandableListAdapter();
        return ((TextView) adapter.getChildView(group, child, false, null, null).findViewById(id)).getText().toString();
    }

    @Test
    public void reportShowsTheScanGroupsAndWritesReportXmlOnBack() throws Exception {
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class).setup().get();
        List<String> titles = groupTitles(report);
        // Seven groups, device info first and device check last; the last one is expected to open
        // expanded.
        assertEquals(7, titles.size());
        assertEquals(report.getString(R.string.device_info), titles.get(0));
        assertEquals(report.getString(R.string.cloud_inspect_device_check), titles.get(6));
        assertEquals(report.getString(R.string.mobile_type), childText(report, 0, 0, R.id.healty_list_title));
        assertEquals("Model-X9", childText(report, 0, 0, R.id.healty_list_state));
        assertTrue(((ExpandableListView) report.findViewById(R.id.health_expandable_view)).isGroupExpanded(6));

        // Back makes the screen write report.xml; the wait lasts until the file ends with the
        // closing report tag, so the reads below never see a half-written file.
        report.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        File xml = new File(app.getFilesDir(), "report.xml");
        waitFor("report.xml", () -> xml.exists() && new String(Files.readAllBytes(xml.toPath()), StandardCharsets.UTF_8).endsWith("</report>"));
        String text = new String(Files.readAllBytes(xml.toPath()), StandardCharsets.UTF_8);
        // The XML names each group in a groupitem, holds the root row and leaves out the remark
        // text.
        assertTrue(text.contains("<groupitem name=\"" + report.getString(R.string.system_stab) + "\">"));
        assertTrue(text.contains(report.getString(R.string.is_root)));
        assertFalse(text.contains(report.getString(R.string.cloud_inspect_report_remark)));

        // ReportOldActivity reads the file just written; its group titles, model row and time text
        // must match the live report's.
        ReportOldActivity old = Robolectric.buildActivity(ReportOldActivity.class).setup().get();
        assertEquals(titles, groupTitles(old));
        assertEquals("Model-X9", childText(old, 0, 0, R.id.healty_list_state));
        assertEquals(((TextView) report.findViewById(R.id.time)).getText().toString(),
                ((TextView) old.findViewById(R.id.time)).getText().toString());
    }

    @Test
    public void stabilityRowsShowTheStoredCpuAndRamResults() {
        // commit writes synchronously, so the activity created next reads cpu = 1 and ram = -1,
        // which the asserts expect to see shown as normal and abnormal.
        app.getSharedPreferences("cpuramstab", 0).edit().putInt("cpu", 1).putInt("ram", -1).commit();
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class).setup().get();
        ExpandableListAdapter adapter = ((ExpandableListView) report.findViewById(R.id.health_expandable_view)).getExpandableListAdapter();
        List<String> rows = new ArrayList<>();
        // Collects every child of every group as title=state; the list is also the failure
        // message, so a miss shows what was there.
        for (int group = 0; group < adapter.getGroupCount(); group++) {
            for (int child = 0; child < adapter.getChildrenCount(group); child++) {
                rows.add(childText(report, group, child, R.id.healty_list_title) + "=" + childText(report, group, child, R.id.healty_list_state));
            }
        }
        assertTrue(rows.toString(), rows.contains(report.getString(R.string.cpu_stab) + "=" + report.getString(R.string.normal)));
        assertTrue(rows.toString(), rows.contains(report.getString(R.string.ram_stab) + "=" + report.getString(R.string.abnormal)));
    }
}

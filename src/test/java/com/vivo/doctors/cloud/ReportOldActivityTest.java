/*
 * Feeds ReportOldActivity a hand-written report.xml and checks how it maps groups. A group whose
 * name matches no known group title is dropped together with its items, while the others keep
 * theirs and the time text is shown.
 */
package com.vivo.doctors.cloud;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.vivo.doctors.R;
import com.vivo.doctors.detect.SystemServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class ReportOldActivityTest {

    @Test
    public void savedReportSkipsGroupsItDoesNotKnowAndKeepsEachGroupsItems() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Clearing the static instance makes init set it up afresh for this test's application
        // before the activity opens.
        ReflectionHelpers.setStaticField(SystemServices.class, "instance", null);
        SystemServices.init(app);
        // Three groups: device info with one item, an unknown one with two, and power usage with
        // one. So 2 groups remain, and the second holds only the item whose text is 4.
        String xml = "<report><timetext>2024-05-01 10:00:00</timetext>"
                + "<groupitem name=\"" + app.getString(R.string.device_info) + "\"><childitem name=\"a\">1</childitem></groupitem>"
                + "<groupitem name=\"Retired group\"><childitem name=\"b\">2</childitem><childitem name=\"c\">3</childitem></groupitem>"
                + "<groupitem name=\"" + app.getString(R.string.power_usage) + "\"><childitem name=\"d\">4</childitem></groupitem>"
                + "</report>";
        try (FileOutputStream out = app.openFileOutput("report.xml", 0)) {
            out.write(xml.getBytes(StandardCharsets.UTF_8));
        }

        ReportOldActivity old = Robolectric.buildActivity(ReportOldActivity.class).setup().get();
        ExpandableListAdapter adapter = ((ExpandableListView) old.findViewById(R.id.health_expandable_view)).getExpandableListAdapter();
        assertEquals(2, adapter.getGroupCount());
        assertEquals(1, adapter.getChildrenCount(1));
        TextView state = (TextView) adapter.getChildView(1, 0, false, null, null).findViewById(R.id.healty_list_state);
        assertEquals("4", state.getText().toString());
        // The time element's text is shown exactly as written.
        assertEquals("2024-05-01 10:00:00", ((TextView) old.findViewById(R.id.time)).getText().toString());
    }
}

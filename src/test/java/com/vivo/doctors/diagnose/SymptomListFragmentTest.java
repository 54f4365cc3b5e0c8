/*
 * Hosts the symptom list fragment and drives its expandable list by tapping groups and children.
 * It checks how groups expand and collapse, and what answer screen a child opens, with its title,
 * content and id.
 */
package com.vivo.doctors.diagnose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.widget.ExpandableListView;

import com.vivo.doctors.R;
import com.vivo.doctors.ui.animatedexpandablelistview.AnimatedExpandableListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SymptomListFragmentTest {

    private Activity activity;
    private AnimatedExpandableListView list;

    /**
     * commitNow builds the fragment's views at once, so its expandableListView field is set before
     * any test runs.
     */
    @Before
    public void showFragment() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SymptomListFragment fragment = new SymptomListFragment();
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        list = fragment.expandableListView;
    }

    private void tapGroup(int group) {
        // Converts the group index to its flat row, which shifts as groups above it open. It then
        // idles for a second so the expand or collapse animation ends before the next assert.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)), group);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void groupExpandsAndChildOpensItsAnswer() {
        // The list holds 15 groups, and group 2 has 2 children.
        assertEquals(15, list.getExpandableListAdapter().getGroupCount());
        tapGroup(2);
        assertTrue(list.isGroupExpanded(2));
        assertEquals(2, list.getExpandableListAdapter().getChildrenCount(2));

        // Groups 0 and 1 hold 2 and 1 children, so group 2's second child is entry 4 of the arrays.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(2, 1)), 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        Resources res = activity.getResources();
        assertEquals("com.vivo.doctors.ui.CommonCrashActivity", intent.getComponent().getClassName());
        assertEquals(res.getStringArray(R.array.diagnosis_symptom_solution_titles)[4], intent.getStringExtra("title"));
        assertEquals(res.getStringArray(R.array.diagnosis_symptom_solution_contents)[4], intent.getStringExtra("content"));
        // As asserted, entry 4 of the arrays carries the id "05".
        assertEquals("05", intent.getStringExtra("id"));
    }

    @Test
    public void tappingAnOpenGroupClosesIt() {
        tapGroup(0);
        // A second tap on the same group closes it; the child count comes from the data and stays
        // 2.
        tapGroup(0);
        assertFalse(list.isGroupExpanded(0));
        assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));
    }
}

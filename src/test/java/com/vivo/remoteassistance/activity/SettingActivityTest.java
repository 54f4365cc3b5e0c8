/*
 * Drives the settings and debug-settings screens through their list rows under Robolectric and
 * checks what each row writes to the default shared preferences or which Activity it starts. The
 * helpers find a row by matching its title text against a string resource, so tests address rows
 * by title and never by position; rowView and clickRow both go through row. The debug test builds
 * MainActivity first and keeps it alive until the switch is flipped, because the test-environment
 * label is checked on that live instance.
 */
package com.vivo.remoteassistance.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.vivo.remoteassistance.MainActivity;
import com.vivo.remoteassistance.R;
import com.vivo.remoteassistance.StandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // The same default preferences that the screens' clicks are read back from.
        prefs = PreferenceManager.getDefaultSharedPreferences(StandIns.app());
    }

    /** The list position of the row with this title. */
    private static int row(PreferenceActivity activity, int title) {
        ListView list = activity.getListView();
        // Only rows currently laid out as children are searched, so a title outside the visible
        // part of the list is reported as missing.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(android.R.id.title);
            if (text.getText().toString().equals(activity.getString(title))) {
                return i;
            }
        }
        // A missing row fails the test here, naming the title, instead of returning an index.
        throw new AssertionError("no row " + activity.getString(title));
    }

    private static View rowView(PreferenceActivity activity, int title) {
        return activity.getListView().getChildAt(row(activity, title));
    }

    private static void clickRow(PreferenceActivity activity, int title) {
        ListView list = activity.getListView();
        int position = row(activity, title);
        // performItemClick goes through the list's item-click listener, which needs the row view,
        // its position and its id together.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
    }

    @Test
    public void cellularWarningSwitchIsSaved() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View toggle = rowView(activity, R.string.ra_cellular_tips).findViewById(R.id.switch_widget);
        // The first click turns the switch off, so the read below uses true as fallback to prove a
        // value was stored; the second read uses false for the same reason.
        toggle.performClick();
        assertFalse(prefs.getBoolean("pref_cellular_tips", true));
        toggle.performClick();
        assertTrue(prefs.getBoolean("pref_cellular_tips", false));
    }

    @Test
    public void rowButtonsOpenTheScreenOfTheirTitle() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // These rows react to their inner layout_btn view rather than to a list item click; each
        // click queues one Activity start, and getNextStartedActivity takes them in order.
        rowView(activity, R.string.newbie).findViewById(R.id.layout_btn).performClick();
        assertEquals(HelpActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        rowView(activity, R.string.ra_about).findViewById(R.id.layout_btn).performClick();
        assertEquals(AboutActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void debugSettingsAreSavedAndTheTestEnvironmentShowsOnTheEntryScreen() {
        // Granted on the shadow application before MainActivity is set up, so its start runs with
        // phone-state permission.
        shadowOf(StandIns.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ActivityController<MainActivity> entry = Robolectric.buildActivity(MainActivity.class).setup();
        DebugSettingActivity activity = Robolectric.buildActivity(DebugSettingActivity.class).setup().get();

        rowView(activity, R.string.ra_test_env).findViewById(R.id.switch_widget).performClick();
        // Runs what the switch posted to the main looper before the entry screen's label is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs.getBoolean("pref_test_env", false));
        assertEquals(View.VISIBLE, entry.get().findViewById(R.id.testEnv).getVisibility());
        // Destroyed once checked, so the entry Activity does not live on through the rest of the
        // test.
        entry.destroy();

        // This row has no switch of its own and is toggled by an item click on the list.
        clickRow(activity, R.string.ra_p2p_debug_enable);
        assertTrue(prefs.getBoolean("pref_p2p_debug_enable", false));
    }
}

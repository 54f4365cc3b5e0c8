/*
 * Tests the offline question-and-answer controller under Robolectric, on a bare activity whose
 * adapter fills in the background after each question. The tests therefore poll the adapter count
 * before they read any rows. The item helper casts an adapter row to a solution. The click helper
 * renders a row, taps its message text and returns the intent the activity started. Answers to
 * later questions are added after earlier rows, so row positions keep counting up across questions
 * in one test.
 */
package com.vivo.doctors.smartask;

import static com.vivo.testing.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.vivo.doctors.R;
import com.vivo.doctors.VivoDoctorApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


/** The offline Q&A: answers come from the .xls assets through the SQLite store. */
@RunWith(RobolectricTestRunner.class)
public class SmartAskControllerTest {
    private Activity activity;
    private SmartAskController controller;
    private ListView list;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
        controller = new SmartAskController(activity);
        // The list is never shown; it only serves as the parent that getView needs when it
        // inflates a row.
        list = new ListView(activity);
    }

    private SolutionStore.Solution item(int i) {
        return (SolutionStore.Solution) controller.getAdapter().getItem(i);
    }

    private Intent click(int i) {
        // A null convertView makes the adapter build a new row for position i, so the tap reaches
        // that row's own listener; the shadow then gives the intent it started.
        controller.getAdapter().getView(i, null, list).findViewById(R.id.msg_text_left).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void answersAQuestionFromTheSheet() throws Exception {
        controller.initSolutions();
        // The solutions load in the background; waiting until the first-boot flag reads false
        // means the store is filled before any question is asked.
        waitFor("the first start to be recorded", () -> !activity.getSharedPreferences(VivoDoctorApplication.prefsName, 0).getBoolean("smart_ask_is_first_boot", true));

        controller.submitQuestion("Battery", null);
        // the question, the notice, one answer, the forum entry and the end marker
        waitFor("5 answers", () -> controller.getAdapter().getCount() == 5);
        assertEquals("Battery", item(0).detail);
        assertEquals("The battery drains quickly", item(2).detail);

        // Row 2 is the only answer for this question, between the notice at row 1 and the forum
        // entry at row 3, so tapping it opens the answer screen with its title and content.
        Intent answer = click(2);
        assertEquals("com.vivo.doctors.ui.CommonCrashActivity", answer.getComponent().getClassName());
        assertEquals("battery/power/charging", answer.getStringExtra("title"));
        assertTrue(answer.getStringExtra("content").contains("Power manager"));

        controller.submitQuestion("storage", null);
        // The second question adds another five rows at positions 5 to 9, so its answer sits at 5
        // + 2 = 7.
        waitFor("10 answers", () -> controller.getAdapter().getCount() == 10);
        // a type 2 answer opens the component its contents name
        assertEquals("com.android.filemanager.FileManagerActivity", click(7).getComponent().getClassName());
    }

    @Test
    public void offersTheForumWhenNothingMatches() throws Exception {
        // With no matching answer the block holds four rows: the question, the not-found notice,
        // the forum entry and the end marker.
        controller.submitQuestion("bluetooth headset", null);
        waitFor("4 answers", () -> controller.getAdapter().getCount() == 4);
        assertEquals(SmartAskController.TYPE_NOT_FOUND, item(1).kind);
        assertEquals(activity.getString(R.string.smart_ask_find_answer), item(1).detail);
        assertEquals(-1, item(2).kind);
        // The forum row has kind -1, and tapping it starts a view intent whose data is the forum
        // address.
        assertEquals("https://community.example/", click(2).getData().toString());
    }

    @Test
    @Config(qualifiers = "zh")
    public void answersFromTheChineseSheetInAChineseLocale() throws Exception {
        // The zh qualifier switches the resources, so the same flow reads the Chinese sheet and
        // matches on the Chinese keyword.
        controller.submitQuestion("电池", null);
        waitFor("5 answers", () -> controller.getAdapter().getCount() == 5);
        assertEquals("电池耗电快", item(2).detail);
    }
}

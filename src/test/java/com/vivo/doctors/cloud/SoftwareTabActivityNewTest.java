/*
 * Tests the software tab, which lists the installed apps from the scan reply in two fragments, one
 * by last use and one by ration, behind a title-bar button that switches between them. setUp
 * installs two packages and seeds a reply with four entries: the two installed apps, one that is
 * not installed and the app's own package. The first test checks both lists and that the button
 * swaps fragment and label in both directions. The second picks every row but one and uninstalls
 * them through the shared cleaner. It then checks that the other package is deleted while this app
 * asks to remove itself by broadcast.
 */
package com.vivo.doctors.cloud;

import static com.vivo.testing.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.vivo.doctors.R;
import com.vivo.doctors.detect.MainApplication;
import com.vivo.doctors.util.SystemCleaner;
import com.vivo.result.Response;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SoftwareTabActivityNewTest {

    private MainApplication app;
    private Response response;

    @Before
    public void setUp() {
        app = (MainApplication) RuntimeEnvironment.getApplication();
        // Clears the cleaner singleton so the activity and the test share a fresh one.
        ReflectionHelpers.setStaticField(com.vivo.doctors.util.SystemCleaner.class, "instance", null);
        SecureActivityTest.install("com.example.notes", "Notes");
        SecureActivityTest.install("com.example.radio", "Radio");
        response = new Response();
        response.software = new Response.Software();
        response.software.thirdPkgs.add(CleanActivityTest.thirdApp("com.example.notes", "Notes", "20%", "1"));
        // Not installed, so neither list should show it despite its 90%.
        response.software.thirdPkgs.add(CleanActivityTest.thirdApp("com.example.gone", "Gone", "90%", "1"));
        response.software.thirdPkgs.add(CleanActivityTest.thirdApp("com.example.radio", "Radio", "60%", "1"));
        // The app's own package is installed under Robolectric, so it is listed and goes through
        // the self-removal path.
        response.software.thirdPkgs.add(CleanActivityTest.thirdApp(app.getPackageName(), "Doctors", "1%", "1"));
        app.setResponse(response);
    }

    /** Waits for the fragment's worker to fill the list, then lays its rows out. */
    private static ListView awaitList(View root, int listId) throws Exception {
        ListView list = (ListView) root.findViewById(listId);
        waitFor("the list", () -> list.getAdapter().getCount() != 0);
        shadowOf(list).populateItems();
        return list;
    }

    private static String name(ListView list, int position) {
        return ((TextView) list.getChildAt(position).findViewById(R.id.inactive_app_name)).getText().toString();
    }

    @Test
    public void listsInstalledAppsFromTheReplyAndSwitchesFragments() throws Exception {
        SoftwareTabActivityNew activity = Robolectric.buildActivity(SoftwareTabActivityNew.class).setup().get();
        Button switchButton = (Button) activity.findViewById(R.id.commontitlebar_rightButton);
        // Three rows: the reply's four entries minus the absent one.
        ListView byTime = awaitList(activity.listFragment.getView(), R.id.app_time_fragment_listview);
        assertEquals(3, byTime.getChildCount());
        // The first row's last-use text is the label, a colon and a fixed text.
        assertEquals(activity.getString(R.string.cloud_inspect_last_use) + ": 未使用",
                ((TextView) byTime.getChildAt(0).findViewById(R.id.inactive_last_usedtime)).getText().toString());
        // While the time list shows, the button carries the by-time label; after switching it
        // carries the by-rate label.
        assertEquals(activity.getString(R.string.softwart_tab_by_time), switchButton.getText().toString());

        switchButton.performClick();
        // Idling runs the fragment transaction the click queued, before the container is queried.
        ShadowLooper.idleMainLooper();
        Fragment shown = activity.getFragmentManager().findFragmentById(R.id.software_fragment_container);
        assertEquals(activity.rateFragment, shown);
        ListView byRate = awaitList(shown.getView(), R.id.app_ration_fragment_listview);
        // Ordered by ration, highest first: Radio at 60%, Notes at 20%, the app's own entry at 1%.
        assertEquals(Arrays.asList("Radio", "Notes", "Doctors"), Arrays.asList(name(byRate, 0), name(byRate, 1), name(byRate, 2)));
        assertEquals(activity.getString(R.string.softwart_tab_by_rate), switchButton.getText().toString());

        switchButton.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(activity.listFragment, activity.getFragmentManager().findFragmentById(R.id.software_fragment_container));
        assertEquals(activity.getString(R.string.softwart_tab_by_time), switchButton.getText().toString());
    }

    @Test
    public void uninstallDeletesOtherAppsAndAsksTheAppToRemoveItself() throws Exception {
        SoftwareTabActivityNew activity = Robolectric.buildActivity(SoftwareTabActivityNew.class).setup().get();
        View root = activity.listFragment.getView();
        ListView list = awaitList(root, R.id.app_time_fragment_listview);
        // Clicking a row picks it. Every row but Notes is picked, which means Radio and this app,
        // so the button shows the count 2.
        for (int i = 0; i < list.getChildCount(); i++) {
            String name = name(list, i);
            if (!"Notes".equals(name)) {
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
        Button uninstall = (Button) root.findViewById(R.id.app_time_fragment_uninstall);
        assertEquals(activity.getString(R.string.cloud_inspect_uninstalling) + "(2)", uninstall.getText().toString());
        // This is the same singleton the worker uses, since setUp cleared the old one before the
        // activity started.
        SystemCleaner cleaner = SystemCleaner.getInstance(app);
        uninstall.performClick();
        // The worker hands on every picked app: it deletes the others and asks this app to remove itself.
        waitFor("the uninstall", () -> {
            CleanActivityTest.finishUninstalls(cleaner);
            return shadowOf(app.getPackageManager()).getDeletedPackages().contains("com.example.radio")
                    && shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "com.vivo.doctor.UNINSTALL_SELF".equals(i.getAction()));
        });
        // Idling runs the worker's list update on the main thread: one row is left, and thirdPkgs
        // loses Radio and this app, going from 4 entries to 2.
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(app.getPackageManager()).getDeletedPackages().contains("com.example.radio"));
        boolean selfAsked = false;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            selfAsked |= "com.vivo.doctor.UNINSTALL_SELF".equals(intent.getAction());
        }
        assertTrue(selfAsked);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(2, response.software.thirdPkgs.size());
    }
}

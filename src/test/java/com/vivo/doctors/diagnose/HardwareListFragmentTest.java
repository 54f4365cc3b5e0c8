/*
 * Checks which hardware tests the menu fragment lists for a given platform version, and that each
 * row launches its screen. AppFeature.versionString is static, so the test saves it when
 * constructed and restores it after each test; otherwise the override would leak into other tests.
 */
package com.vivo.doctors.diagnose;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.vivo.doctors.R;
import com.vivo.uplog.AppFeature;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HardwareListFragmentTest {

    private final String version = AppFeature.versionString;

    @After
    public void restoreVersion() {
        AppFeature.versionString = version;
    }

    /**
     * Hosts the fragment in a bare activity; commitNow attaches it at once, so its list exists
     * when this returns.
     */
    private Activity showMenu() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.getFragmentManager().beginTransaction()
                .add(android.R.id.content, new HardwareListFragment()).commitNow();
        return activity;
    }

    @Test
    public void eachRowStartsItsTestScreen() {
        AppFeature.versionString = "6.0";
        Activity activity = showMenu();
        ListView list = (ListView) activity.findViewById(R.id.hardware_fragment_exlist);
        String[] screens = {"TouchScreenActivity", "ScreenActivity", "BatteryActivity", "KeyboardActivity", "CpuActivity"};
        assertEquals(screens.length, list.getAdapter().getCount());
        for (int i = 0; i < screens.length; i++) {
            // Clicks row i with id i, then takes the one launch it caused; the screens array
            // follows the menu order.
            list.performItemClick(null, i, i);
            assertEquals("com.vivo.doctors.diagnose." + screens[i],
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void cpuRowIsLeftOutFromVersionSeven() {
        AppFeature.versionString = "7.1";
        ListView list = (ListView) showMenu().findViewById(R.id.hardware_fragment_exlist);
        assertEquals(4, list.getAdapter().getCount());
        // "10" is checked too, so a plain text comparison, which ranks "10" below "7", would fail
        // here.
        AppFeature.versionString = "10";
        list = (ListView) showMenu().findViewById(R.id.hardware_fragment_exlist);
        assertEquals(4, list.getAdapter().getCount());
    }
}

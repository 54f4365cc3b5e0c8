/*
 * Drives the battery screen against battery values set on the host through HostServices, and
 * checks every field the screen shows. It does this once with mostly default values and once with
 * overridden ones.
 */
package com.vivo.doctors.diagnose;

import static com.vivo.testing.Waits.waitFor;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.vivo.doctors.R;
import com.vivo.testing.HostServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BatteryActivityTest {

    /**
     * Reads a view's text by id; the cast throws if the id does not name a TextView.
     */
    private static String text(BatteryActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Starts the screen and checks what it shows once the battery is read. */
    private static void assertShows(int charge, int health, String level, String voltage, String temperature,
                                    String technology) throws Exception {
        BatteryActivity activity = Robolectric.buildActivity(BatteryActivity.class).setup().get();
        // The level view stays empty until the reading arrives, so waiting on it stops the later
        // asserts from reading a screen that is still blank.
        waitFor("the battery level", () -> !text(activity, R.id.level).isEmpty());
        assertEquals(activity.getString(charge), text(activity, R.id.charge_status));
        assertEquals(activity.getString(health), text(activity, R.id.health));
        assertEquals(level, text(activity, R.id.level));
        assertEquals(voltage, text(activity, R.id.voltage));
        // Temperature is expected as the number followed by the localized Celsius suffix.
        assertEquals(temperature + activity.getString(R.string.self_diagnose_hardware_battery_celsius), text(activity, R.id.temperature));
        assertEquals(technology, text(activity, R.id.technology));
    }

    @Test
    public void showsThePhonesBatteryAsDumpsysReportsIt() throws Exception {
        // Only level, voltage and temperature are given; the other fields show as USB charging,
        // good health and Li-ion. Voltage comes in millivolts and temperature in tenths of a
        // degree, so 4123 shows as 4.1V and 315 as 31.5.
        HostServices.battery("level=87", "voltage=4123", "temperature=315");
        assertShows(R.string.cloud_inspect_battery_usb_charge, R.string.cloud_inspect_battery_good, "87%", "4.1V", "31.5", "Li-ion");
        // Wall power and health 3, the platform's overheat code, switch both status strings. As
        // asserted, 3650 shows as 3.6V and 452 as 45.2.
        HostServices.battery("ac=true", "usb=false", "health=3", "level=15", "voltage=3650", "temperature=452", "technology=Li-poly");
        assertShows(R.string.cloud_inspect_battery_wall_charge, R.string.cloud_inspect_battery_overheat, "15%", "3.6V", "45.2", "Li-poly");
    }
}

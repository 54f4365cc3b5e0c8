package com.vivo.doctors.diagnose;

import static com.vivo.testing.Waits.waitFor;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.vivo.doctors.R;
import com.vivo.doctors.util.ShellUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BatteryActivityTest.ShadowShellUtils.class, instrumentedPackages = "com.vivo.doctors.util")
public class BatteryActivityTest {

    /** Answers "dumpsys battery" with a phone's output, as ShellUtils.exec2 returns it. */
    @Implements(ShellUtils.class)
    public static class ShadowShellUtils {
        @Implementation
        protected static String exec2(String command) {
            if (!command.equals("dumpsys battery")) {
                return "";
            }
            return "Current Battery Service state:\r\nAC powered: false\r\nUSB powered: true\r\n"
                    + "Wireless powered: false\r\nstatus: 2\r\nhealth: 2\r\npresent: true\r\nlevel: 87\r\n"
                    + "scale: 100\r\nvoltage: 4123\r\ntemperature: 315\r\ntechnology: Li-ion\r\n";
        }
    }

    private static String text(BatteryActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheValuesOfDumpsysBattery() throws Exception {
        BatteryActivity activity = Robolectric.buildActivity(BatteryActivity.class).setup().get();
        waitFor("the battery level", () -> !text(activity, R.id.level).isEmpty());
        assertEquals(activity.getString(R.string.cloud_inspect_battery_usb_charge), text(activity, R.id.charge_status));
        assertEquals(activity.getString(R.string.cloud_inspect_battery_good), text(activity, R.id.health));
        assertEquals("87%", text(activity, R.id.level));
        assertEquals("4.1V", text(activity, R.id.voltage));
        assertEquals("31.5" + activity.getString(R.string.self_diagnose_hardware_battery_celsius), text(activity, R.id.temperature));
        assertEquals("Li-ion", text(activity, R.id.technology));
    }
}

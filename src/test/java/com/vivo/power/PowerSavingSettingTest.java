/*
 * The osVersion field is swapped per test, and each test writes values into the settings store the
 * code reads for that version. assertLabels then checks the label returned for every value in
 * order, and the saved field value is written back after each test so the override does not leak
 * into other tests.
 */
package com.vivo.power;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import com.vivo.doctors.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.function.IntConsumer;

/**
 * The power-saving label for each value of the setting that the phone's OS version reads. The OS
 * version is read once per process, so the tests set the field that holds it.
 */
@RunWith(RobolectricTestRunner.class)
public class PowerSavingSettingTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();
    /**
     * The value is read when the test instance is built, so the After method puts back the version
     * that was in place before the test changed it.
     */
    private final String osVersion = PowerSavingSetting.osVersion;

    @After
    public void restoreOsVersion() {
        PowerSavingSetting.osVersion = osVersion;
    }

    /** Writes each value from 0 on with setValue and checks the label given for it. */
    private void assertLabels(IntConsumer setValue, int... labels) {
        // Values run from 0 up to labels.length - 1, and value n must give the label at index n.
        for (int value = 0; value < labels.length; value++) {
            setValue.accept(value);
            assertEquals(context.getString(labels[value]), PowerSavingSetting.getPowerSavingText(context));
        }
    }

    @Test
    public void readsPowerSaveTypeFromSystemSettingsFromOs25() {
        // With version "3.0" the type is read from System settings: 0 to 4 give five different
        // labels, and 5 falls back to the default label.
        PowerSavingSetting.osVersion = "3.0";
        assertLabels(value -> Settings.System.putInt(resolver, "power_save_type", value),
                R.string.power_saving_topspeed_setting, R.string.power_saving_default_setting,
                R.string.power_saving_smart_setting, R.string.super_power_saving,
                R.string.power_saving_user_setting, R.string.power_saving_default_setting);
    }

    @Test
    public void readsPowerSaveTypeFromSecureSettingsOnOs20() {
        PowerSavingSetting.osVersion = "2.0";
        // The system property is overridden as well as the field, so both report 2.0.
        ShadowSystemProperties.override("ro.vivo.os.version", "2.0");
        // On 2.0 the type is read from Secure settings: 2 gives the one-key label and 3 gives the
        // default label.
        assertLabels(value -> Settings.Secure.putInt(resolver, "power_save_type", value),
                R.string.power_saving_topspeed_setting, R.string.power_saving_default_setting,
                R.string.one_key_power_saving, R.string.power_saving_default_setting);
    }

    @Test
    public void readsGameThermalSwitchOnOtherVersions() {
        // An empty version matches neither branch, so the game thermal switch is read: 0 gives top
        // speed and 1 gives the default label.
        PowerSavingSetting.osVersion = "";
        assertLabels(value -> Settings.System.putInt(resolver, "vivo_gamethermal_switch", value),
                R.string.power_saving_topspeed_setting, R.string.power_saving_default_setting);
    }
}

/*
 * Picks the display text for the device's current power-saving mode. The OS version property
 * decides which setting and which mapping are used. Versions 2.5 and above read the System
 * power_save_type with five modes. Exactly "2.0" reads the Secure power_save_type with three
 * modes. Everything else reads vivo_gamethermal_switch with two modes. Any unknown setting value
 * falls back to the default-mode text.
 */
package com.vivo.power;

import android.content.Context;
import android.content.res.Resources;
import android.os.SystemProperties;
import android.provider.Settings;

import com.vivo.doctors.R;

public class PowerSavingSetting {

    /**
     * Overwritten with the caller's context resources on every call to getPowerSavingText.
     */
    public static Resources resources;
    public static String osVersion;

    static {
        // Read once when the class loads; the first branch below always uses this cached value.
        osVersion = SystemProperties.get("ro.vivo.os.version");
    }

    public static String getPowerSavingText(Context context) {
        String powerStatus = null;
        resources = context.getResources();
        // Set first, so a setting value not listed in the switches below keeps the default text.
        powerStatus = resources.getString(R.string.power_saving_default_setting);
        // Null, empty and "OS"-prefixed values skip this branch; any other value must parse as a
        // float. For example, "3.0" takes this branch, while "2.0" parses to 2.0 and moves on to
        // the next check.
        if (osVersion != null && !osVersion.equals("") && !osVersion.startsWith("OS") && Float.parseFloat(osVersion) >= 2.5) {
            // A missing setting reads as 1, which maps to the default mode.
            switch (Settings.System.getInt(context.getContentResolver(), "power_save_type", 1)) {
                case 0:
                    powerStatus = resources.getString(R.string.power_saving_topspeed_setting);
                    break;
                case 1:
                    powerStatus = resources.getString(R.string.power_saving_default_setting);
                    break;
                case 2:
                    powerStatus = resources.getString(R.string.power_saving_smart_setting);
                    break;
                case 3:
                    powerStatus = resources.getString(R.string.super_power_saving);
                    break;
                case 4:
                    powerStatus = resources.getString(R.string.power_saving_user_setting);
                    break;
                default:
                    break;
            }
        } else if ("2.0".equals(SystemProperties.get("ro.vivo.os.version"))) {
            switch (Settings.Secure.getInt(context.getContentResolver(), "power_save_type", 1)) {
                case 0:
                    powerStatus = resources.getString(R.string.power_saving_topspeed_setting);
                    break;
                case 1:
                    powerStatus = resources.getString(R.string.power_saving_default_setting);
                    break;
                case 2:
                    powerStatus = resources.getString(R.string.one_key_power_saving);
                    break;
                default:
                    break;
            }
        } else {
            // Reached by versions below 2.5 other than "2.0", by "OS"-prefixed versions, and when
            // no version is set.
            switch (Settings.System.getInt(context.getContentResolver(), "vivo_gamethermal_switch", 1)) {
                case 0:
                    powerStatus = resources.getString(R.string.power_saving_topspeed_setting);
                    break;
                case 1:
                    powerStatus = resources.getString(R.string.power_saving_default_setting);
                    break;
                default:
                    break;
            }
        }
        if (powerStatus == null) {
            powerStatus = resources.getString(R.string.power_saving_default_setting);
        }
        return powerStatus;
    }
}

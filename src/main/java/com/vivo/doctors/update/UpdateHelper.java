/*
 * Returns TelephonyManager.getDeviceId from the shared SystemServices instance, unchanged.
 */
package com.vivo.doctors.update;

import com.vivo.doctors.detect.SystemServices;

public class UpdateHelper {

    /** The phone's IMEI, sent to the update server; null when the phone gives none. */
    public static String getUpdateParameter() {
        return SystemServices.getInstance().getTelephonyManager().getDeviceId();
    }
}

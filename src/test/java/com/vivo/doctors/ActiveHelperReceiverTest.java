/*
 * Sends the helper broadcast under Robolectric and checks which service start, if any, the app's
 * receiver asks for. It does this with and without the helper package in the shadow package
 * manager.
 */
package com.vivo.doctors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The manifest's receiver starts the helper service only when the helper is installed. */
@RunWith(RobolectricTestRunner.class)
public class ActiveHelperReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Intent broadcast() {
        // The broadcast goes out by action only and reaches the receiver declared in the manifest.
        // Idling the main looper runs onReceive before the started service is read.
        app.sendBroadcast(new Intent("vivo.intent.action.ACTIVEORSTARTHELPER"));
        shadowOf(Looper.getMainLooper()).idle();
        // Null when nothing was started, which is what startsNothingWithoutTheHelper asserts.
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void startsTheHelperServiceWhenItsPackageIsInstalled() {
        PackageInfo helper = new PackageInfo();
        helper.packageName = "com.vivo.doctorshelper";
        // A bare PackageInfo with only the package name is enough for the receiver to treat the
        // helper as present.
        shadowOf(app.getPackageManager()).installPackage(helper);

        Intent service = broadcast();
        assertEquals("com.vivo.doctorshelper.DoctorsHelperService", service.getComponent().getClassName());
        // The extra must be present and true; the false default makes a missing extra fail.
        assertTrue(service.getBooleanExtra("toActive", false));
    }

    @Test
    public void startsNothingWithoutTheHelper() {
        assertNull(broadcast());
    }
}

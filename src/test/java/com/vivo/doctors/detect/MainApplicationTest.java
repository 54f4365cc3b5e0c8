/*
 * Checks that the test runtime boots the app's own application class, and that the static
 * accessors in both packages return that same instance. It then checks that the feature values
 * read from device properties fall back to defaults when nothing is set.
 */
package com.vivo.doctors.detect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;

import com.vivo.uplog.AppFeature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

    @Test
    public void appStartsWithItsStatics() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(MainApplication.class, app.getClass());
        assertSame(app, MainApplication.getApp());
        assertSame(app, com.vivo.remoteassistance.MainApplication.getInstance());
        // Read from the device's properties by onCreate (unset here).
        assertEquals("", AppFeature.getPlatform());
        assertEquals("unknown", AppFeature.getProductModel());
    }
}

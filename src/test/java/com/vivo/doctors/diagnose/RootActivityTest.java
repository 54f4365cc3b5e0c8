/*
 * Checks that the root screen shows the verdict read from the persist.sys.is_root system property.
 * The verdict appears once the screen's delayed check finishes and its progress dialog closes.
 */
package com.vivo.doctors.diagnose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.vivo.doctors.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RootActivityTest {

    private static String verdict(String isRoot) {
        ShadowSystemProperties.override("persist.sys.is_root", isRoot);
        RootActivity activity = Robolectric.buildActivity(RootActivity.class).setup().get();
        // Moves the main looper's clock on three seconds so the delayed check runs and the dialog
        // is closed before the result is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        return ((TextView) activity.findViewById(R.id.result)).getText().toString();
    }

    @Test
    public void showsTheVerdictOfIsRootAfterTheCheck() {
        // Built but never set up; it is used only to reach the string resources.
        RootActivity activity = Robolectric.buildActivity(RootActivity.class).get();
        assertEquals(activity.getString(R.string.self_diagnose_hardware_root_yes), verdict("1"));
        assertEquals(activity.getString(R.string.self_diagnose_hardware_root_no), verdict("0"));
    }
}

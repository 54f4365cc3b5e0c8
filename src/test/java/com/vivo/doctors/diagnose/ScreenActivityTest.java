/*
 * Checks that the colour screen first shows its instruction text, and that a tap on the tips
 * layout hides it fully, with GONE rather than INVISIBLE.
 */
package com.vivo.doctors.diagnose;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.vivo.doctors.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.widget.TextView;

@RunWith(RobolectricTestRunner.class)
public class ScreenActivityTest {

    @Test
    public void showsTipsAndHidesThemOnTap() {
        ScreenActivity activity = Robolectric.buildActivity(ScreenActivity.class).setup().get();
        View tips = activity.findViewById(R.id.layout_1);
        assertEquals(activity.getString(R.string.self_diagnose_hardware_screen_info),
                ((TextView) activity.findViewById(R.id.tips)).getText().toString());
        tips.performClick();
        assertEquals(View.GONE, tips.getVisibility());
    }
}

/*
 * Sends key presses straight to the keyboard test screen. A watched key is consumed and animates
 * only its own button, while an unwatched key is reported back as not handled.
 */
package com.vivo.doctors.diagnose;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.vivo.doctors.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeyboardActivityTest {

    @Test
    public void volumeKeySpinsItsButtonAndOtherKeysPassOn() {
        KeyboardActivity activity = Robolectric.buildActivity(KeyboardActivity.class).setup().get();
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertNotNull(activity.findViewById(R.id.volumeUp).getAnimation());
        assertNull(activity.findViewById(R.id.volumeDown).getAnimation());
        assertNull(activity.findViewById(R.id.menu).getAnimation());
        // A false return means the activity left the camera key to default handling.
        assertFalse(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA)));
    }
}

/*
 * Checks that the reset screen asks for confirmation. It broadcasts the master-clear action only
 * when the confirm button of its dialog is chosen, and never when the dialog is dismissed.
 */
package com.vivo.doctors.diagnose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.vivo.doctors.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MasterClearActivityTest {

    @Test
    public void resetIsBroadcastOnlyAfterTheConfirm() {
        MasterClearActivity activity = Robolectric.buildActivity(MasterClearActivity.class).setup().get();
        // Taken once, before any click; the later size checks rely on this list growing as
        // broadcasts go out.
        List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();

        activity.findViewById(R.id.resetBtn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The right button closes the dialog without sending anything.
        dialog.findViewById(R.id.alert_rightbutton).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(sent.isEmpty());

        activity.findViewById(R.id.resetBtn).performClick();
        // A fresh dialog is needed because the first was dismissed; its left button confirms,
        // which sends exactly one broadcast.
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_leftbutton).performClick();
        assertEquals(1, sent.size());
        assertEquals("android.intent.action.MASTER_CLEAR", sent.get(0).getAction());
    }
}

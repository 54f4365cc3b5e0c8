/*
 * Robolectric tests that drive the step screen by broadcasting SHOW_STEP intents and then reading
 * its text, its prompt dialog, its static check state, its receiver registration and its back-key
 * lock. The check state, the test-normal flag and the key lock are static fields of
 * PcCheckActivity that all tests share. For that reason, the test that changes the key lock sets
 * it back to 0 before it ends.
 */
package com.vivo.doctors.diagnose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.widget.TextView;

import com.vivo.doctors.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PcCheckActivityTest {

    /**
     * Sends the step to the live activity and then drains the main looper so that the registered
     * receiver has run before the caller asserts. Without the idle call the broadcast would still
     * be queued and the text would be unchanged.
     */
    private static PcCheckActivity step(PcCheckActivity activity, int checkId) {
        activity.sendBroadcast(new Intent("com.vivo.uplog.SHOW_STEP").putExtra("checkid", checkId));
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void showsTheLabelOfEachStepItIsSent() {
        PcCheckActivity activity = Robolectric.buildActivity(PcCheckActivity.class).setup().get();
        step(activity, 101);
        // Id 0 adds nothing to the screen. The expected text holds only the labels for 101 and
        // 301, and each label ends with a newline.
        step(activity, 0);
        step(activity, 301);
        assertEquals(activity.getString(R.string.cloud_inspect_anr) + "\n" + activity.getString(R.string.battery_temperature) + "\n",
                ((TextView) activity.findViewById(R.id.item_content)).getText().toString());
        // Plain display steps leave the shared check state at 0.
        assertEquals(0, PcCheckActivity.getCheckState());
    }

    @Test
    public void promptedStepTakesTheUsersVerdict() {
        PcCheckActivity activity = Robolectric.buildActivity(PcCheckActivity.class).setup().get();
        long start = SystemClock.uptimeMillis();
        step(activity, 703);
        // The prompt waits 2 s without holding the main thread.
        assertTrue(SystemClock.uptimeMillis() - start < 2000);
        // Moving the paused main clock forward by the full 2 s releases the delayed prompt dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.is_test_result_normal), shadowOf(dialog).getMessage().toString());
        // While the dialog waits for an answer, the check state is still 0.
        assertEquals(0, PcCheckActivity.getCheckState());
        // The negative button is the user's "not normal" answer. It sets the check state to 1 and
        // the test-normal flag to false.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, PcCheckActivity.getCheckState());
        assertFalse(PcCheckActivity.getTestNormal());
    }

    @Test
    public void destroyUnregistersTheStepReceiver() {
        Robolectric.buildActivity(PcCheckActivity.class).setup().destroy();
        // After destroy, no receiver for the step action is left on the application.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("com.vivo.uplog.SHOW_STEP")).isEmpty());
    }

    private static void pressBack(PcCheckActivity activity) {
        // A full press is sent as a down event followed by an up event, just as a real key
        // delivers it.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void backIsSwallowedUntilTheKeyLockOpens() {
        PcCheckActivity activity = Robolectric.buildActivity(PcCheckActivity.class).setup().get();
        // With lock 0 the back press is swallowed and the screen stays open. With lock 1 the same
        // press finishes it.
        PcCheckActivity.setKeyLock(0);
        pressBack(activity);
        assertFalse(activity.isFinishing());
        PcCheckActivity.setKeyLock(1);
        pressBack(activity);
        assertTrue(activity.isFinishing());
        // Restores the locked state, because the lock is static and later tests expect to start
        // with 0.
        PcCheckActivity.setKeyLock(0);
    }
}

/*
 * Tests the remote-assistance home screen. It covers its navigation buttons, the offer-help flow,
 * the seven-tap debug entry and the phone-state permission request. The offer-help flow branches
 * on network: Wi-Fi opens the code dialog directly, cellular shows a warning first, and no network
 * shows a toast. setUp grants the permission and selects Wi-Fi before each test. Each test then
 * calls start() to build the screen, and tearDown destroys it through the saved controller.
 */
package com.vivo.remoteassistance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import com.vivo.remoteassistance.activity.DebugSettingActivity;
import com.vivo.remoteassistance.activity.RemoteHelpActivity;
import com.vivo.remoteassistance.activity.SettingActivity;
import com.vivo.remoteassistance.util.CommWarnDialog;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        // The permission is granted by default. The denial test revokes it again before it builds
        // the screen.
        shadowOf(StandIns.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // As these tests use it, the first flag selects Wi-Fi and the second selects cellular.
        // (false, false) means no network.
        StandIns.network(true, false);
    }

    @After
    public void tearDown() {
        // Every test calls start(), so the controller is set here. Destroying it ends the activity
        // between tests.
        controller.destroy();
    }

    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private Intent clickAndNext(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes the intent from the queue. It returns null when the click
        // started nothing, which the debug-tap test relies on.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Taps "offer help" and gives the dialog the moment it takes to show. */
    private void offer() {
        activity.findViewById(R.id.offer_help1_pic).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private static String toastText() {
        // The toast uses a custom view, so its text is read from the tips TextView inside it
        // rather than from the toast itself.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tips)).getText().toString();
    }

    private DialogFragment codeDialog() {
        // Returns null whenever the code dialog is not showing, which several tests assert.
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag("VInputDialog");
    }

    private void enterCode(String code) {
        EditText field = (EditText) codeDialog().getDialog().findViewById(R.id.editContent);
        field.setText(code);
        // Looks the dialog up again because the confirm button lives in the same dialog's view.
        codeDialog().getDialog().findViewById(R.id.confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void askOpensTheHelpeeScreenAndSettingOpensSettings() {
        start();
        assertEquals(RemoteHelpActivity.class.getName(), clickAndNext(R.id.help1_picture).getComponent().getClassName());
        assertEquals(SettingActivity.class.getName(), clickAndNext(R.id.setting).getComponent().getClassName());
    }

    @Test
    public void offerOnWifiTakesACodeOfThreeOrMoreCharacters() {
        start();
        offer();
        // A two-character code is refused with the invalid-code toast, and no screen starts.
        enterCode("12");
        assertEquals(activity.getString(R.string.ra_invalidate_opcode), toastText());
        assertNull(shadowOf(activity).getNextStartedActivity());

        offer();
        // Eight characters are accepted. The code is passed on unchanged as the sessionId extra of
        // the ControlActivity intent.
        enterCode("12345678");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ControlActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("12345678", next.getStringExtra("sessionId"));

        // A recreated screen closes the dialog it can no longer answer.
        offer();
        // Recreating the screen replaces the activity, so the field is refreshed from the
        // controller before the dialog lookup.
        controller.recreate();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(codeDialog());
    }

    @Test
    public void offerOnCellularWarnsBeforeTheCode() {
        StandIns.network(false, true);
        start();
        offer();
        assertNull(codeDialog());
        // The cellular warning is a support-library fragment. The code dialog is a framework
        // fragment, so each is found through its own manager.
        CommWarnDialog warning = (CommWarnDialog) activity.getSupportFragmentManager().getFragments().get(0);
        warning.getView().findViewById(R.id.btnSure).performClick();
        // Confirming the warning opens the code dialog after the same short delay as a direct
        // offer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertNotNull(codeDialog());

        // Turning off pref_cellular_tips makes the next offer on cellular skip the warning and
        // open the code dialog at once.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("pref_cellular_tips", false).commit();
        // The open dialog is dismissed first, so the assertion after the next offer sees a newly
        // shown one.
        codeDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        offer();
        assertNotNull(codeDialog());
    }

    @Test
    public void offerWithoutNetworkAsksToCheckIt() {
        StandIns.network(false, false);
        start();
        offer();
        assertEquals(activity.getString(R.string.ra_please_check_network), toastText());
        assertNull(codeDialog());
    }

    @Test
    public void sevenTapsOpenTheDebugSettings() {
        start();
        // Each of the first six taps starts nothing. Only the seventh opens the debug settings.
        for (int i = 0; i < 6; i++) {
            assertNull(clickAndNext(R.id.debugSwitch));
        }
        assertEquals(DebugSettingActivity.class.getName(), clickAndNext(R.id.debugSwitch).getComponent().getClassName());
    }

    @Test
    public void deniedPhoneStateClosesTheScreen() {
        shadowOf(StandIns.app()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        start();
        // With the permission denied, start-up requests it under request code 1000.
        assertEquals(1000, shadowOf(activity).getLastRequestedPermission().requestCode);
        // -1 is the platform value for a denied permission. Answering the request with it makes
        // the screen finish.
        activity.onRequestPermissionsResult(1000, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{-1});
        assertTrue(activity.isFinishing());
    }
}

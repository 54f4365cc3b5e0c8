/*
 * Drives ControlActivity, the helper's screen, against SecondPhone and against the ServerManager
 * service, which serves the helpee's screen. SecondPhone is a second NAT client in this process
 * that plays the helpee. Each test gets a session code from the helpee and opens the activity with
 * it. connect then hands ServerManager the helpee's connection, so the engine's frame reaches the
 * activity's VncCanvas, and whatever input the activity sends is read back from the engine's input
 * list. StandIns must be built before SecondPhone, because the second phone copies the URLs and
 * key that StandIns sets.
 */
package com.vivo.remoteassistance;

import static com.vivo.testing.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DialogFragment;
import android.app.Notification;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.vivo.remoteassistance.connectivity.ConnectionType;
import com.vivo.remoteassistance.service.ControlKeepAliveService;

import java.net.Socket;
import java.util.Arrays;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ControlActivityTest {
    private StandIns standIns;
    private ServerManager serverManager;
    private ControlKeepAliveService keepAlive;
    private SecondPhone helpee;
    private ActivityController<ControlActivity> controller;
    private ControlActivity activity;

    @Before
    public void setUp() throws Exception {
        shadowOf(StandIns.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        StandIns.network(true, false);
        standIns = new StandIns();
        serverManager = Robolectric.buildService(ServerManager.class).create().get();
        keepAlive = Robolectric.buildService(ControlKeepAliveService.class).create().get();
        // Robolectric starts no service on bindService: the host's part, onBind, is played here
        StandIns.bindable(ControlKeepAliveService.class, keepAlive.onBind(new Intent()));
        helpee = new SecondPhone();
    }

    @After
    public void tearDown() throws Exception {
        // controller stays null in tests that never open the activity. The keep-alive test
        // destroys it itself and sets it to null, so it is not destroyed twice.
        if (controller != null) {
            controller.destroy();
        }
        serverManager.stopServer();
        helpee.release();
        standIns.close();
    }

    /** The helpee asks for a session and gets its code as its screen builds it. */
    private String helpeeCode() throws Exception {
        // An empty session means the helpee asks for a new session. The second argument of
        // onSuccess is the session id, which must parse as an int.
        helpee.start(StandIns.app(), "");
        String session = (String) helpee.await("onSuccess")[1];
        // The two check digits (10 to 99) come from a Random seeded with the session number and go
        // before the session. The same session therefore always gives the same code, which lets
        // the activity recompute the digits and compare them.
        return (new Random(Integer.parseInt(session)).nextInt(90) + 10) + session;
    }

    private void open(String code) {
        // setup() runs create, start and resume, so the activity is already showing when open
        // returns.
        controller = Robolectric.buildActivity(ControlActivity.class,
                new Intent(StandIns.app(), ControlActivity.class).putExtra("sessionId", code)).setup();
        activity = controller.get();
    }

    /** Pairs through the stand-ins; the helpee serves its screen as its screen's callbacks start it. */
    private void connect(boolean direct) throws Exception {
        String code = helpeeCode();
        open(code);
        // A direct pairing hands ServerManager the helpee's own socket from onConnected. A relayed
        // pairing gives the repeater address from onRepeater and passes the code through
        // stunServer.
        if (direct) {
            ServerManager.connectionType = ConnectionType.STUN;
            ServerManager.remoteSocket = (Socket) helpee.await("onConnected")[1];
        } else {
            ServerManager.connectionType = ConnectionType.REPEATER;
            ServerManager.repeaterAddress = (String) helpee.await("onRepeater")[1];
            ServerManager.stunServer = code;
        }
        // The server starts only after the connection fields are set. The wait then compares the
        // canvas's top-left pixel with the frame's first entry and its bottom-left pixel with the
        // last entry, so the test goes on only once that frame is drawn.
        serverManager.startServer();
        int[] frame = serverManager.engine.frame;
        waitFor("the helpee's screen", () -> activity.vncCanvas.bitmap != null
                && activity.vncCanvas.bitmap.getPixel(0, 0) == frame[0]
                && activity.vncCanvas.bitmap.getPixel(0, activity.vncCanvas.bitmap.getHeight() - 1) == frame[frame.length - 1]);
        // the first frame can come within one poll of the connection: run what VncCanvas.onConnected posted
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * containsAll ignores order and any other events. The engine's list keeps earlier events, so a
     * call may name events that were already checked.
     */
    private void waitForInput(String... events) throws Exception {
        waitFor(Arrays.toString(events), () -> serverManager.engine.input.containsAll(Arrays.asList(events)));
    }

    /**
     * dx and dy are offsets from the canvas. Its window position is added so the event, dispatched
     * through the whole view tree, lands on the canvas.
     */
    private void touch(int action, int dx, int dy) {
        int[] at = new int[2];
        activity.vncCanvas.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, at[0] + dx, at[1] + dy, 0));
    }

    @Test
    public void drawsTheHelpeesScreenAndSendsTouchesAndKeys() throws Exception {
        connect(true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.p2p_indicator).getVisibility());

        touch(MotionEvent.ACTION_DOWN, 0, 0);
        touch(MotionEvent.ACTION_UP, 0, 0);
        // A plain touch at the canvas origin gives one event with 1 in the first field for the
        // press and one with 0 for the release.
        waitForInput("pointer 1 0 0", "pointer 0 0 0");

        activity.findViewById(R.id.pen).performClick();
        ShadowDialog.getLatestDialog().dismiss();
        touch(MotionEvent.ACTION_DOWN, 0, 0);
        // Once the pen is picked and its dialog dismissed, the same touch goes out with 4 in the
        // first field.
        waitForInput("pointer 4 0 0");

        activity.findViewById(R.id.backKey).performClick();
        activity.findViewById(R.id.homeKey).performClick();
        activity.findViewById(R.id.menuKey).performClick();
        // Each soft key sends a down event and an up event for its own key value.
        waitForInput("key true ff1b", "key false ff1b", "key true ff50", "key false ff50", "key true ff67", "key false ff67");
    }

    @Test
    public void chatMessageGoesAcross() throws Exception {
        connect(true);
        activity.findViewById(R.id.chat).performClick();
        // The chat dialog fragment is added only when the main looper runs, so it can't be found
        // by tag before this idle.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment chat = (DialogFragment) activity.getFragmentManager().findFragmentByTag("ChatDialogFragment");
        ((EditText) chat.getView().findViewById(R.id.chat_input)).setText("press the blue button");
        chat.getView().findViewById(R.id.chat_send).performClick();
        waitForInput("chat press the blue button");
        // The sent line also becomes the first item of the canvas's chat adapter.
        assertEquals("press the blue button", activity.vncCanvas.chatAdapter.getItem(0));
        // readable on the dialog's white card
        ListView list = (ListView) chat.getView().findViewById(R.id.chat_list);
        assertEquals(Color.BLACK, ((TextView) list.getAdapter().getView(0, null, list)).getCurrentTextColor());
    }

    @Test
    public void quitAsksFirstThenDisconnects() throws Exception {
        connect(true);
        activity.findViewById(R.id.quit).performClick();
        // The first tap only adds the VDialog confirmation; the activity keeps running until
        // confirm is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        DialogFragment ask = (DialogFragment) activity.getFragmentManager().findFragmentByTag("VDialog");
        ask.getDialog().findViewById(R.id.confirm).performClick();
        assertTrue(activity.isFinishing());
        // The end of the session is seen as a DISCONNECT broadcast whose active extra is 1, among
        // the shared application's broadcasts. It can arrive after the activity finishes, hence
        // the wait.
        waitFor("the helpee to hear the end", () -> shadowOf(StandIns.app()).getBroadcastIntents().stream().anyMatch(
                i -> "com.vivo.remoteassistance.DISCONNECT".equals(i.getAction()) && i.getIntExtra("active", 0) == 1));
    }

    @Test
    public void throughTheRelayShowsNoP2pIndicator() throws Exception {
        // Only the helpee's class-loader copy of p2pEnabled is cleared. The pairing therefore goes
        // through the repeater, while this side's copy stays as StandIns set it.
        helpee.field("com.vivo.nat.client.NatClientBootstrap", "p2pEnabled", false);
        connect(false);
        assertEquals(View.GONE, activity.findViewById(R.id.p2p_indicator).getVisibility());
        activity.findViewById(R.id.homeKey).performClick();
        waitForInput("key true ff50");
    }

    @Test
    public void codeWithWrongCheckDigitsIsRefused() throws Exception {
        String code = helpeeCode();
        // The check digits are 10 to 99, so the first character is 1 to 9. Swapping it for 9, or
        // for 1 when it already is 9, always changes the check digits and leaves the session part
        // as it was.
        open((code.charAt(0) == '9' ? "1" : "9") + code.substring(1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.ra_invalidate_opcode),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void keepAliveNotificationWhileBoundOpensThisScreen() throws Exception {
        open(helpeeCode());
        // Opening the activity binds ControlKeepAliveService through the binder handed over in
        // setUp, and that service shows this foreground notification.
        Notification shown = shadowOf(keepAlive).getLastForegroundNotification();
        assertEquals(activity.getString(R.string.remote_help_going_ellipsis), shadowOf(shown).getContentText().toString());
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(ControlActivity.class.getName(),
                activity.getPackageManager().resolveActivity(tap, 0).activityInfo.name);

        // Destroying the activity must leave exactly one unbound connection. controller is set to
        // null so tearDown does not destroy it again.
        controller.destroy();
        controller = null;
        assertEquals(1, shadowOf(StandIns.app()).getUnboundServiceConnections().size());
    }
}

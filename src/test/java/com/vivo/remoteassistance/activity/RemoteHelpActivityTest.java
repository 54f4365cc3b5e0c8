/*
 * Tests the helpee screen, which obtains an eight-digit code and shows each of its states by
 * making one container visible. setUp selects Wi-Fi, creates a StandIns instance that owns the
 * dispatcher, and builds a ServerManager service whose binder is registered so the activity binds
 * to that instance. tearDown destroys the activity, stops the server and closes StandIns. The
 * tests cover pairing with a second phone and disconnecting, a failed ping, a missing network, a
 * dispatcher that is down, and a prompt that closes when the screen is recreated.
 */
package com.vivo.remoteassistance.activity;

import static com.vivo.testing.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.vivo.nat.client.tcp.TcpChannel;
import com.vivo.nat.client.util.ClientContext;
import com.vivo.remoteassistance.R;
import com.vivo.remoteassistance.SecondPhone;
import com.vivo.remoteassistance.ServerManager;
import com.vivo.remoteassistance.StandIns;

import java.net.Socket;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RemoteHelpActivityTest {
    private StandIns standIns;
    private ServerManager serverManager;
    private ActivityController<RemoteHelpActivity> controller;

    @Before
    public void setUp() throws Exception {
        shadowOf(StandIns.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        StandIns.network(true, false);
        standIns = new StandIns();
        serverManager = Robolectric.buildService(ServerManager.class).create().get();
        // Makes a bind to ServerManager return this service's binder, so the activity and the test
        // share one server.
        StandIns.bindable(ServerManager.class, serverManager.onBind(null));
    }

    @After
    public void tearDown() {
        // The controller stays null if start() never ran or threw.
        if (controller != null) {
            controller.destroy();
        }
        // Stops the server in every test so no server is left running for the next one.
        serverManager.stopServer();
        standIns.close();
    }

    private RemoteHelpActivity start() {
        controller = Robolectric.buildActivity(RemoteHelpActivity.class).setup();
        return controller.get();
    }

    private static boolean shown(RemoteHelpActivity activity, int id) {
        // Screen states are told apart only by which container is visible.
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(RemoteHelpActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void getsCodeIsPairedConnectsAndDisconnects() throws Exception {
        RemoteHelpActivity activity = start();
        waitFor("the code", () -> shown(activity, R.id.show_opcode_container));
        String code = text(activity, R.id.opcode);
        // The shown code must be exactly eight digits.
        assertTrue(code, code.matches("\\d{8}"));

        SecondPhone helper = new SecondPhone();
        // The helper is given the code from its third digit on.
        helper.start(activity, code.substring(2));
        // The awaited event's arguments are returned as an array, and the viewer socket is at
        // index 1.
        Socket viewer = (Socket) helper.await("onConnected")[1];
        StandIns.viewerHandshake(viewer);
        waitFor("the connected state", () -> shown(activity, R.id.remote_helping_container));
        // The connected state repeats the full eight-digit code.
        assertEquals(code, text(activity, R.id.opcode_connecting));
        // both phones passed the STUN checks as cone NATs, so the pairing went direct
        assertTrue(shown(activity, R.id.p2p_indicator));
        // wasConnected is a static flag that the server sets on a connection.
        assertTrue(ServerManager.wasConnected);

        activity.findViewById(R.id.disconnect).performClick();
        // Lets the disconnect click's delayed main-thread work run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // the activity stops the server on a worker thread
        boolean[] running = {true};
        // isServerRunning answers through a callback on the main looper. Each poll therefore idles
        // the looper so the callback can update the one-element array that the lambda writes into.
        waitFor("the server to stop", () -> {
            serverManager.isServerRunning(r -> running[0] = r);
            shadowOf(Looper.getMainLooper()).idle();
            return !running[0];
        });
        assertTrue(shown(activity, R.id.remote_help_over_container));
        assertFalse(shown(activity, R.id.remote_helping_container));
        // The viewer socket and the helper phone are released only after all assertions have
        // passed.
        viewer.close();
        helper.release();
    }

    @Test
    public void pingFailureMovesToFailedState() throws Exception {
        RemoteHelpActivity activity = start();
        // The test also waits for pingTask to exist, because the ping is run by hand below.
        waitFor("the code", () -> shown(activity, R.id.show_opcode_container) && ClientContext.pingTask != null);

        // Closing the main channel's socket makes the next ping fail. Running pingTask directly
        // triggers that ping without waiting for its schedule.
        TcpChannel.getMainChannel(ClientContext.registResponse.getNatServer()).getSocket().close();
        ClientContext.pingTask.run();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(shown(activity, R.id.get_opcode_failed_container));
        assertFalse(shown(activity, R.id.show_opcode_container));
        // After a failed ping, the code is dropped and the "try again" message is shown.
        assertEquals(activity.getString(R.string.ra_opcode_invalidate_try_again), text(activity, R.id.get_opcode_failed));
    }

    @Test
    public void noNetworkShowsWifiOffUntilTappedOnline() throws Exception {
        StandIns.network(false, false);
        RemoteHelpActivity activity = start();
        assertTrue(shown(activity, R.id.wifi_off_container));

        StandIns.network(true, false);
        // With the network back, tapping the Wi-Fi-off view retries at once. The getting-code view
        // shows before the code arrives.
        activity.findViewById(R.id.wifi_off_container).performClick();
        assertFalse(shown(activity, R.id.wifi_off_container));
        assertTrue(shown(activity, R.id.getting_opcode_view_container));
        waitFor("the code", () -> shown(activity, R.id.show_opcode_container));
    }

    @Test
    public void dispatcherDownFailsToGetCode() throws Exception {
        // The dispatcher is closed before the screen starts, so the request for a code fails.
        standIns.dispatcher.close();
        RemoteHelpActivity activity = start();
        waitFor("the failed state", () -> shown(activity, R.id.get_opcode_failed_container));
        assertFalse(shown(activity, R.id.show_opcode_container));
    }

    @Test
    public void noResponsePromptClosesWhenTheScreenIsRecreated() throws Exception {
        // With no network, no request for a code runs during this test.
        StandIns.network(false, false);
        RemoteHelpActivity activity = start();
        // setPackage limits the broadcast to this app's receivers.
        activity.sendBroadcast(new Intent("com.vivo.remoteassistance.CLIENT_NO_RESPONSE").setPackage(activity.getPackageName()));
        // Gives the prompt the time it takes to show after the broadcast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNotNull(activity.getFragmentManager().findFragmentByTag("VNRDialog"));
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // The recreated activity does not carry the prompt over.
        assertNull(controller.get().getFragmentManager().findFragmentByTag("VNRDialog"));
    }
}

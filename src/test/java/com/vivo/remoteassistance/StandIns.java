/*
 * Sets up the local pairing service and the host-side state that the remote-assistance screens
 * need. The constructor starts PairingServer behind a LocalHttpServer that routes "/reg" bodies to
 * it. It then points the NAT client's static URLs and public key at them and turns p2pEnabled back
 * on. close releases the NAT client before closing the two servers. The static helpers set the
 * Application instance, the networks that ConnectivityManager reports, service binders, and the
 * viewer end of an RFB session.
 */
package com.vivo.remoteassistance;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.vivo.nat.client.NatClientBootstrap;
import com.vivo.nat.client.util.SecurityHelper;
import com.vivo.testing.LocalHttpServer;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.PairingServer;

/**
 * The stand-in pairing service on 127.0.0.1 (its dispatcher behind a LocalHttpServer), with the
 * NAT client pointed at it, and what the host does for remote assistance: the application the
 * code reaches through MainApplication.setInstance, the network state, bound services.
 */
public class StandIns implements Closeable {
    public final PairingServer server;
    public final LocalHttpServer dispatcher;

    public StandIns() throws Exception {
        server = new PairingServer();
        dispatcher = new LocalHttpServer().route("/reg", request ->
                new LocalHttpServer.Answer(200, server.register(request.bodyText())));
        // The main and backup URLs both point at the one dispatcher, so closing the dispatcher
        // leaves the NAT client no server to register with.
        NatClientBootstrap.remoteAssistanceUrl = dispatcher.url("");
        NatClientBootstrap.backupServerUrl = dispatcher.url("");
        NatClientBootstrap.p2pEnabled = true;
        SecurityHelper.publicKey = server.publicKey();
    }

    @Override
    public void close() {
        NatClientBootstrap.release();
        dispatcher.close();
        server.close();
    }

    /**
     * Each call also passes the Robolectric application to MainApplication.setInstance, so any
     * helper that goes through app() leaves it set.
     */
    public static Application app() {
        Application app = RuntimeEnvironment.getApplication();
        MainApplication.setInstance(app);
        return app;
    }

    /**
     * Both networks get a state. The active network is Wi-Fi when it is connected, else mobile,
     * else none; for example, network(false, true) makes mobile active.
     */
    public static void network(boolean wifi, boolean mobile) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo w = ShadowNetworkInfo.newInstance(wifi ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, wifi ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        NetworkInfo m = ShadowNetworkInfo.newInstance(mobile ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, mobile ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, w);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, m);
        shadowOf(cm).setActiveNetworkInfo(wifi ? w : mobile ? m : null);
    }

    /** Robolectric starts no service on bindService: hand the binder of a service made here. */
    public static void bindable(Class<?> service, android.os.IBinder binder) {
        // Any bindService for this service class then connects with the given binder.
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), service), binder);
    }

    /** The viewer's side of the RFB handshake, up to the server's init message, on a thread of its own. */
    public static void viewerHandshake(final Socket socket) {
        new Thread(() -> {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                OutputStream out = socket.getOutputStream();
                // Reads the server's 12-byte protocol version and answers with its own.
                in.readFully(new byte[12]);
                out.write("RFB 003.008\n".getBytes("US-ASCII"));
                // Reads the count of security types and the list itself, then picks type 1, which
                // RFB defines as no authentication.
                in.readFully(new byte[in.readUnsignedByte()]);
                out.write(1);
                // Reads the 4-byte security result, then sends 1 to ask for a shared session.
                in.readInt();
                out.write(1);
                // The server init is 20 bytes of width, height and pixel format, followed by a
                // length-prefixed name. After that the thread ends without reading further.
                in.readFully(new byte[20]);
                in.readFully(new byte[in.readInt()]);
            } catch (IOException e) {
                // the test sees no connected state
            }
        }).start();
    }
}

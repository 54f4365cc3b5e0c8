/*
 * Bound service that owns at most one ScreenEngine and passes its listener callbacks on as
 * broadcasts within the app. A caller sets the static connection fields, binds through LocalBinder
 * and calls startServer. The engine then reports onClientConnected, onClientDisconnected,
 * onNoResponse or onFailed; each is mapped to a ServerState and then to an intent action.
 * startServer and stopServer share the instance lock, and onDestroy stops the engine.
 */
package com.vivo.remoteassistance;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;

import com.vivo.remoteassistance.connectivity.ConnectionType;

import java.net.Socket;

import standin.ScreenEngine;

/**
 * Runs the screen-sharing server for the helper and tells the helpee screen how it goes by
 * broadcast. The connection comes in through the statics: a socket from NAT traversal, or the
 * relay's address with the opcode (stunServer) as the session name.
 */
public class ServerManager extends Service implements ScreenEngine.Listener {
    /**
     * Set once a client has connected; this class never clears it.
     */
    public static boolean wasConnected = false;
    /**
     * STUN selects remoteSocket; any other value, null included, takes the relay branch in
     * startServer.
     */
    public static ConnectionType connectionType = null;
    public static Socket remoteSocket = null;
    public static String repeaterAddress = null;
    public static String stunServer = null;

    public enum ServerState {
        STATE_CONNECTED, STATE_DISCONNECTED, STATE_CLOSED, STATE_NO_RESPONSE, STATE_FAILED, STATE_RECONNECTING
    }

    public interface StatusCallback {
        void onResult(Boolean running);
    }

    /**
     * Lets a client in the same process reach the service object directly after binding.
     */
    public class LocalBinder extends Binder {
        public ServerManager getService() {
            return ServerManager.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    ScreenEngine engine = null;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public synchronized void startServer() {
        // A running engine is stopped first, so a restart never leaves two engines serving.
        if (engine != null) {
            engine.stop();
        }
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        engine = new ScreenEngine(metrics.widthPixels, metrics.heightPixels, this);
        if (connectionType == ConnectionType.STUN) {
            engine.serve(remoteSocket);
        } else {
            // The last colon splits host from port, so host:5500 gives host and 5500. An address
            // without a colon throws StringIndexOutOfBoundsException.
            int colon = repeaterAddress.lastIndexOf(':');
            engine.serveVia(repeaterAddress.substring(0, colon), Integer.parseInt(repeaterAddress.substring(colon + 1)), stunServer);
        }
    }

    /**
     * Stopping on purpose sends no broadcast.
     */
    public synchronized void stopServer() {
        if (engine != null) {
            engine.stop();
            engine = null;
        }
    }

    /**
     * The answer comes on the main thread, where the caller shows it.
     */
    public void isServerRunning(final StatusCallback callback) {
        // engine is read once, so the posted answer reflects the engine present at the time of the
        // call.
        final ScreenEngine current = engine;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(current != null && current.isRunning());
            }
        });
    }

    public void onStateChanged(ServerState newState) {
        Log.d("VNC", "ServerManager state " + newState);
        // The extra "active" is 1 only for STATE_CLOSED, a disconnect started by the client; every
        // other state sends 0.
        switch (newState) {
            case STATE_CONNECTED:
                wasConnected = true;
                broadcast("com.vivo.remoteassistance.CONNECT", 0);
                break;
            case STATE_DISCONNECTED:
                broadcast("com.vivo.remoteassistance.DISCONNECT", 0);
                break;
            case STATE_CLOSED:
                broadcast("com.vivo.remoteassistance.DISCONNECT", 1);
                break;
            case STATE_NO_RESPONSE:
                broadcast("com.vivo.remoteassistance.CLIENT_NO_RESPONSE", 0);
                break;
            case STATE_FAILED:
                broadcast("com.vivo.remoteassistance.CREATE_CONNECTTION_FAILED", 0);
                break;
            // STATE_RECONNECTING is only logged; it sends no broadcast.
            default:
                break;
        }
    }

    private void broadcast(String action, int active) {
        Intent intent = new Intent(action);
        // setPackage keeps the broadcast inside this app.
        intent.setPackage(getPackageName());
        intent.putExtra("active", active);
        sendBroadcast(intent);
    }

    @Override
    public void onClientConnected() {
        onStateChanged(ServerState.STATE_CONNECTED);
    }

    @Override
    public void onClientDisconnected(boolean byClient) {
        onStateChanged(byClient ? ServerState.STATE_CLOSED : ServerState.STATE_DISCONNECTED);
    }

    @Override
    public void onNoResponse() {
        onStateChanged(ServerState.STATE_NO_RESPONSE);
    }

    @Override
    public void onFailed() {
        onStateChanged(ServerState.STATE_FAILED);
    }

    @Override
    public void onDestroy() {
        stopServer();
        super.onDestroy();
    }
}

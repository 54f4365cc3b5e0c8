/*
 * Starts the NAT client off the caller's thread. connect posts a task to the shared executor; the
 * task reads the phone's identifiers and passes them, with the other side's session id, to
 * NatClientBootstrap.start. requestOpcode is the same call without another phone's session id.
 */
package com.vivo.remoteassistance.connectivity;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.vivo.nat.client.NatClientBootstrap;
import com.vivo.remoteassistance.executor.ExecutorHolder;

/**
 * Starts the NAT client for this phone: the helpee asks for a session of its own, the helper joins
 * the helpee's session. The client reports to the NatController listener; it blocks on the
 * network, so it runs on a worker thread.
 */
public class RemoteConnectService {

    public static void requestOpcode(Context context) {
        connect(context, "");
    }

    public static void connect(final Context context, final String otherSessionId) {
        ExecutorHolder.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Both ids are read on the worker thread from the captured context. The argument
                // order is device id, Android id, then the other session id.
                TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                String uniqueId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                NatClientBootstrap.start(context, new String[]{telephony.getDeviceId(), uniqueId, otherSessionId});
            }
        });
    }
}

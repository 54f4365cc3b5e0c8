/*
 * Client-side binder proxy for the shell daemon service. It writes the interface token and command
 * into a Parcel, sends a transaction by code, and reads back either an int or a string reply.
 * asInterface is the entry point and returns null for a null binder.
 */
package com.vivo.remoteassistance.daemon;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public class VivoDmServiceProxy2 implements IVivoDmService{

    private IBinder remote;

    /**
     * Token written first in every request; the remote side checks it against its own descriptor.
     */
    private static final String DESCRIPTOR = "IVivoDmService";

    /**
     * Transaction codes must match the service's numbering; the string-result call sits two codes
     * above the int-result call.
     */
    public static final int TRANSACTION_runShell= (IBinder.FIRST_CALL_TRANSACTION + 0);

    public static final int TRANSACTION_runShellWithResult = (IBinder.FIRST_CALL_TRANSACTION + 2);


    public VivoDmServiceProxy2(IBinder binder) {
        remote = binder;
    }

    /**
     * Returns a local object when the binder is in this process, otherwise wraps the remote binder
     * in a new proxy.
     */
    public static VivoDmServiceProxy2 asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        VivoDmServiceProxy2 proxy = (VivoDmServiceProxy2)binder.queryLocalInterface(DESCRIPTOR);
        if (proxy == null) {
            proxy = new VivoDmServiceProxy2(binder);
        }
        return proxy;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    /**
     * Sends the command and reads a single int from the reply; the order of writes (token, then
     * string) is the wire format the service expects.
     */
    public int runShell(String cmd) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        int result = 0;
        data.writeInterfaceToken(DESCRIPTOR);
        data.writeString(cmd);
        // Flag 0 makes this a synchronous call that blocks until the service replies.
        remote.transact(TRANSACTION_runShell, data, reply, 0);
        result = reply.readInt();
        reply.recycle();
        data.recycle();
        return result;
    }

    /**
     * Same request layout as runShell but reads a string reply, which carries the command's
     * output.
     */
    public String runShellWithResult(String cmd) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        String result = "";
        data.writeInterfaceToken(DESCRIPTOR);
        data.writeString(cmd);
        remote.transact(TRANSACTION_runShellWithResult, data, reply, 0);
        result = reply.readString();
        reply.recycle();
        data.recycle();
        return result;
    }

}

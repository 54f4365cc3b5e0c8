package org.a;

import android.util.Log;

/**
 * Stand-in for the shrunk logger the NAT core calls under this name, on the type and on
 * instances, so its members are static; it hands on to android.util.Log.
 */
public class a {
    public static void a(String message, Throwable error) {
        Log.e("nat", message, error);
    }

    public static void b(String message) {
        Log.e("nat", message);
    }
}

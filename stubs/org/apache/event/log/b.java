package org.apache.event.log;

import android.util.Log;

/**
 * Stand-in for the shrunk logger the NAT client calls under this name. Its callers use it both on
 * the type and on instances, so its members are static; they hand on to android.util.Log, with
 * {} placeholders filled in order and a trailing Throwable printed with its stack trace.
 */
public class b {
    static final String TAG = "nat";

    public static void a(String message, Object... args) {
        Log.i(TAG, format(message, args), cause(args));
    }

    public static void b(String message, Object... args) {
        Log.e(TAG, format(message, args), cause(args));
    }

    static String format(String message, Object... args) {
        StringBuilder out = new StringBuilder();
        int from = 0;
        for (Object arg : args) {
            int at = message.indexOf("{}", from);
            if (at < 0) {
                break;
            }
            out.append(message, from, at).append(arg);
            from = at + 2;
        }
        return out.append(message.substring(from)).toString();
    }

    static Throwable cause(Object... args) {
        return args.length > 0 && args[args.length - 1] instanceof Throwable ? (Throwable) args[args.length - 1] : null;
    }
}

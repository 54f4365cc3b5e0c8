package org.apache.a.a;

import org.apache.event.log.b;

/** Stand-in for the second shrunk logger factory the NAT client calls under this name. */
public class a {
    public static b a(Class<?> type) {
        return new b();
    }

    public static b a(String name) {
        return new b();
    }
}

package org.apache.event.log;

/** Stand-in for the shrunk logger factory the NAT client calls under this name. */
public class a {
    public static b a(Class<?> type) {
        return new b();
    }
}

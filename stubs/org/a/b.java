package org.a;

/** Stand-in for the shrunk logger factory the NAT core calls under this name. */
public class b {
    public static a a(Class<?> type) {
        return new a();
    }
}

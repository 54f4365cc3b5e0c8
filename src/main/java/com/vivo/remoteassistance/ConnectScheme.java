/*
 * Read through VncConnection.getScheme once one of the two paths is chosen.
 */
package com.vivo.remoteassistance;

/**
 * How the viewer reached the helpee: a direct socket from NAT traversal, or the relay.
 */
public enum ConnectScheme {
    SCHEME_STUN, SCHEME_REPEATER
}

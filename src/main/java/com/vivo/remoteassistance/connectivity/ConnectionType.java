/*
 * Names the two ways a helper's connection to this phone can be carried.
 */
package com.vivo.remoteassistance.connectivity;

/**
 * How the helper reaches this phone: a direct socket from NAT traversal, or the relay.
 */
public enum ConnectionType {
    STUN, REPEATER
}

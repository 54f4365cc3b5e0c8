/*
 * Plain holder of a connection id and an overlay flag that starts as false.
 */
package com.vivo.remoteassistance;

/**
 * Options of one viewer connection.
 */
public class ConnectionConfig {
    private long id;
    private boolean overlayEnabled;

    public void setId(long id) {
        this.id = id;
    }

    public boolean isOverlayEnabled() {
        return overlayEnabled;
    }
}

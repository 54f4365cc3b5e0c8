/*
 * A checked exception that carries only a message, so callers must catch or declare it.
 */
package com.vivo.upgradelibrary.utils;

/**
 * Thrown when a query is asked for while the phone has no network.
 */
public class NetworkConnectivityException extends Exception {
    public NetworkConnectivityException(String message) {
        super(message);
    }
}

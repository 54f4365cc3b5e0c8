/*
 * Receives the end of a DataEmitter's stream, whether it ended normally or failed.
 */
package com.net.async.callback;

public interface CompletedCallback {
    /** error is null when the emitter ended normally. */
    void onCompleted(Exception error);
}

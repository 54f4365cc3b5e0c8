/*
 * Receives each chunk together with its emitter; the ByteBufferList holds the new bytes.
 */
package com.net.async.callback;

import com.net.async.ByteBufferList;
import com.net.async.DataEmitter;

public interface DataCallback {
    void onDataAvailable(DataEmitter emitter, ByteBufferList bb);
}

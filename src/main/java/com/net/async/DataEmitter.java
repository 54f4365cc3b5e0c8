/*
 * Pushes bytes to a registered DataCallback as ByteBufferLists and reports the end through a
 * CompletedCallback.
 */
package com.net.async;

import com.net.async.callback.CompletedCallback;
import com.net.async.callback.DataCallback;

/**
 * A source of data: hands each piece to its data callback, then calls its end callback.
 */
public interface DataEmitter {
    void setDataCallback(DataCallback callback);

    void setEndCallback(CompletedCallback callback);

    void close();

    String charset();
}

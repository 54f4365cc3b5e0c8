/*
 * Turns a streaming emitter into a future that holds every byte the emitter produced. Chunks are
 * moved into one shared buffer as they arrive. The end callback then completes the future with
 * that buffer, or with the error the emitter reported.
 */
package com.net.async.loader;

import com.net.async.ByteBufferList;
import com.net.async.DataEmitter;
import com.net.async.callback.CompletedCallback;
import com.net.async.callback.DataCallback;
import com.net.async.future.Future;
import com.net.async.future.SimpleFuture;

public class ResponseLoader {
    // Collects everything the emitter delivers into one buffer and completes when the emitter ends.
    public Future<ByteBufferList> load(final DataEmitter emitter) {
        final ByteBufferList result = new ByteBufferList();
        // Cancelling the future closes the emitter, so no more data arrives after the cancel.
        final SimpleFuture future = new SimpleFuture<ByteBufferList>() {
            @Override
            protected void cancelCleanup() {
                emitter.close();
            }
        };
        emitter.setDataCallback(new DataCallback() {
            @Override
            public void onDataAvailable(DataEmitter source, ByteBufferList content) {
                // transferTo moves the chunk's bytes into result, which the future later hands out
                // whole.
                content.transferTo(result);
            }
        });
        emitter.setEndCallback(new CompletedCallback() {
            @Override
            public void onCompleted(Exception error) {
                if (error != null) {
                    future.completeWithError(error);
                    return;
                }
                try {
                    future.completeWithResult(result);
                } catch (final Exception ex) {
                    future.completeWithError(ex);
                }
            }
        });
        return future;
    }
}

package com.net.async;

/**
 * AndroidAsync's buffer list, with the name the loaders use for moving its content.
 */
public class ByteBufferList extends com.koushikdutta.async.ByteBufferList {
    /** Moves all that this list holds to the end of that one. */
    public void transferTo(ByteBufferList that) {
        get(that);
    }
}

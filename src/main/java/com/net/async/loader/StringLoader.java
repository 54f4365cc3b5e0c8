/*
 * Loads a whole response through ResponseLoader and decodes it as text.
 */
package com.net.async.loader;

import com.net.async.ByteBufferList;
import com.net.async.DataEmitter;
import com.net.async.future.Future;
import com.net.async.future.TransformFuture;

import java.nio.charset.Charset;

public class StringLoader {
    /**
     * When this is null, the charset named by the emitter is used instead; when it is set, it
     * takes priority.
     */
    Charset charset;

    public Future<String> load(final DataEmitter req) {
        // The charset name is read from the emitter once, before any data is collected.
        final String header = req.charset();
        return new ResponseLoader().load(req).then(new TransformFuture() {
            protected void convert(ByteBufferList resp) {
                Charset charSet;
                if (StringLoader.this.charset == null && header != null) {
                    charSet = Charset.forName(header);
                } else {
                    charSet = StringLoader.this.charset;
                }
                complete(resp.readString(charSet));
            }

            @Override
            protected void transform(Object result) {
                convert((ByteBufferList) result);
            }
        });
    }
}

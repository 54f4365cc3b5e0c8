/*
 * Links futures into a chain: the previous future calls onPrevious, which passes an error straight
 * on or runs transform, and transform must call complete with the value it makes. An exception
 * from transform becomes the error only if complete was not already called.
 */
package com.net.async.future;

/**
 * A future whose result is made from the result of the future before it: transform() gets that
 * result and calls complete(); an error before it, or thrown by transform, completes this one with
 * that error.
 */
public abstract class TransformFuture<T, F> extends SimpleFuture<T> {
    protected abstract void transform(F result) throws Exception;

    protected void complete(T value) {
        completeWithResult(value);
    }

    void onPrevious(F result, Exception e) {
        if (e != null) {
            completeWithError(e);
            return;
        }
        try {
            transform(result);
        } catch (Exception ex) {
            completeWithError(ex);
        }
    }
}

package com.net.async.future;

/**
 * A result that comes later.
 */
public interface Future<T> {
    /** Hands this future's result (or error) on to next, which transforms it; returns next. */
    <R> Future<R> then(TransformFuture<R, T> next);
}

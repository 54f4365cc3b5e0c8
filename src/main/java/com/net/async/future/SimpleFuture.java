/*
 * Keeps one outcome, a value or an exception, and one follower slot. complete stores the outcome
 * only the first time, under the lock, and then stores the follower. Both read done and next under
 * that same lock, so whichever call comes second feeds the follower, and it gets the outcome
 * exactly once. A later then replaces a follower that has not been fed yet.
 */
package com.net.async.future;

/**
 * A future completed once, by completeWithResult or completeWithError; later completions are
 * ignored.
 */
public class SimpleFuture<T> implements Future<T> {
    private boolean done;
    private T result;
    private Exception error;
    private TransformFuture<?, T> next;

    /** Frees what produces the result when the future is given up. */
    protected void cancelCleanup() {
    }

    public boolean completeWithError(Exception e) {
        return complete(null, e);
    }

    public boolean completeWithResult(T value) {
        return complete(value, null);
    }

    private boolean complete(T value, Exception e) {
        TransformFuture<?, T> following;
        synchronized (this) {
            if (done) {
                return false;
            }
            done = true;
            result = value;
            error = e;
            following = next;
        }
        // The follower is called outside the lock, so its transform can complete other futures
        // without holding this one.
        if (following != null) {
            following.onPrevious(value, e);
        }
        return true;
    }

    @Override
    public <R> Future<R> then(TransformFuture<R, T> following) {
        boolean completed;
        synchronized (this) {
            next = following;
            completed = done;
        }
        if (completed) {
            following.onPrevious(result, error);
        }
        return following;
    }
}

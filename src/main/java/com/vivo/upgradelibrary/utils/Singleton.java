/*
 * Subclasses supply newInstance. Both methods synchronize on the holder, so concurrent first calls
 * build only one instance. After releaseInstance, the next getInstance builds a new one.
 */
package com.vivo.upgradelibrary.utils;

/**
 * Lazily created, process-wide instance; releaseInstance lets the next getInstance build a new one.
 */
public abstract class Singleton<T> {
    private T mInstance;

    protected abstract T newInstance();

    public final synchronized T getInstance() {
        if (mInstance == null) {
            mInstance = newInstance();
        }
        return mInstance;
    }

    public final synchronized void releaseInstance() {
        mInstance = null;
    }
}

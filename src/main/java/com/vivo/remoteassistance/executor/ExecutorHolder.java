/*
 * Holds one cached thread pool for the whole process, shared by every caller of getExecutor.
 */
package com.vivo.remoteassistance.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Threads for waits that may block for long, such as the opcode timeout.
 */
public class ExecutorHolder {
    /**
     * A cached pool starts a thread when none is idle, so long waits never queue behind each
     * other.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public static ExecutorService getExecutor() {
        return executor;
    }
}

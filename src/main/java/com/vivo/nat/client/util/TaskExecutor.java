/*
 * Lazily created process-wide thread pool for running Runnables, with a bounded queue and
 * caller-runs overflow.
 */
package com.vivo.nat.client.util;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaskExecutor {

    // 任务最大允许排队数
    private final static Integer maxQueueSize = 1000000;
    private final static int TASK_EXECUTOR_MIN_SIZE = 10;
    private final static int TASK_EXECUTOR_MAX_SIZE = 100;
    /**
     * Idle time in seconds (120) before threads above the core count end.
     */
    private final static int TASK_EXECUTOR_ALIVE_TIME = 2 * 60;

    private final ThreadPoolExecutor executor;
    private static TaskExecutor instance = null;
    protected final Logger log = LoggerFactory.getLogger(getClass());
    private final AtomicBoolean shutdown = new AtomicBoolean(false);

    private TaskExecutor(int coreSize) {
        // CallerRunsPolicy makes the submitting thread run the task itself once the queue is full
        // and 100 threads are busy, which slows producers instead of rejecting work.
        executor = new ThreadPoolExecutor(coreSize, TASK_EXECUTOR_MAX_SIZE, TASK_EXECUTOR_ALIVE_TIME,
                TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(maxQueueSize), new ThreadPoolExecutor.CallerRunsPolicy());
    }

    /**
     * Synchronized, so concurrent first calls create only one pool.
     */
    public static synchronized TaskExecutor getInstance() {
        if (instance == null) {
            instance = new TaskExecutor(TASK_EXECUTOR_MIN_SIZE);
        }
        return instance;
    }

    /**
     * Ignores work without error while the shutdown flag is true, throws NullPointerException for
     * null work, and prints and swallows any other exception from the pool.
     */
    public void execute(Runnable work) {
        if (!shutdown.get()) {
            if (work == null) {
                log.error("work is empty!");
                throw new NullPointerException();
            }

            try {
                executor.execute(work);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

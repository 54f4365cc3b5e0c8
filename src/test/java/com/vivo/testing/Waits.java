/*
 * Polls a condition on the test thread and idles the main looper between checks, so callbacks that
 * the app's worker threads post to the main looper get to run.
 */
package com.vivo.testing;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

/** Waiting, on the test's main thread, for work that the app hands to threads of its own. */
public final class Waits {
    private Waits() {
    }

    /** Runs the main looper until the condition holds; fails after a minute. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // The 60000 ms deadline is checked only after the condition fails, so a condition that
        // holds on the first call never idles the looper.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            // The short sleep gives the app's own threads time to progress before the next check.
            Thread.sleep(20);
        }
    }
}

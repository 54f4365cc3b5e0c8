/*
 * Counts runs against a fixed-size array: readResult stores each reported duration at the next
 * index until the array is full, and isDone turns true at that point. Results are matched to a
 * test only by the class name in the test extra.
 */
package com.vivo.doctors.kubench;

import android.content.Intent;

/**
 * A benchmark that Kubench runs a fixed number of times. It gives the Intent extras for the next
 * run and keeps the duration each run reports, in ms, in run order.
 */
public abstract class BenchTest {

    static final String EXTRA_TEST = "test";
    static final String EXTRA_DURATION = "duration";

    public long[] durations;
    private int runs = 0;

    protected BenchTest(int runCount) {
        durations = new long[runCount];
    }

    public boolean isDone() {
        return runs >= durations.length;
    }

    public Intent getTestIntent() {
        return new Intent().putExtra(EXTRA_TEST, getClass().getName());
    }

    public boolean matchesResult(Intent data) {
        return getClass().getName().equals(data.getStringExtra(EXTRA_TEST));
    }

    public void readResult(Intent data) {
        if (!isDone()) {
            // Results after the last run are dropped, and a reply without a duration extra is
            // recorded as 0.
            durations[runs++] = data.getLongExtra(EXTRA_DURATION, 0);
        }
    }
}

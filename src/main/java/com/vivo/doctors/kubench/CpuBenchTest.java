/*
 * Five runs: durations has five slots, and isDone is true after the fifth result.
 */
package com.vivo.doctors.kubench;

/**
 * The GPU stage of the hardware stability test: RUN_COUNT runs of Kubench.
 */
public class CpuBenchTest extends BenchTest {

    public static final int RUN_COUNT = 5;

    public CpuBenchTest() {
        super(RUN_COUNT);
    }
}

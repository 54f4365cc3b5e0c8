package com.vivo.doctors.detect;

/**
 * One scan check. detect() returns only after its results are stored.
 */
public interface Detectable {

    /* Start detect that then wait for result */
    public void detect();
}

/*
 * Carries one step's estimated duration and progress range to the Handler.
 */
package com.vivo.doctors.detect;

public class ScanProgress {
    public long estimatedMillis;
    public int progressEnd;
    public int progressStart;
}

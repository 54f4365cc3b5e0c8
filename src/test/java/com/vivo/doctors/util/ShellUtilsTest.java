/*
 * Tests the shell helpers that the detectors depend on. exec2 runs a command and returns trimmed,
 * non-empty output lines. DeviceInfo.getProp keeps its default when a property is blank.
 * StorageDetector reads memory figures through the shell, and SystemUtils2 reports SD-card support
 * from a system property. The memory test resets the SystemServices singleton and inits it before
 * it builds a detector.
 */
package com.vivo.doctors.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemProperties;

import com.vivo.doctors.detect.DeviceInfo;
import com.vivo.doctors.detect.StorageDetector;
import com.vivo.doctors.detect.SystemServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.Paths;

/** ShellUtils and SystemUtils2 as the detectors use them. */
@RunWith(RobolectricTestRunner.class)
public class ShellUtilsTest {

    @Test
    public void exec2KeepsTrimmedLinesAndFailsQuietly() throws Exception {
        File file = File.createTempFile("out", ".txt");
        try (FileWriter writer = new FileWriter(file)) {
            writer.write("a\n\n  b  \n");
        }
        // Each line is trimmed and empty lines are dropped, then every line ends in CRLF: "a\n\n
        // b  \n" becomes "a\r\nb\r\n".
        assertEquals("a\r\nb\r\n", ShellUtils.exec2("cat " + file.getPath()));
        // A command that cannot run gives an empty string and throws nothing.
        assertEquals("", ShellUtils.exec2("no-such-command-here"));
        // a property the phone lacks: getprop prints an empty line and the detectors keep their default
        assertEquals("unknown", DeviceInfo.getProp("ro.no.such.property", "unknown"));
    }

    @Test
    public void storageDetectorReadsMeminfoThroughTheShell() throws Exception {
        // Clearing the singleton lets init bind it to this test's application, even if another
        // test set it up first.
        ReflectionHelpers.setStaticField(SystemServices.class, "instance", null);
        SystemServices.init(RuntimeEnvironment.getApplication());
        long total = 0;
        long free = 0;
        // The expected figures come from the host's /proc/meminfo: total is MemTotal, and free is
        // MemFree plus Buffers plus Cached.
        for (String line : Files.readAllLines(Paths.get("/proc/meminfo"))) {
            // Splitting on runs of spaces turns "MemTotal:   16384 kB" into parts whose index 1 is
            // "16384".
            String[] parts = line.split(" +");
            if (line.startsWith("MemTotal:")) {
                total = Long.parseLong(parts[1]);
            } else if (line.startsWith("MemFree:") || line.startsWith("Buffers:") || line.startsWith("Cached:")) {
                free += Long.parseLong(parts[1]);
            }
        }
        long[] mem = new StorageDetector().readMemInfo();
        assertEquals(total, mem[0]);
        // Free memory changes between the two reads, so the detector's figure only has to be
        // positive and within half of the expected value.
        assertTrue(mem[1] > 0 && Math.abs(mem[1] - free) < free / 2);
    }

    @Test
    public void sdCardSupportFollowsTheProperty() {
        // With the property unset the answer is false; setting it to "1" turns support on.
        assertEquals(false, SystemUtils2.isSdCardSupported(RuntimeEnvironment.getApplication()));
        SystemProperties.set("persist.sys.sd_card_support", "1");
        assertTrue(SystemUtils2.isSdCardSupported(RuntimeEnvironment.getApplication()));
    }
}

/*
 * Reports whether the touch panel passed its sensor self-test by reading the first line of a sysfs
 * file and mapping it to "Pass", "Fail" or "NA". A static helper reads a file's first line and
 * returns the marker "FF" when the file is absent. detect() uses that marker to tell a device
 * without the test from a failed test. Only devices whose model property matches a set of prefixes
 * can get "Pass" or "Fail"; all others get "NA".
 */
package com.vivo.doctors.crashlog;

import android.os.SystemProperties;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

/**
 * Reads the touch panel sensor self-test result on supported models.
 */
public class BadTouchScreenDetector {
    /**
     * Read once when the class loads, so a later change to the property is not seen by detect().
     */
    static String model = SystemProperties.get("ro.product.model.bbk");
    /**
     * Holds the outcome of the last detect() call; every branch of detect() overwrites it, so this
     * initial value is never returned.
     */
    public String result = "pass";

    private final String tag = "BadTouchScreenDetect";

    /**
     * Returns the file's first line, "FF" when the file does not exist, or null when the file is
     * empty or opening or reading it fails; errors are only logged and never thrown.
     */
    public static String readFirstLine(String fileName) {
        String readnum = null;
        File file = new File(fileName);
        if (file.exists()) {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader(file));
                try {
                    readnum = reader.readLine();
                    reader.close();
                } catch (Exception e) {
                    Log.d("TAG", "reader.readLine():" + e.getMessage());
                }
            } catch (FileNotFoundException e) {
                Log.d("TAG", " 111 the readCalibrationFileByline is:" + e.getMessage());
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException ioe1) {
                        Log.d("TAG", "222 the readCalibrationFileByline is:" + ioe1.getMessage());
                    }
                }
            }
        } else {
            return "FF";
        }
        return readnum;
    }

    public String detect() {
        // The panel device line is only logged; the result depends on the sensor test line and the
        // model alone.
        String dc = readFirstLine("/sys/touchscreen/touchpanel_devices");
        Log.d(tag, "dc=" + dc);
        String sensorTest = readFirstLine("/sys/touchscreen/sensor_test");
        Log.d(tag, "sensorTest = " + sensorTest);
        // A model must start with one of the listed prefixes and not with either excluded prefix;
        // a model matching an excluded prefix, or no listed prefix, gives "NA" whatever the sensor
        // file says.
        if ((model != null)
                && (model.startsWith("PD15") || model.startsWith("PD1415")
                || model.startsWith("PD1421") || model.startsWith("PD16")
                || model.startsWith("PD17"))
                && !(model.startsWith("PD1612") || model.startsWith("PD1635"))) {
            // "FF" means the sensor_test file is missing, which counts as not available rather
            // than as a failure.
            if ("FF".equals(sensorTest)) {
                result = "NA";
            } else {
                // Only the exact, case-sensitive text "Pass" counts as a pass; null from an empty
                // or unreadable file, or any other text, gives "Fail".
                if ("Pass".equals(sensorTest)) {
                    result = "Pass";
                } else {
                    result = "Fail";
                }
            }
        } else {
            result = "NA";
        }
        Log.d(tag, "badscreen : " + result);
        return result;
    }
}

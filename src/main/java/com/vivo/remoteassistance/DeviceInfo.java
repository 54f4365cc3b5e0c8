/*
 * Holds a label string and an integer count, read through getters.
 */
package com.vivo.remoteassistance;

public class DeviceInfo {
    private String label;
    private int count;

    public String getLabel() {
        return label;
    }

    public int getCount() {
        return count;
    }
}

/*
 * Plain data holder pairing an integer code and a long time value with a message string, plus two
 * public mode constants (0 and 1).
 */
package com.vivo.remoteassistance.data;

public class Record {
    static public int MODE_OFF = 0;
    static public int MODE_ON = 1;
    public int code;
    public long time;
    public String message;

    public Record(int code, long time, String message) {
        this.code = code;
        this.time = time;
        this.message = message;
    }
}

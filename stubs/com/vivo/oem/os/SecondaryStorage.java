package com.vivo.oem.os;

import android.os.Environment;

import java.io.File;

/**
 * Stand-in for the OEM additions to android.os.Environment, getSecondaryStorageDirectory() and
 * getSecondaryStorageState(), which stock Android lacks: the removable SD card at
 * /storage/sdcard1 and its state as Environment reports it for that path.
 */
public class SecondaryStorage {

    public static File getSecondaryStorageDirectory() {
        return new File("/storage/sdcard1");
    }

    public static String getSecondaryStorageState() {
        return Environment.getExternalStorageState(getSecondaryStorageDirectory());
    }
}

package com.vivo.doctors.crashlog;

import java.io.IOException;

/**
 * Stand-in for the client of the phone's root-check daemon (the system service behind
 * /system/bin/richk), which checks the system files with root rights. That daemon is the
 * device's and can't run here, so every request fails as with no daemon to answer.
 */
public class RootCheckClient {

    public String send(String msg) throws IOException {
        throw new IOException("root-check daemon not available: " + msg);
    }
}

/*
 * Under Robolectric, answers MemoryFile's native size query from the descriptor alone, by opening
 * a stream on it and asking its channel for the file size.
 */
package com.vivo.testing;

import android.os.MemoryFile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * The host's answer to MemoryFile.getSize(FileDescriptor), which reads the size of an ashmem
 * region natively and which Robolectric leaves at 0. On the host the shared memory is a file
 * (Robolectric's ShadowSharedMemory), so its size is the file's.
 */
@Implements(MemoryFile.class)
public class ShadowMemoryFile {

    @Implementation
    protected static int native_get_size(FileDescriptor fd) throws IOException {
        // The channel's long size is narrowed to int to match the native method's return type.
        return (int) new FileInputStream(fd).getChannel().size();
    }
}

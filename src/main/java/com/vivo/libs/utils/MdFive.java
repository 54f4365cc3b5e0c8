/*
 * Streams a file through an MD5 digest and hex-encodes the result with HexCodec.
 */
package com.vivo.libs.utils;

import com.vivo.net.HexCodec;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class MdFive {
    private static final String TAG = "AppStore.MdFive";

    /**
     * The MD5 of a file's bytes as 32 lower-case hex digits; null when the file can't be read.
     */
    public static String calculateMdFive(File file) {
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            // Reads in 8 KB chunks, so the file's size does not bound memory; update uses count
            // because the last read usually fills only part of the buffer.
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                digest.update(buffer, 0, count);
            }
            return HexCodec.toHex(digest.digest(), true);
        } catch (Exception e) {
            DebugLog.e(TAG, "calculateMdFive " + file, e);
            return null;
        } finally {
            // in stays null when opening the file failed; a failing close is only printed and does
            // not change the returned value.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

/*
 * Digests the whole array in one call and hex-encodes the digest with HexCodec; when no MD5
 * provider is available it returns an empty string, not null.
 */
package com.vivo.doctors.util;

import com.vivo.net.HexCodec;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {

    /** Hex MD5 of the bytes (32 characters). */
    public static String toHashString(byte[] data) {
        try {
            return HexCodec.toHex(MessageDigest.getInstance("MD5").digest(data), false);
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }
}

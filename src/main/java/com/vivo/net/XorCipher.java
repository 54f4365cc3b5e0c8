/*
 * Scrambles strings by XOR with a fixed, repeating 8-byte key and carries the result as lowercase
 * hex; decrypt reverses encrypt.
 */
package com.vivo.net;

import java.io.UnsupportedEncodingException;

public class XorCipher {

    private byte[] key = {(byte) 1, (byte) 2, (byte) 3, (byte) 4, (byte) 5, (byte) 6, (byte) 7, (byte) 8};

    public String encrypt(String str) throws UnsupportedEncodingException {
        byte[] bytes = str.getBytes("utf-8");
        for (int i = 0; i < bytes.length; i++) {
            // The key repeats every 8 bytes, so byte 9 uses key[0]. XOR with the same key byte
            // twice restores the input, which is why decrypt runs the same loop.
            bytes[i] = (byte) (bytes[i] ^ this.key[i % this.key.length]);
        }
        return HexCodec.toHex(bytes);
    }

    public String decrypt(String str) throws UnsupportedEncodingException {
        // Throws RuntimeException through HexCodec when the input has an odd length or contains
        // non-hex characters.
        byte[] fromHex = HexCodec.fromHex(str);
        for (int i = 0; i < fromHex.length; i++) {
            fromHex[i] = (byte) (fromHex[i] ^ this.key[i % this.key.length]);
        }
        return new String(fromHex, "utf-8");
    }
}

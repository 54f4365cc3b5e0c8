/*
 * Encrypts bytes with triple DES in ECB mode with PKCS5 padding, using a 24-byte key built from a
 * string.
 */
package com.vivo.remoteassistance.util;

import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * 3DES加密算法
 */
public class DesCipher {


    /**
     * 3DES加密
     *
     * @param key  密钥
     * @param data 待加密明文
     * @return 3DES加密后的数据
     */
    public static byte[] encryptDesEde(String key, byte[] data) {
        // The key's bytes are copied into a zeroed 24-byte array, so shorter keys are padded with
        // zeros; key bytes longer than 24 throw from arraycopy, which sits outside the try.
        byte[] pTempkey = new byte[24];
        byte[] sourceKey = key.getBytes();
        System.arraycopy(sourceKey, 0, pTempkey, 0, sourceKey.length);
        byte[] encryptBytes = null;
        KeySpec keySpec = null;
        SecretKey deskey = null;
        try {

            keySpec = new DESedeKeySpec(pTempkey);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DESede");
            deskey = keyFactory.generateSecret(keySpec);
            // Output is a multiple of 8 bytes, for example 5 bytes in gives 8 out and 8 bytes in
            // gives 16 out.
            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, deskey);
            encryptBytes = cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Null when any step inside the try fails, so callers must check for null.
        return encryptBytes;
    }

}

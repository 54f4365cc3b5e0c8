/*
 * Symmetric encryption helpers around AES in CBC mode with PKCS5 padding, using the class's IV and
 * a key taken from the raw bytes of a string. decryptAes accepts Base64 text and returns a String,
 * while encryptAes takes and returns raw bytes, so callers must Base64-encode the output
 * themselves before it can round-trip. randomString produces random alphanumeric text, for example
 * for keys.
 */
package com.vivo.remoteassistance.util;

import android.text.TextUtils;

import com.vivo.nat.core.codec.Base64Util;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加解密算法，Base64封装类
 *
 */
public class AesCipher {
    /**
	 * 默认向量
	 */
	private static byte[] IV = new byte[] { 0x32, 0x33, 0x64, 0x69, 0x6b, 0x6d, 0x68, 0x36, 0x33, 0x34, 0x73, 0x64, 0x66, 0x76, 0x67, 0x68 };

    /**
     * 62 characters: upper-case, lower-case letters and digits.
     */
    private static String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";


    //随机字符串
    public static String randomString(int length) {
        // Picks each character uniformly from ALPHABET using SecureRandom; length 8 gives 8
        // characters, and length 0 or negative gives "".
        StringBuilder sb = new StringBuilder();
        SecureRandom random = new SecureRandom();
        int strLength = ALPHABET.length();
        int index;
        for (int i = 0; i < length; i++) {
            index = random.nextInt(strLength);
            sb.append(ALPHABET.substring(index, index + 1));
        }
        return sb.toString();
    }


    /**
     * AES解密
     *
     * @param key  密钥
     * @param data 待解密密文
     * @return 解密后数据
     */
    public static String decryptAes(String key, String data) {
        // Null or empty input is returned unchanged; any decode or decrypt failure returns null
        // instead.
        String decryptRet = data;
        if (!TextUtils.isEmpty(data)) {
            try {
                byte[] decryptBytes = decryptBytes(key, Base64Util.decode(data));
                // Decodes with the platform default charset.
                decryptRet = new String(decryptBytes);
            } catch (Exception e) {
                e.printStackTrace();
                decryptRet = null;
            }
        }
        return decryptRet;
    }


    /**
     * AES加密
     *
     * @param key  密钥
     * @param data 待加密明文
     * @return 加密后密文
     */
    public static byte[] encryptAes(String key, byte[] data) throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // The key string's bytes are used directly, so they must be 16, 24 or 32 bytes long or
        // init throws InvalidKeyException.
        byte[] raw = key.getBytes();
        SecretKeySpec keySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(IV));
        // Output is padded up to the next multiple of 16 bytes: 5 bytes in gives 16 out, and
        // exactly 16 bytes in gives 32 out.
        return cipher.doFinal(data);
    }

    /**
     * AES解密
     *
     * @param key  密钥
     * @param data 待解密密文
     * @return 解密后数据
     */
    private static byte[] decryptBytes(String key, byte[] data) throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Must use the same key bytes and IV as encryptAes; a wrong key usually surfaces as
        // BadPaddingException.
        byte[] raw = key.getBytes();
        SecretKeySpec keySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(IV));
        return cipher.doFinal(data);
    }
}

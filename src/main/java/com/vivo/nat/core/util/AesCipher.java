/*
 * Generates 128-bit AES keys and encrypts or decrypts with AES/ECB/PKCS5Padding. Both cipher
 * methods turn the raw key into a key object through toAesKey and build a fresh Cipher on each
 * call, so calls share no state. All checked JCA exceptions propagate to the caller unchanged.
 */
package com.vivo.nat.core.util;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

	/**
	 * Wraps the raw bytes as an AES key without checking their length; a wrong length fails only
	 * later, in Cipher.init, with InvalidKeyException.
	 */
	public  static  Key toAesKey(byte[] key){
        Key k = new SecretKeySpec(key, "AES"); ;

        return k;
    }

    public static byte[] generateAesKey() throws NoSuchAlgorithmException {
        KeyGenerator kg = KeyGenerator.getInstance("AES");
        // 128 bits gives a 16-byte key from getEncoded, which encryptAesEcb and decryptAesEcb can
        // use directly.
        kg.init(128);
        SecretKey key = kg.generateKey();
        return key.getEncoded();
    }

    public static  byte[] encryptAesEcb(byte[] src,byte[] key) throws InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException{

        Key k = toAesKey(key);
        // PKCS5 padding rounds the output up to the next 16-byte multiple and always adds at least
        // one byte: 20 bytes become 32, and exactly 16 bytes also become 32.
        Cipher cipher	= Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, k);
        byte[] result	= cipher.doFinal(src);

        return result;
    }

    public static byte[] decryptAesEcb(byte[] src,byte[] key) throws InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException{


        Key k = toAesKey(key);
        Cipher cipher	= Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, k);
        // The input must be a multiple of 16 bytes, or IllegalBlockSizeException is thrown; a
        // wrong key usually shows up as BadPaddingException when the padding check fails.
        byte[] result = cipher.doFinal(src);


        return result;
    }
}

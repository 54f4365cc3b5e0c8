/*
 * Encrypts and decrypts bytes with AES in a transformation the caller chooses, using a raw key and
 * an explicit IV. The static block registers the BouncyCastle provider once when the class loads,
 * before either method can run. The two methods fail differently: encryption logs the error and
 * returns null, while decryption throws. Callers therefore need a null check on one side and
 * exception handling on the other.
 */
package com.vivo.nat.core.util;

import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AesCbcCipher {

	private static final Logger logger = LoggerFactory.getLogger(AesCbcCipher.class);

	static {
		// initialize BC
		Security.addProvider(new BouncyCastleProvider());
	}

	/**
	 * Returns null instead of throwing on any failure, such as a bad key length, a wrong IV size
	 * or an unknown transformation, after logging it.
	 */
	public static byte[] encryptAesCbc(byte[] bytes, byte[] secretKey, byte[] ivBytes, String transformation) {
		byte[] result = null;
        try {
            // AES needs a 16, 24 or 32 byte key, and CBC needs a 16-byte IV, the AES block size.
            SecretKeySpec	key				= new SecretKeySpec(secretKey, "AES");
            IvParameterSpec	iv				= new IvParameterSpec(ivBytes);
            // No provider is named, so the JCA picks the first registered provider that supports
            // the transformation.
            Cipher cipher	= Cipher.getInstance(transformation);
            cipher.init(Cipher.ENCRYPT_MODE, key, iv);
			result	= cipher.doFinal(bytes);
        }catch (Exception ex){
            logger.error("AES/CBC加密失败,原因", ex);
        }
		return	result;
	}

	/**
	 * Unlike encryptAesCbc, any failure here, including a padding error from a wrong key or
	 * corrupted data, surfaces as a RuntimeException that wraps the cause.
	 */
	public static byte[] decryptAesCbc(byte[] bytes, byte[] publicKey, byte[] ivBytes,String transformation) {


		try {
			SecretKeySpec	key				= new SecretKeySpec(publicKey, "AES");
			IvParameterSpec	iv				= new IvParameterSpec(ivBytes);
			Cipher cipher	= Cipher.getInstance(transformation);
			cipher.init(Cipher.DECRYPT_MODE, key, iv);
			return	cipher.doFinal(bytes);

		} catch (Exception ex) {
			throw	new	RuntimeException("AES/CBC解密失败,原因", ex);
		}


	}


}

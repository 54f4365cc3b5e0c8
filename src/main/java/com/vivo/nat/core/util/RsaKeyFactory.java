/*
 * Builds RSA PublicKey objects from encoded key bytes through a KeyFactory tied to a named
 * provider or to the platform default. The provider is chosen once in the constructor and used for
 * every later generatePublicKey call.
 */
package com.vivo.nat.core.util;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

public final class RsaKeyFactory {
	/**
	 * 密钥提供者
	 */
	private String		providerName;
	/**
	 * 密钥工厂对象
	 */
	private KeyFactory	keyFactory;

	/**
	 * 构造密钥工厂
	 *
	 * @param providerName
	 *            可以为空。为空则创建默认的密钥工厂
	 */
	public RsaKeyFactory(String providerName){
		// A non-null name requires that provider to be registered already; a missing provider
		// becomes a RuntimeException that names it.
		if (providerName != null) {
			try {
				this.providerName = providerName;
				keyFactory = KeyFactory.getInstance("RSA", this.providerName);
			} catch (NoSuchAlgorithmException e1) {} catch (NoSuchProviderException e2) {
				throw new RuntimeException("can't find provider " + providerName);
			}
		} else {
			// A null name takes the first installed provider that offers RSA.
			try {
				keyFactory = KeyFactory.getInstance("RSA");
			} catch (NoSuchAlgorithmException e1) {}
		}
	}



	/**
	 * 根据公钥字节数组生成公钥对象
	 *
	 * @param publicKey
	 *            公钥字节数组
	 * @return 返回公钥对象
	 * @throws InvalidKeySpecException
	 */
	public PublicKey generatePublicKey(byte[] publicKey) throws InvalidKeySpecException {

		// The bytes are read as a DER-encoded X.509 SubjectPublicKeyInfo; any other encoding makes
		// generatePublic throw InvalidKeySpecException.
		X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicKey);

		return keyFactory.generatePublic(keySpec);
	}

}

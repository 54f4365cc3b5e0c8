/*
 * Encrypts data with an RSA public key through the BouncyCastle provider and splits input that is
 * longer than the cipher's block size. The static block registers BC and then builds one shared
 * RsaKeyFactory bound to it, which encrypt uses to parse the key bytes. encrypt creates and
 * initialises a cipher, then passes it to doFinalInBlocks, which runs one doFinal per block and
 * joins the outputs. Failures at any step come out as RuntimeException.
 */
package com.vivo.nat.core.util;

import java.io.ByteArrayOutputStream;
import java.security.PublicKey;
import java.security.Security;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class RsaCipher {

	private static final RsaKeyFactory keyFactory;

	static {
		// initialize BC
		Security.addProvider(new BouncyCastleProvider());
		// Must come after addProvider, because the factory looks up BC by name and throws a
		// RuntimeException if BC is not yet registered.
		keyFactory = new RsaKeyFactory("BC");
	}

	/**
	 * 内部分段处理， 主要是应对所传入的数据大小比模长还长的情况，因为有的填充方式要求所要原文就长度比模长小
	 *
	 * @param src
	 *            源数据
	 * @param cipher
	 *            算法器
	 * @return 返回加解密后的字节数组
	 */
	private static byte[] doFinalInBlocks(byte[] src, Cipher cipher) {
		try {
			int dataSize = src.length;
			int blockSizeC = cipher.getBlockSize();
			// Input no larger than one block goes through a single doFinal; with a block size of
			// 100, 80 bytes take one call, and an empty array also takes this path.
			if (dataSize <= blockSizeC) {
				try {
					return cipher.doFinal(src);
				} catch (BadPaddingException e) {
					throw new RuntimeException(e);
				}
			}
			@SuppressWarnings("resource")
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			byte[] container = null;
			int offset;
			// Longer input is cut at multiples of the block size, and each chunk gets its own
			// doFinal; the outputs are joined in order. For example, 250 bytes with a block size
			// of 100 give chunks of 100, 100 and 50.
			for (int i = 0; (offset = blockSizeC * i) < dataSize && dataSize - offset > 0; i++) {
				// Only the last chunk can be shorter than a full block.
				if (dataSize - offset > blockSizeC) {
					container = cipher.doFinal(src, offset, blockSizeC);
				} else {
					container = cipher.doFinal(src, offset, dataSize - offset);
				}
				outputStream.write(container, 0, container.length);
			}
			return outputStream.toByteArray();
		} catch (Exception e) {
			// Every failure, including the one wrapped above for a single block, is wrapped again
			// in a RuntimeException.
			throw new RuntimeException("分段执行加解密操作失败，原因：", e);
		}
	}

	public static byte[] encrypt(byte[] src, byte[] publicKey, String transformation) {
        byte[] result = null;
        try {
            // A null src, key or transformation returns an empty array instead of throwing.
            if (src == null || publicKey == null || transformation == null)
				return new byte[0];
            // publicKey must be an X.509-encoded RSA public key; it is parsed by the shared BC key
            // factory.
            PublicKey key = keyFactory.generatePublicKey(publicKey);
            // The provider is fixed to BC here, so the transformation must be one that BC
            // supports.
            Cipher cipher = Cipher.getInstance(transformation, "BC");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            result = doFinalInBlocks(src, cipher);
        } catch (Exception ex) {
            throw new RuntimeException("rsa公钥加密失败"+transformation, ex);
        }
        return result;
	}

}

/*
 * Parses an RSA public key from Base64 text, reports a key's modulus size in bits, and encrypts
 * bytes with raw RSA in 128-byte blocks. The methods share no state beyond the algorithm name. A
 * caller parses a key with parsePublicKey and passes it to encryptRsa.
 */
package com.vivo.remoteassistance;

import com.vivo.nat.core.codec.Base64Util;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaUtil {
    private static String RSA_ALGORITHM = "RSA";

    /**
     * 获取公钥长度
     */
    public static int getKeySize(PublicKey publicKey)
            throws NoSuchAlgorithmException, InvalidKeySpecException {
        final String alg = publicKey.getAlgorithm();
        KeyFactory keyFact = KeyFactory.getInstance(alg);
        BigInteger n;
        if (RSA_ALGORITHM.equals(alg)) {
            RSAPublicKeySpec keySpec = keyFact.getKeySpec(publicKey,
                    RSAPublicKeySpec.class);
            n = keySpec.getModulus();
        } else {
            n = null;
        }
        // The bit length is the length of the modulus written in binary, so a 1024-bit modulus
        // returns 1024.
        return n.toString(2).length();
    }

    /**
     * 将String转成Publickey
     */
    public static PublicKey parsePublicKey(String publicStr) throws Exception {
        PublicKey publicKey = null;
        try {
            // Only a header or footer followed by a newline is stripped, and any other line breaks
            // stay in the text that is decoded.
            publicStr = publicStr.replace("-----BEGIN PUBLIC KEY-----\n", "");
            publicStr = publicStr.replace("-----END PUBLIC KEY-----\n", "");
            byte[] buffer =Base64Util.decode(publicStr);
            
            KeyFactory keyFactory = KeyFactory.getInstance(RSA_ALGORITHM);
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(buffer);
            publicKey = keyFactory.generatePublic(keySpec);
        } catch (NoSuchAlgorithmException e) {
            throw new Exception("无此算法");
        } catch (InvalidKeySpecException e) {
            throw new Exception("公钥非法");
        } catch (NullPointerException e) {
            throw new Exception("公钥数据为空");
        }
        return publicKey;
    }

    public static byte[] encryptRsa(byte[] data, PublicKey publicKey) {
        byte[] result = null;
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            int range = 1;
            int length = data.length;
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // range counts blocks from 1. For 300 bytes it encrypts slices of 128, 128 and 44
            // bytes at offsets 0, 128 and 256, then stops because 300 - 384 is not positive. Empty
            // data returns an empty array.
            while (length - (range - 1) * 128 > 0) {
                byte[] doFinal;
                if (length - (range - 1) * 128 > 128) {
                    doFinal = cipher.doFinal(data, (range - 1) * 128,
                            128);
                } else {
                    doFinal = cipher.doFinal(data, (range - 1) * 128,
                            length - (range - 1) * 128);
                }
                bos.write(doFinal, 0, doFinal.length);
                range++;
            }
            result = bos.toByteArray();
            bos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}

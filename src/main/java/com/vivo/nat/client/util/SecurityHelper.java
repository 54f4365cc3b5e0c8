/*
 * Sets up a random per-instance AES key and IV and hands them to a peer encrypted with the
 * embedded RSA public key. The instance then encrypts and decrypts strings with AES-CBC and
 * Base64.
 */
package com.vivo.nat.client.util;

import java.security.SecureRandom;

import com.vivo.nat.core.util.AesCbcCipher;
import com.vivo.nat.core.util.Base64Helper;
import com.vivo.nat.core.util.RsaCipher;

public class SecurityHelper
{

    /**
     * Base64 text of the RSA public key, decoded in every constructor call.
     */
    public static String publicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEApaM0nazl75JVEltWADbjVOWLOb1gi44dsWh/25WXw5LYE/8NCujsyrqrmyMOJW8at82ZOczsFhxzU2gq8BPgULj9ENRv13nvqlAyCNJdpJ5o07BI3HqkC/uyl5c6gspjpSDBTvYD+xu3WBwlpvanuw/qZ4wwASYLqB7RsWDwypyng0i6FqLhh3Ext9ujprmetd/n0pBXq+3XufBpfOI8pp4P/zMx1B22i5qJYpnoACFjdhUKMiyq5s2Bj8Ppsb8CNPmWuVJXsk5IjEm9493pTp0b3PHLUQfGxxJQ1QPSXV1GZvunpEBIcT1R+km+/UHDThVkU8qfv1OfrAMjJLnAGwIDAQAB";
    private byte[] iv = new byte[16];
    private byte[] key = new byte[16];
    private byte[] data;

    /**
     * Thirty-two random bytes are split, with bytes 0–15 as the IV and 16–31 as the AES-128 key.
     * All 32 bytes are RSA-encrypted together, so the receiver must split them in the same order.
     */
    public SecurityHelper()
    {
        byte[] publicKeyBytes = Base64Helper.decode(publicKey);
        byte[] keyBuff = new byte[32];
        new SecureRandom().nextBytes(keyBuff);
        System.arraycopy(keyBuff, 0, iv, 0, iv.length);
        System.arraycopy(keyBuff, iv.length, key, 0, key.length);
        data = RsaCipher.encrypt(keyBuff, publicKeyBytes, "RSA/NONE/PKCS1Padding");
    }

    /**
     * Base64 of the RSA ciphertext from the constructor; the same value is returned on every call.
     */
    public String getEncryptedKey()
    {
        return Base64Helper.encode(data);
    }

    /**
     * Encodes the text as UTF-8, encrypts it with AES-CBC and PKCS7 padding using this instance's
     * fixed IV, and Base64-encodes the result. Any failure is rethrown unchecked.
     */
    public String encrypt(String minText)
    {
        try
        {
            return Base64Helper.encode(
                    AesCbcCipher.encryptAesCbc(minText.getBytes("utf-8"), iv, key,
                            "AES/CBC/PKCS7Padding"));
        } catch (Exception e)
        {
            throw new RuntimeException("使用SecuritySupporter加密失败", e);
        }
    }

    /**
     * Reverses encrypt and only works with the same instance's key and IV. A bad Base64 string or
     * a padding error becomes a RuntimeException.
     */
    public String decrypt(String encryptedText)
    {
        try
        {
            byte[] textBytes = AesCbcCipher.decryptAesCbc(Base64Helper.decode(encryptedText), iv,
                    key, "AES/CBC/PKCS7Padding");
            return new String(textBytes, "utf-8");
        } catch (Exception e)
        {
            throw new RuntimeException("使用SecuritySupporter解密失败", e);
        }
    }


}

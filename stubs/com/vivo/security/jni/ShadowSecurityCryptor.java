// Stand-in for libvivosgmain, the native part of com.vivo.security.jni.SecurityCryptor, which is
// the maker's and can't be had. Under the Robolectric host (registered in
// robolectric.properties) the library loads and its two calls work as a pair: the maker's cipher
// isn't known, so "encrypt" is URL-safe Base64 of the bytes and "decrypt" undoes it.
package com.vivo.security.jni;

import android.util.Base64;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric runs this empty __staticInitializer__ instead of SecurityCryptor's whole static
 * initializer, not just its library load.
 */
@Implements(SecurityCryptor.class)
public class ShadowSecurityCryptor {
    private static final int FLAGS = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;

    /** Loading the library: nothing to load here. */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static byte[] nativeBase64Encrypt(byte[] data) {
        return Base64.encode(data, FLAGS);
    }

    @Implementation
    protected static byte[] nativeBase64Decrypt(byte[] data) {
        return Base64.decode(data, FLAGS);
    }
}

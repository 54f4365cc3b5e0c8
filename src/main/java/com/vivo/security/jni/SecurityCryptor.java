/*
 * Loads the vivosgmain native library once at class load and exposes its two byte-array
 * transforms.
 */
package com.vivo.security.jni;

import com.vivo.security.log.LibLogger;

public class SecurityCryptor {
  static {
    try {
      System.loadLibrary("vivosgmain");
    } catch (Throwable e) {
      LibLogger.logException("MobileAgentManager", "loadLibrary", e);
    }
  }

  public static native byte[] nativeBase64Decrypt(byte[] data);

  public static native byte[] nativeBase64Encrypt(byte[] data);
}

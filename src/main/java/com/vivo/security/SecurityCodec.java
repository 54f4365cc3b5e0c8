/*
 * Decodes and encodes strings through the native SecurityCryptor after asking MobileAgentManager
 * whether the SDK is ready. decodeString reports failures as SecurityErrorException codes;
 * encodeUrl2 packs a URL's query into one encrypted param value and falls back to the original URL
 * when it cannot.
 */
package com.vivo.security;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.security.log.LibLogger;
import com.vivo.security.url.UrlUtils;
import com.vivo.security.jni.SecurityCryptor;

public class SecurityCodec {

  private Context appContext;

  public SecurityCodec(Context context) {
    if (context != null) {
      this.appContext = context.getApplicationContext();
    }
  }

  /**
   * Codes: 501 for null or empty input, 503 when the SDK is not ready, and 520 for any exception
   * from native decryption or UTF-8 decoding, whose cause is only logged, not attached.
   */
  public String decodeString(String input) throws SecurityErrorException {
    String ret = null;
    if (TextUtils.isEmpty(input)) {
      throw new SecurityErrorException("invalid input params!", 501);
    }

    if (!MobileAgentManager.getInstance().checkInited()) {
      throw new SecurityErrorException("not inited or init failed!", 503);
    }

    try {
      byte[] data = SecurityCryptor.nativeBase64Decrypt(input.getBytes());
      ret = new String (data, "utf-8");
    } catch (java.lang.Exception e) {
      LibLogger.logException("MobileAgentManager", "decodeString", e);
      SecurityErrorException secErr = new SecurityErrorException(520);
      throw secErr;
    }
    return ret;
  }

  public String encodeUrl2(String url) throws SecurityErrorException {
    if (TextUtils.isEmpty(url)) {
      throw new SecurityErrorException("invalid input params!", 501);
    }

    // Unlike decodeString, an unready SDK returns the URL unchanged instead of throwing.
    if (!MobileAgentManager.getInstance().checkInited()) {
      return url;
    }

    try {
      String jvq_type = "0";
      String baseUrl = UrlUtils.getBaseUrl(url);
      String requestParams = UrlUtils.buildQuery(url, null);

      // A URL ending in a bare ? yields an empty query and is returned as is.
      if (TextUtils.isEmpty(requestParams) || TextUtils.isEmpty(baseUrl)) {
        LibLogger.logWarn("MobileAgentManager",
            "request params(or baseUrl) of url is empty, return url!");
        return url;
      }

      String version ="1.0.9";
      String paramV2 = requestParams + String.format("&jvq_type=%s", new Object[] { jvq_type });
      byte[] encode_bytes = SecurityCryptor.nativeBase64Encrypt(paramV2.getBytes("utf-8"));
      String encodedUrl = String.format("%s?param=%s&jvq=%s", new Object[] {baseUrl, new String(encode_bytes), version});
      // When the result is over 2048 characters, the original URL is returned.
      if ((!TextUtils.isEmpty(encodedUrl)) && (encodedUrl.length() <= 2048)) {
        return encodedUrl;
      }

      LibLogger.logWarn("MobileAgentManager", "encodeUrl(): url is invalid or encodeUrl > 2048!");
    } catch (Exception e) {
      LibLogger.logException("MobileAgentManager", "encodeUrl", e);
    }
    return url;
  }
}

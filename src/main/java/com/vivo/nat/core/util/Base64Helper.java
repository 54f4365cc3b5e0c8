/*
 * Encodes and decodes Base64 with Android's DEFAULT flags; any failure is caught, logged and
 * returned as null.
 */
package com.vivo.nat.core.util;

import android.util.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Base64Helper {
    private static String charset = "utf-8";
    private static final Logger logger = LoggerFactory.getLogger(Base64Helper.class);

	public static String encode(byte[] bytes) {
		String str = null;
		try {
			// DEFAULT inserts a newline every 76 output characters and at the end, unlike the
			// NO_WRAP output of Base64Util.
			str = Base64.encodeToString(bytes, android.util.Base64.DEFAULT);
		} catch (Exception e) {
			logger.error("base64编码异常", e);
		}
		return str;
	}

	public static byte[] decode(String str) {
		byte[] bytes = null;
		try {
			// Malformed input throws IllegalArgumentException, which is logged here and becomes a
			// null return.
			bytes = android.util.Base64.decode(str, android.util.Base64.DEFAULT);
		} catch (Exception e) {
			logger.error("base64解码异常", e);
		}
		return bytes;
	}
}

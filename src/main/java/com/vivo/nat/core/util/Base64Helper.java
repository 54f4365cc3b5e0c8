package com.vivo.nat.core.util;

import android.util.Base64;

public class Base64Helper {
    private static String charset = "utf-8";
    private static final org.a.a logger = org.a.b.a(Base64Helper.class);

	public static String encode(byte[] bytes) {
		String str = null;
		try {
			str = Base64.encodeToString(bytes, android.util.Base64.DEFAULT);
		} catch (Exception e) {
			org.a.a.a("base64编码异常", e);
		}
		return str;
	}

	public static byte[] decode(String str) {
		byte[] bytes = null;
		try {
			bytes = android.util.Base64.decode(str, android.util.Base64.DEFAULT);
		} catch (Exception e) {
			org.a.a.a("base64解码异常", e);
		}
		return bytes;
	}
}

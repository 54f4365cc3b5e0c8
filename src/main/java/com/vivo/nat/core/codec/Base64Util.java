/*
 * Converts between byte arrays and single-line Base64 text with Android's Base64 and NO_WRAP, so
 * encoded output never has line breaks.
 */
package com.vivo.nat.core.codec;

import android.util.Base64;

public class Base64Util {
	public static String encode(final byte[] bytes) {
		return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}

	public static byte[] decode(final String input) {
		// Android's decoder throws IllegalArgumentException on malformed input, and it is not
		// caught here.
		return Base64.decode(input, Base64.NO_WRAP);
	}
}

/*
 * Encodes an int into four bytes in big-endian order, most significant byte first.
 */
package com.vivo.nat.core.util;

public class IntBytes {
	/**
	 * int转换成4个字节的字节数组
	 */
	public static byte[] toBytes(int i) {
		byte[] bytes = new byte[4];
		// For example, 0x01020304 gives {1,2,3,4}, and -1 gives four 0xff bytes, because each
		// shifted value is masked to its low byte.
		bytes[0] = (byte) (0xff & (i >> 24));
		bytes[1] = (byte) (0xff & (i >> 16));
		bytes[2] = (byte) (0xff & (i >> 8));
		bytes[3] = (byte) (0xff & i);
		return bytes;
	}
}

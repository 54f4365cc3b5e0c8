/*
 * Joins any number of byte arrays, in argument order, into one new array.
 */
package com.vivo.nat.core.util;

public class ByteArrays {
	/**
	 * 组装多个byte数组
	 */
	public static byte[] concat(byte[]... all) {
		// The first pass sums the lengths so the result is allocated once; a null element throws
		// NullPointerException here.
		int size = 0;
		for (byte[] bb : all) {
			size += bb.length;
		}
		byte[] r = new byte[size];
		int offset = 0;
		// For example, {1,2} and {3} give size 3; the first copy goes at offset 0 and the second
		// at offset 2, producing {1,2,3}.
		for (byte[] bb : all) {
			System.arraycopy(bb, 0, r, offset, bb.length);
			offset += bb.length;
		}
		return r;
	}
}

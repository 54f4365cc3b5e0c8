/*
 * Turns one raw read buffer into a NatMessage through JsonUtil.
 */
package com.vivo.nat.core.model.nat;

import com.vivo.nat.core.util.JsonUtil;

import java.nio.charset.Charset;

/**
 * Reads one message from a read buffer: the server sends each message in one write with no
 * length in front, and the reader hands over its whole buffer, so the text ends at the first NUL.
 */
public class NatDecoder {

	public static NatMessage decode2(byte[] buffer) {
		int length = 0;
		// Stops at the first zero byte or at the end: a 1024-byte buffer holding 40 bytes of JSON
		// followed by zeros decodes only those 40 bytes.
		while (length < buffer.length && buffer[length] != 0) {
			length++;
		}
		return JsonUtil.parseObject(new String(buffer, 0, length, Charset.forName("UTF-8")), NatMessage.class);
	}
}

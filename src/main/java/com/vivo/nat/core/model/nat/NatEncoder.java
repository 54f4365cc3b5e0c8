/*
 * Serializes the whole message with JsonUtil and returns its UTF-8 bytes, adding no length or
 * terminator here.
 */
package com.vivo.nat.core.model.nat;

import com.vivo.nat.core.util.JsonUtil;

import java.io.UnsupportedEncodingException;

/**
 * The message as UTF-8 JSON; MessageSender puts the length in front.
 */
public class NatEncoder {

	public static byte[] encode(NatMessage message) throws UnsupportedEncodingException {
		return JsonUtil.toJsonString(message).getBytes("UTF-8");
	}
}

/*
 * Serializes a StunMessage with JsonUtil and returns its UTF-8 bytes, ready to be sent.
 */
package com.vivo.nat.core.model.stun;

import com.vivo.nat.core.util.JsonUtil;

import java.io.UnsupportedEncodingException;

/**
 * Mirror of StunDecoder.decode2: the message as UTF-8 JSON.
 */
public class StunEncoder {

    public static byte[] encode(StunMessage msg) throws UnsupportedEncodingException {
        return JsonUtil.toJsonString(msg).getBytes("UTF-8");
    }
}

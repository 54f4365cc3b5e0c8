/*
 * Turns received bytes into a StunMessage: decode drops a 4-byte prefix, and decode2 reads the
 * rest as UTF-8 JSON.
 */
package com.vivo.nat.core.model.stun;

import com.vivo.nat.core.util.JsonUtil;

import java.io.UnsupportedEncodingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StunDecoder {
    private static final Logger LOGGER = LoggerFactory.getLogger(StunDecoder.class);

    /**
     * Input shorter than 4 bytes gives a negative array length and throws
     * NegativeArraySizeException; exactly 4 bytes yields an empty payload.
     */
    public static StunMessage decode(byte[] bytes) {
        //跳过前4个字节
        byte[] buffer = new byte[bytes.length - 4];
        System.arraycopy(bytes, 4, buffer, 0, bytes.length - 4);
        return decode2(buffer);
    }

    public static StunMessage decode2(byte[] buffer) {
        StunMessage msg = null;
        try {
            String str = new String(buffer, "UTF-8");
            msg = JsonUtil.parseObject(str, StunMessage.class);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return msg;
    }
}

/*
 * Numbers each STUN message kind: requests use 1 to 4, and each response uses the negative of its
 * request's number.
 */
package com.vivo.nat.core.model.stun;

public enum StunMsgType{
    /** 映射地址请求 */
    MAPPED_ADDRES_REQ(1),
    /** 映射地址响应 */
    MAPPED_ADDRES_RES(-1),
    /** 更改地址请求 */
    CHANGE_ADDRESS_REQ(2),
    /** 更改地址响应 */
    CHANGE_ADDRESS_RES(-2),
    /** 更改IP请求 */
    CHANGE_IP_REQ(3),
    /** 更改IP响应 */
    CHANGE_IP_RES(-3),
    /** 更改端口请求 */
    CHANGE_PORT_REQ(4),
    /** 更改端口响应 */
    CHANGE_PORT_RES(-4);

    private final int value;

    StunMsgType(int value) {
        this.value = value;
    }

    /**
     * Scans all constants in turn; for example, valueOf(-3) returns CHANGE_IP_RES. A number with
     * no constant, such as 0, throws IllegalArgumentException.
     */
    public static StunMsgType valueOf(int value) {
        for (StunMsgType type : StunMsgType.values()) {
            if (type.value() == value) {
                return type;
            }
        }

        // unknown message type
        throw new IllegalArgumentException("unknown message type: " + value);
    }

    public int value() {
        return value;
    }
}

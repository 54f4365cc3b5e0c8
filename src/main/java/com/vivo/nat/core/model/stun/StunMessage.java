/*
 * Carries one STUN exchange message: its type, an optional address, a sign string and the user id,
 * read and written through plain getters and setters. decode2 builds it from JSON, and
 * StunMsgBuilder creates the outgoing ones.
 */
package com.vivo.nat.core.model.stun;

public class StunMessage {

    /**
     * Set only through setUserId; no constructor takes it.
     */
    private Long userId;
    private StunMsgType messageType;
    private AddressInfo address;
    private String sign;

    /**
     * Leaves every field null; decode2 hands this class to JsonUtil.parseObject to fill.
     */
    public StunMessage() {
    }

    public StunMessage(StunMsgType messageType) {
        this.messageType = messageType;
    }

    public StunMessage(StunMsgType messageType, AddressInfo address) {
        this.messageType = messageType;
        this.address = address;
    }

    public StunMessage(StunMsgType messageType, AddressInfo address, String sign) {
        this.messageType = messageType;
        this.address = address;
        this.sign = sign;
    }

    public AddressInfo getAddress() {
        return address;
    }

    public StunMsgType getMessageType() {
        return messageType;
    }

    public String getSign() {
        return sign;
    }

    public Long getUserId() {
        return userId;
    }

    public void setAddress(AddressInfo address) {
        this.address = address;
    }

    public void setMessageType(StunMsgType messageType) {
        this.messageType = messageType;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }
}

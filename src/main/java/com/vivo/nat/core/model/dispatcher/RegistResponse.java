/*
 * Carries the result of a registration: the assigned userId and sessionId, a public key as raw
 * bytes, and the servers the client should use. stunServer gives one ip with two ports, natServer
 * and stunChangeAddress are single ip:port AddressInfo values, and repeater is kept as a plain
 * string. The bean is mutable and is filled either through the all-args constructor or through
 * setters. toString renders every field except pubKey.
 */
package com.vivo.nat.core.model.dispatcher;

import com.vivo.nat.core.model.stun.AddressInfo;

public class RegistResponse {

    private Long userId;
    private String sessionId;
    /**
     * The constructor and setPubKey store the array they are given without copying it, so later
     * changes to that array show through here.
     */
    private byte[] pubKey;


    /**
     * stun服务器地址
     */
    private StunAddress stunServer;
    /**
     * 转发服务器地址
     */
    private String repeater;

    /**
     * 打洞服务器地址
     */
    private AddressInfo natServer;

    private AddressInfo stunChangeAddress;

    public RegistResponse() {
    }

    /**
     * The parameter order differs from the field order: stunChangeAddress comes before natServer
     * and repeater comes last, so positional calls must follow this signature.
     */
    public RegistResponse(Long userId, String sessionId, byte[] pubKey, StunAddress stunServer,
                          AddressInfo stunChangeAddress, AddressInfo natServer, String repeater) {
        this.userId = userId;
        this.sessionId = sessionId;
        this.pubKey = pubKey;
        this.stunServer = stunServer;
        this.stunChangeAddress = stunChangeAddress;
        this.natServer = natServer;
        this.repeater = repeater;
    }

    public AddressInfo getNatServer() {
        return natServer;
    }
    public byte[] getPubKey() {
        return pubKey;
    }
    public String getRepeater() {
        return repeater;
    }
    public String getSessionId() {
        return sessionId;
    }
    public AddressInfo getStunChangeAddress() {
        return stunChangeAddress;
    }
    public StunAddress getStunServer() {
        return stunServer;
    }
    public Long getUserId() {
        return userId;
    }
    public void setNatServer(AddressInfo natServer) {
        this.natServer = natServer;
    }
    public void setPubKey(byte[] key) {
        this.pubKey = key;
    }
    public void setRepeater(String repeater) {
        this.repeater = repeater;
    }
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setStunChangeAddress(AddressInfo stunChangeAddress) {
        this.stunChangeAddress = stunChangeAddress;
    }

    public void setStunServer(StunAddress stunServer) {
        this.stunServer = stunServer;
    }
    public void setUserId(Long userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        // Dereferences stunServer, natServer and stunChangeAddress, so it throws
        // NullPointerException unless all three are set; a response built with the no-arg
        // constructor cannot be printed until they are.
        return "userId:" + userId + ",sessionId:" + sessionId + ",stunServer:" + stunServer.getIp() + ",mainPort:"
                + stunServer.getMainPort() + ",otherPort:" + stunServer.getOtherPort() + ",repeater:" + repeater
                + ",natServer:" + natServer.getIp() + ":" + natServer.getPort()
                + ",stunChangeAddress:" + stunChangeAddress.getIp() + ":" + stunChangeAddress.getPort();
    }
}

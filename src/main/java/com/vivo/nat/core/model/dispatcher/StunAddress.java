/*
 * Holds a STUN server as one ip with two ports and turns either port into an InetSocketAddress for
 * socket use. Both addresses share the same ip and differ only by port.
 */
package com.vivo.nat.core.model.dispatcher;

import java.net.InetSocketAddress;

public class StunAddress {
    private String ip;
    private int mainPort;
    private int otherPort;


    public StunAddress() {
    }

    /**
     * Ports are not range-checked here; a value outside 0 to 65535 fails only when an
     * InetSocketAddress is built from it.
     */
    public StunAddress(String ip, int mainPort, int otherPort) {
        this.ip = ip;
        this.mainPort = mainPort;
        this.otherPort = otherPort;
    }

    /** 获取ip */
    public String getIp() {
        return ip;
    }



    /** 获取主端口号 */
    public int getMainPort() {
        return mainPort;
    }

    /** 获取另一端口号 */
    public int getOtherPort() {
        return otherPort;
    }

    /** 设置ip */
    public void setIp(String ip) {
        this.ip = ip;
    }



    /** 设置主端口号 */
    public void setMainPort(int mainPort) {
        this.mainPort = mainPort;
    }

    /** 设置另一端口号 */
    public void setOtherPort(int otherPort) {
        this.otherPort = otherPort;
    }

    /**
     * InetSocketAddress(String,int) tries to resolve ip as a host name when it is built, and
     * throws IllegalArgumentException for a null ip or an out-of-range port.
     */
    public InetSocketAddress toMainAddress() {
        return new InetSocketAddress(ip, mainPort);
    }

    /**
     * Works like toMainAddress but uses otherPort with the same ip.
     */
    public InetSocketAddress toOtherPortAddress() {
        return new InetSocketAddress(ip, otherPort);
    }

}

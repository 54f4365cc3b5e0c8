/*
 * A value pair of a host string and a port that can be turned into a socket address. equals and
 * hashCode both treat a null ip as a value of its own, so such entries still work as map keys.
 */
package com.vivo.nat.core.model.stun;

import java.net.InetSocketAddress;

/**
 * An IP and port. Parsed from JSON by class, so keep the no-argument constructor and the setters;
 * equal when both parts are.
 */
public class AddressInfo {
    private String ip;
    private int port;

    public AddressInfo() {
    }

    public AddressInfo(String ip, int port) {
        this.ip = ip;
        this.port = port;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public InetSocketAddress toInetAddress() {
        // InetSocketAddress tries to resolve ip as a host name, and throws
        // IllegalArgumentException for a port outside 0 to 65535.
        return new InetSocketAddress(ip, port);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AddressInfo)) {
            return false;
        }
        AddressInfo other = (AddressInfo) o;
        return port == other.port && (ip == null ? other.ip == null : ip.equals(other.ip));
    }

    @Override
    public int hashCode() {
        // Consistent with equals: a null ip counts as 0, so a null ip with port 80 hashes to 80.
        return (ip == null ? 0 : ip.hashCode()) * 31 + port;
    }

    @Override
    public String toString() {
        return ip + ":" + port;
    }
}

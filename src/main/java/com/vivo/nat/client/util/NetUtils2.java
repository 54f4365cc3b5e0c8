/*
 * Finds IPv4 addresses on the local network interfaces. The two public fields are computed once,
 * when the class is first loaded.
 */
package com.vivo.nat.client.util;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetUtils2
{
    private final static Logger log = LoggerFactory.getLogger(NetUtils2.class);

    public final static String localAddress = findSiteLocalAddress();
    public final static String anyAddress = findAnyAddress();

    /**
     * Returns the first IPv4 address that is site-local (10/8, 172.16/12 or 192.168/16) and not
     * loopback, in interface enumeration order, or null if there is none or the interfaces can't
     * be listed. The check for ':' excludes IPv6 addresses.
     */
    public static String findSiteLocalAddress()
    {
        Enumeration<NetworkInterface> netInterfaces = null;
        try
        {
            netInterfaces = NetworkInterface.getNetworkInterfaces();
        } catch (SocketException e)
        {
            log.error("get netInterfaces error", e);
        }

        // The null check covers both a caught SocketException and getNetworkInterfaces returning
        // null.
        while (netInterfaces != null && netInterfaces.hasMoreElements())
        {
            NetworkInterface ni = netInterfaces.nextElement();
            Enumeration<InetAddress> address = ni.getInetAddresses();
            while (address.hasMoreElements())
            {
                InetAddress addr = address.nextElement();
                if (addr.isSiteLocalAddress() && !addr.isLoopbackAddress() && addr.getHostAddress()
                        .indexOf(":") == -1)
                {
                    return addr.getHostAddress();
                }
            }
        }
        return null;
    }

    public static String findAnyAddress()
    {
        Enumeration<NetworkInterface> netInterfaces = null;
        try
        {
            netInterfaces = NetworkInterface.getNetworkInterfaces();
        } catch (SocketException e)
        {
            //ignore
        }
        String localAddress = null;
        while (netInterfaces != null && netInterfaces.hasMoreElements())
        {
            NetworkInterface ni = netInterfaces.nextElement();
            Enumeration<InetAddress> address = ni.getInetAddresses();
            while (address.hasMoreElements())
            {
                InetAddress addr = address.nextElement();
                if (!addr.isSiteLocalAddress() && !addr.isLoopbackAddress() && addr.getHostAddress()
                        .indexOf(":") == -1)
                {
                    return addr.getHostAddress();
                } else if (localAddress == null && (addr.isSiteLocalAddress() && !addr.isLoopbackAddress() && addr.getHostAddress()
                        .indexOf(":") == -1))
                {

                    localAddress = addr.getHostAddress();


                }
            }
        }
        return localAddress;

    }
}

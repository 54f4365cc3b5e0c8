/*
 * Classifies the NAT in front of a UDP socket by running a chain of STUN exchanges through
 * StunClient against the servers named in ClientContext.registResponse, so that response must be
 * set before detect is called. Control starts in detect and moves into one or more private tests.
 * Each test picks the next one from whether a reply came back and whether the mapped address it
 * carries matches an earlier one. Every exchange reuses the same socket, so the mapping seen by
 * the servers stays the same from one test to the next.
 */
package com.vivo.nat.client.detect;

import com.vivo.nat.client.udp.UdpChannel;
import com.vivo.nat.client.util.ClientContext;
import com.vivo.nat.client.util.StunClient;
import com.vivo.nat.core.model.NatType;
import com.vivo.nat.core.model.dispatcher.StunAddress;
import com.vivo.nat.core.model.stun.AddressInfo;
import com.vivo.nat.core.model.stun.StunMessage;
import com.vivo.nat.core.model.stun.StunMsgBuilder;

import java.io.IOException;
import java.net.DatagramSocket;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NatDetector
{
    private final static Logger log = LoggerFactory.getLogger(NatDetector.class);

    /**
     * Runs only when the mapped address equals the local address, so no translation was seen. It
     * asks the main STUN server to reply from the change address and listens only on that address.
     */
    private static NatType testAddressChange(DatagramSocket socket)
            throws IOException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException
    {
        StunAddress stsdsunServer = ClientContext.registResponse.getStunServer();
        AddressInfo stunChange = ClientContext.registResponse.getStunChangeAddress();
        StunMessage response = StunClient.sendStunRequest(
                UdpChannel.builder()
                        .socket(socket)
                        .remoteAddress(stsdsunServer.toMainAddress())
                        .message(StunMsgBuilder.buildChangeAddressRequest(stunChange))
                        .secondaryAddress(stunChange.toInetAddress())
                        .build()
        );


        // A reply arriving from another server means unsolicited traffic gets through (OPEN).
        // Silence means only the filtering is in force (SYMMETRICWALL).
        return (response == null) ? NatType.SYMMETRICWALL : NatType.OPEN;
    }

    /**
     * First test, sent to the main server's main address with no secondary address. No reply after
     * all retries gives BLOCK. A mapped address equal to localAddr leads to testAddressChange. Any
     * other mapped address goes on to testAddressFiltering, and the mapped address is passed along
     * for later comparison.
     */
    public static NatType detect(DatagramSocket socket, AddressInfo localAddr)
            throws IOException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException
    {
        StunAddress stunServer = ClientContext.registResponse.getStunServer();

        StunMessage response = StunClient.sendStunRequest(
                UdpChannel.builder()
                        .socket(socket)
                        .remoteAddress(stunServer.toMainAddress())
                        .message(StunMsgBuilder.buildMappAddressRequest())
                        .build()
        );


        if (response == null)
        {
            return NatType.BLOCK;
        } else
        {
            // AddressInfo.equals decides the branch, so whatever fields it compares (for example,
            // both IP and port) decide whether a mapping is treated as present.
            return localAddr.equals(response.getAddress()) ? testAddressChange(socket) :
                    testAddressFiltering(socket, response.getAddress());
        }
    }


    /**
     * Last test on the cone branch. The main server is asked to reply from its other port, and the
     * socket listens only there, so a reply proves a packet from a new port on the known IP was
     * let in.
     */
    private static NatType testPortChange(DatagramSocket socket)
            throws IOException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException
    {
        StunAddress stunServer = ClientContext.registResponse.getStunServer();
        StunMessage response3 = StunClient.sendStunRequest(
                UdpChannel.builder()
                        .socket(socket)
                        .remoteAddress(stunServer.toMainAddress())
                        .secondaryAddress(stunServer.toOtherPortAddress())
                        .message(StunMsgBuilder.buildChangePortRequest())
                        .build()
        );

        if (response3 == null)
        {
            // Port address restrict cone nat;  Message from other ip/port , are not be accepted
            return NatType.PORTCONENAT;
        } else
        {
            // A reply from the other port means filtering is by IP only.
            return NatType.RESTRICTNAT;
        }
    }

    /**
     * Receives the mapped address from detect under the name localIp. It repeats the
     * change-address request of testAddressChange, but here a reply proves a packet from an
     * unknown host passed the NAT (FULLCONENAT). Silence goes on to testChangeIpResponse.
     */
    private static NatType testAddressFiltering(DatagramSocket socket, AddressInfo localIp)
            throws IOException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException
    {
        StunAddress stsdsunServer = ClientContext.registResponse.getStunServer();
        AddressInfo stunChange = ClientContext.registResponse.getStunChangeAddress();
        StunMessage response = StunClient.sendStunRequest(
                UdpChannel.builder()
                        .socket(socket)
                        .remoteAddress(stsdsunServer.toMainAddress())
                        .message(StunMsgBuilder.buildChangeAddressRequest(stunChange))
                        .secondaryAddress(stunChange.toInetAddress())
                        .build()
        );

        return (response == null) ? testChangeIpResponse(socket, localIp) : NatType.FULLCONENAT;
    }

    /**
     * Sends a change-IP request straight to the change address, with no secondary address, so the
     * reply may come from wherever that server answers.
     */
    private static NatType testChangeIpResponse(DatagramSocket socket, AddressInfo localIp)
            throws IOException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException
    {
        AddressInfo stunChange = ClientContext.registResponse.getStunChangeAddress();


        StunMessage response3 = StunClient.sendStunRequest(
                UdpChannel.builder()
                        .socket(socket)
                        .remoteAddress(stunChange.toInetAddress())
                        .message(StunMsgBuilder.buildChangeIpRequest())
                        .build()
        );


        if (response3 != null)
        {
            // The same mapped address toward a second server means the mapping does not depend on
            // the destination, so port filtering is tested next. A different mapped address gives
            // SYMMETRICNAT.
            return localIp.equals(response3.getAddress()) ? testPortChange(socket)
                    : NatType.SYMMETRICNAT;
        } else
        {
            // can not receive the response from second server
            log.info("can't receive server2 ack");
            // The caller of detect receives null on this path, so callers must handle a null
            // NatType as well as the enum values.
            return null;
        }
    }
}

/*
 * Builds an RSA pair and five loopback sockets on free ports in the constructor, and serves each
 * socket on its own daemon thread. register unwraps the RSA-encrypted key buffer as a 16-byte AES
 * key followed by a 16-byte IV, then decrypts the request. It gives the phone the next sequential
 * user id, a random six-digit session id and a random 16-byte key, and answers with the server's
 * ports, encrypted under the same key and IV. STUN datagrams and NAT channel payloads are AES/ECB
 * under that per-client key. On the NAT channel, CONNECT records the NAT type and main socket,
 * which must come before SUBSCRIBE because the SUBACK replies go over that main socket; a
 * SUBSCRIBE naming another session pairs the two phones, sending NAT_BLOCK if either is symmetric,
 * otherwise each phone's sub address. The relay holds the first socket for an id until a second
 * arrives, then copies bytes both ways until a side closes; close() shuts the listeners and
 * accepted sockets.
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.vivo.nat.core.codec.Base64Util;
import com.vivo.nat.core.model.NatType;
import com.vivo.nat.core.model.dispatcher.ErrorMsg;
import com.vivo.nat.core.model.dispatcher.NatException;
import com.vivo.nat.core.model.dispatcher.RegistRequest;
import com.vivo.nat.core.model.dispatcher.RegistResponse;
import com.vivo.nat.core.model.dispatcher.StunAddress;
import com.vivo.nat.core.model.dispatcher.WebResult;
import com.vivo.nat.core.model.nat.NatConAckType;
import com.vivo.nat.core.model.nat.NatEncoder;
import com.vivo.nat.core.model.nat.NatMessage;
import com.vivo.nat.core.model.nat.NatMessageType;
import com.vivo.nat.core.model.nat.NatSubAckPayload;
import com.vivo.nat.core.model.nat.NatSubAckType;
import com.vivo.nat.core.model.stun.AddressInfo;
import com.vivo.nat.core.model.stun.StunDecoder;
import com.vivo.nat.core.model.stun.StunEncoder;
import com.vivo.nat.core.model.stun.StunMessage;
import com.vivo.nat.core.model.stun.StunMsgBuilder;
import com.vivo.nat.core.model.stun.StunMsgType;
import com.vivo.nat.core.util.AesCbcCipher;
import com.vivo.nat.core.util.AesCipher;
import com.vivo.nat.core.util.JsonUtil;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;

/**
 * Stand-in for the service that pairs two phones, all on 127.0.0.1: the dispatcher's /reg
 * (register(form body) answers it; the caller's HTTP server hands requests on), STUN over UDP
 * (main and other port, and a change address), the NAT server's TCP main and sub channels, and
 * the relay. It speaks the protocol as the client reads it: numeric session ids, SUBACK on the
 * main channel, one message a write, and the registration key sent as AES key then IV. The
 * client's RSA key is its own pair: point SecurityHelper.publicKey at publicKey().
 */
public class PairingServer implements Closeable {

    /** A registered phone. */
    static class Client {
        long userId;
        String sessionId;
        byte[] key;
        NatType natType;
        Socket main;
        AddressInfo sub;
        Client peer;
    }

    private final KeyPair keys;
    private final SecureRandom random = new SecureRandom();
    private final Map<Long, Client> byUser = new HashMap<Long, Client>();
    private final Map<String, Client> bySession = new HashMap<String, Client>();
    private final Map<String, Socket> relayWaiting = new HashMap<String, Socket>();
    private final List<Closeable> open = new ArrayList<Closeable>();
    private final DatagramSocket stunMain;
    private final DatagramSocket stunOther;
    private final DatagramSocket stunChange;
    private final ServerSocket nat;
    private final ServerSocket relay;
    private long nextUserId = 1;

    public PairingServer() throws IOException, GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        keys = generator.generateKeyPair();
        InetAddress local = InetAddress.getByName("127.0.0.1");
        stunMain = stun(new DatagramSocket(0, local));
        stunOther = stun(new DatagramSocket(0, local));
        stunChange = stun(new DatagramSocket(0, local));
        nat = new ServerSocket(0, 50, local);
        relay = new ServerSocket(0, 50, local);
        open.addAll(Arrays.<Closeable>asList(stunMain, stunOther, stunChange, nat, relay));
        accept(nat, false);
        accept(relay, true);
    }

    public String publicKey() {
        return Base64Util.encode(keys.getPublic().getEncoded());
    }

    /** The relay's greeting: the session id, NUL-padded to 250 bytes. */
    public static byte[] relayId(String id) {
        return Arrays.copyOf(("ID:" + id).getBytes(), 250);
    }

    /** Answers a POST to /reg: its form body holds dt and ki. */
    public String register(String formBody) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : formBody.split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        byte[] keyBuff;
        try {
            Cipher rsa = Cipher.getInstance("RSA/NONE/PKCS1Padding", "BC");
            rsa.init(Cipher.DECRYPT_MODE, keys.getPrivate());
            keyBuff = rsa.doFinal(Base64Util.decode(form.get("ki").replace("\n", "")));
        } catch (GeneralSecurityException e) {
            return JsonUtil.toJsonString(new WebResult(new ErrorMsg(NatException.ErrorCode.SIGNERROR.getValue(), "bad key")));
        }
        byte[] key = Arrays.copyOfRange(keyBuff, 0, 16);
        byte[] iv = Arrays.copyOfRange(keyBuff, 16, 32);
        String json = new String(AesCbcCipher.decryptAesCbc(Base64Util.decode(form.get("dt").replace("\n", "")), key, iv,
                "AES/CBC/PKCS7Padding"), "UTF-8");
        RegistRequest request = JsonUtil.parseObject(json, RegistRequest.class);
        Client client = new Client();
        synchronized (this) {
            String other = request.getOtherSessionId();
            if (other != null && !other.isEmpty() && !bySession.containsKey(other)) {
                return JsonUtil.toJsonString(new WebResult(new ErrorMsg(
                        NatException.ErrorCode.OTHERSESSIONNOTEXISTS.getValue(), "other session not exists")));
            }
            client.userId = nextUserId++;
            do {
                client.sessionId = String.valueOf(100000 + random.nextInt(900000));
            } while (bySession.containsKey(client.sessionId));
            client.key = new byte[16];
            random.nextBytes(client.key);
            byUser.put(client.userId, client);
            bySession.put(client.sessionId, client);
        }
        RegistResponse response = new RegistResponse(client.userId, client.sessionId, client.key,
                new StunAddress("127.0.0.1", stunMain.getLocalPort(), stunOther.getLocalPort()),
                new AddressInfo("127.0.0.1", stunChange.getLocalPort()), new AddressInfo("127.0.0.1", nat.getLocalPort()),
                "127.0.0.1:" + relay.getLocalPort());
        byte[] result = AesCbcCipher.encryptAesCbc(JsonUtil.toJsonString(response).getBytes("UTF-8"), key, iv,
                "AES/CBC/PKCS7Padding");
        return JsonUtil.toJsonString(new WebResult(Base64Util.encode(result)));
    }

    private DatagramSocket stun(final DatagramSocket socket) {
        thread(new Runnable() {
            public void run() {
                byte[] buf = new byte[2048];
                while (!socket.isClosed()) {
                    DatagramPacket packet = new DatagramPacket(buf, buf.length);
                    try {
                        socket.receive(packet);
                        answerStun(socket, packet);
                    } catch (Exception e) {
                        // a closed socket ends the loop; a bad request goes unanswered
                    }
                }
            }
        });
        return socket;
    }

    /** A request is userId length and text, then length and the AES/ECB JSON message. */
    private void answerStun(DatagramSocket socket, DatagramPacket packet) throws Exception {
        ByteBuffer data = ByteBuffer.wrap(packet.getData(), 0, packet.getLength());
        byte[] userId = new byte[data.getInt()];
        data.get(userId);
        byte[] body = new byte[data.getInt()];
        data.get(body);
        Client client;
        synchronized (this) {
            client = byUser.get(Long.valueOf(new String(userId, "UTF-8")));
        }
        StunMessage request = StunDecoder.decode2(AesCipher.decryptAesEcb(body, client.key));
        AddressInfo seen = new AddressInfo(packet.getAddress().getHostAddress(), packet.getPort());
        StunMessage answer;
        DatagramSocket from = socket;
        if (request.getMessageType() == StunMsgType.MAPPED_ADDRES_REQ) {
            answer = StunMsgBuilder.buildMappAddressResponse(seen);
        } else if (request.getMessageType() == StunMsgType.CHANGE_ADDRESS_REQ) {
            answer = new StunMessage(StunMsgType.CHANGE_ADDRESS_RES, seen);
            from = stunChange;
        } else if (request.getMessageType() == StunMsgType.CHANGE_IP_REQ) {
            answer = StunMsgBuilder.buildChangeIpResponse(seen);
        } else {
            answer = new StunMessage(StunMsgType.CHANGE_PORT_RES, seen);
            from = stunOther;
        }
        byte[] out = AesCipher.encryptAesEcb(StunEncoder.encode(answer), client.key);
        from.send(new DatagramPacket(out, out.length, packet.getSocketAddress()));
    }

    private void accept(final ServerSocket server, final boolean isRelay) {
        thread(new Runnable() {
            public void run() {
                while (!server.isClosed()) {
                    try {
                        final Socket socket = server.accept();
                        synchronized (open) {
                            open.add(socket);
                        }
                        thread(new Runnable() {
                            public void run() {
                                try {
                                    if (isRelay) {
                                        joinRelay(socket);
                                    } else {
                                        readNat(socket);
                                    }
                                } catch (Exception e) {
                                    close(socket);
                                }
                            }
                        });
                    } catch (IOException e) {
                        // closed
                    }
                }
            }
        });
    }

    /** Frames from the client are a 4-byte length, then the message. */
    private void readNat(Socket socket) throws Exception {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        while (true) {
            byte[] frame = new byte[in.readInt()];
            in.readFully(frame);
            NatMessage message = JsonUtil.parseObject(new String(frame, "UTF-8"), NatMessage.class);
            NatMessageType type = message.getHeader().getType();
            if (type == NatMessageType.CONNECT) {
                Client client = client(message);
                if (client == null) {
                    send(socket, new NatMessage(NatMessageType.CONNACK, NatConAckType.REFUSED, null));
                    continue;
                }
                client.natType = NatType.valueOf(fields(message, client).getString("natType"));
                client.main = socket;
                send(socket, new NatMessage(NatMessageType.CONNACK, NatConAckType.ACCEPTED, null));
            } else if (type == NatMessageType.SUBSCRIBE) {
                Client client = client(message);
                String other = fields(message, client).getString("otherSessionId");
                Client waiting;
                synchronized (this) {
                    client.sub = new AddressInfo(socket.getInetAddress().getHostAddress(), socket.getPort());
                    waiting = other == null || other.isEmpty() ? null : bySession.get(other);
                }
                if (other == null || other.isEmpty()) {
                    continue; // waits for a helper
                }
                if (waiting == null) {
                    send(client.main, new NatMessage(NatMessageType.SUBACK, NatSubAckType.OTHER_SESSION_NOT_EXISTS, null));
                } else {
                    pair(waiting, client);
                }
            } else if (type == NatMessageType.RESULT) {
                Client client = peerOf(socket);
                if (client != null && client.peer != null) {
                    send(client.peer.main, new NatMessage(NatMessageType.RESULTACK, message.getVariableHeader(), null));
                }
            }
        }
    }

    /** Two cone NATs try a direct connection: the waiting side listens, the other connects. Else the relay. */
    private void pair(Client waiting, Client joining) throws IOException {
        waiting.peer = joining;
        joining.peer = waiting;
        if (waiting.natType == NatType.SYMMETRICNAT || joining.natType == NatType.SYMMETRICNAT) {
            send(waiting.main, new NatMessage(NatMessageType.SUBACK, NatSubAckType.NAT_BLOCK, null));
            send(joining.main, new NatMessage(NatMessageType.SUBACK, NatSubAckType.NAT_BLOCK, null));
        } else {
            send(waiting.main, new NatMessage(NatMessageType.SUBACK, NatSubAckType.SUCCESS_WAIT, new NatSubAckPayload(joining.sub)));
            send(joining.main, new NatMessage(NatMessageType.SUBACK, NatSubAckType.SUCCESS_CONNECT, new NatSubAckPayload(waiting.sub)));
        }
    }

    private synchronized Client client(NatMessage message) {
        return byUser.get(((Number) message.getVariableHeader()).longValue());
    }

    private synchronized Client peerOf(Socket main) {
        for (Client client : byUser.values()) {
            if (client.main == main) {
                return client;
            }
        }
        return null;
    }

    private static JSONObject fields(NatMessage message, Client client) throws Exception {
        byte[] json = AesCipher.decryptAesEcb(Base64Util.decode((String) message.getPayload()), client.key);
        return JSON.parseObject(new String(json, "UTF-8"));
    }

    /** One message a write, with no length in front. */
    private static void send(Socket socket, NatMessage message) throws IOException {
        synchronized (socket) {
            OutputStream out = socket.getOutputStream();
            out.write(NatEncoder.encode(message));
            out.flush();
        }
    }

    /** Joins the two connections that name the same id, both ways. */
    private void joinRelay(Socket socket) throws IOException {
        byte[] id = new byte[250];
        new DataInputStream(socket.getInputStream()).readFully(id);
        String key = new String(id).trim();
        Socket other;
        synchronized (relayWaiting) {
            other = relayWaiting.remove(key);
            if (other == null) {
                relayWaiting.put(key, socket);
                return;
            }
        }
        pump(socket, other);
        pump(other, socket);
    }

    private void pump(final Socket from, final Socket to) {
        thread(new Runnable() {
            public void run() {
                byte[] buf = new byte[65536];
                try {
                    InputStream in = from.getInputStream();
                    OutputStream out = to.getOutputStream();
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                    }
                } catch (IOException e) {
                    // either side gone
                }
                close(from);
                close(to);
            }
        });
    }

    private static void thread(Runnable runnable) {
        Thread thread = new Thread(runnable, "PairingServer");
        thread.setDaemon(true);
        thread.start();
    }

    private static void close(Closeable c) {
        try {
            c.close();
        } catch (IOException e) {
            // closed already
        }
    }

    @Override
    public void close() {
        synchronized (open) {
            for (Closeable c : open) {
                close(c);
            }
        }
    }
}

/*
 * Stateless handlers that drive the client side of NAT traversal over the main and sub TCP
 * channels, using the registration response kept in ClientContext. The client sends a connect
 * request carrying its NAT type, and an accepted connect ack triggers a subscribe to the second
 * server and starts a ping task. The subscribe ack then picks a path: report an error, fall back
 * to the repeater, listen, connect out, or both. The last three reuse the sub channel's local
 * port. Connected sockets and fallbacks reach the app through NatController.
 */
package com.vivo.nat.client.tcp;

import com.vivo.nat.client.NatClientBootstrap;
import com.vivo.nat.client.control.ErrorCode;
import com.vivo.nat.client.control.NatController;
import com.vivo.nat.client.heartbeat.PingTask;
import com.vivo.nat.client.util.ClientContext;
import com.vivo.nat.client.util.JsonUtils;
import com.vivo.nat.client.util.MessageSender;
import com.vivo.nat.client.util.TaskExecutor;
import com.vivo.nat.core.model.ConScheme;
import com.vivo.nat.core.model.NatType;
import com.vivo.nat.core.model.nat.NatConAckType;
import com.vivo.nat.core.model.nat.NatMessage;
import com.vivo.nat.core.model.nat.NatMessageBuilder;
import com.vivo.nat.core.model.nat.NatResultType;
import com.vivo.nat.core.model.nat.NatSubAckPayload;
import com.vivo.nat.core.model.nat.NatSubAckType;
import com.vivo.nat.core.model.stun.AddressInfo;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NatClientHandler {
	private static final Logger LOG = LoggerFactory.getLogger(NatClientHandler.class);

	private NatClientHandler() {
	}

	private static void sendSubscribe() throws IOException, InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		NatMessage bytes = NatMessageBuilder.buildSubMsg(ClientContext.registResponse.getUserId(),
				NatClientBootstrap.otherSessionId, ClientContext.registResponse.getPubKey());
		MessageSender.sendToSecondServer(bytes);
	}

	public static void sendConScheme(ConScheme conScheme) throws IOException, InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

		NatMessage bytes = NatMessageBuilder.buildConschemeMsg(ClientContext.registResponse.getUserId(), conScheme,
				ClientContext.registResponse.getPubKey());
		MessageSender.sendToMainServer(bytes);
	}

	/**
	 * Any failure building or sending the request, including the declared crypto exceptions, is
	 * logged and reported as SEND_CON_FAILED instead of thrown.
	 */
	public static void sendNatType(NatType natType) {
		try {
			sendConnectRequest(natType);
		} catch (Exception e) {
			LOG.error("mapp address ack error", e);
			NatController.getInstance().notifyError(ErrorCode.SEND_CON_FAILED, "sendConMsg throw exception");
		}
	}

	public static void handleConnectAck(NatMessage natMessage) {
		NatConAckType type = JsonUtils.toObject(natMessage.getVariableHeader(), NatConAckType.class);
		// Only ACCEPTED proceeds; every other ack type is reported as ACK_CON_UNKNOWN.
		switch (type) {
		case ACCEPTED:
			try {
				// The subscribe is sent first, so success is reported and pinging starts only if
				// it went out; a send failure reports failure with a message text in place of the
				// session id.
				sendSubscribe();
				NatController.getInstance().notifyResult(true, ClientContext.registResponse.getSessionId());
				ClientContext.pingTask = new PingTask(30L).start();
			} catch (Exception e) {
				LOG.error("sendSubscribeMsg error", e);
				NatController.getInstance().notifyResult(false, "sendSubscribeMsg error");
			}
			break;
		default:
			NatController.getInstance().notifyError(ErrorCode.ACK_CON_UNKNOWN, "ackConMsg type unknown");
		}

	}

	/**
	 * Delegates to connectThenListen, so SUCCESS_BURROW_SYMMETRIC ends up doing exactly what
	 * SUCCESS_BURROW_ONE does.
	 */
	private static void connectToPeer(AddressInfo message) throws IOException, InterruptedException {
		connectThenListen(message);
	}

	private static void sendBurrowResponse() throws IOException {
		MessageSender.sendToMainServer(NatMessageBuilder.buildBurrowResMsg());
	}

	private static void sendConnectRequest(NatType natType) throws IOException, InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		MessageSender.sendToMainServer(NatMessageBuilder.buildConMsg(ClientContext.registResponse.getUserId(),
				ClientContext.registResponse.getSessionId(), natType,
				ClientContext.registResponse.getPubKey()));
	}

	public static void handleSubscribeAck(NatMessage natMessage) throws IOException, InterruptedException {

		// Header type and payload are both parsed before the switch, even for cases that never
		// read the payload.
		NatSubAckType type = JsonUtils.toObject(natMessage.getVariableHeader(), NatSubAckType.class);

		NatSubAckPayload payload = JsonUtils.toObject(natMessage.getPayload(), NatSubAckPayload.class);
		switch (type) {
		case CLIENT_NOT_EXISTS:
			NatController.getInstance().notifyError(ErrorCode.CLIENT_NOT_EXISTS, "client not exists");
			break;
		case OTHER_SESSION_NOT_EXISTS:
			NatController.getInstance().notifyError(ErrorCode.OTHER_SESSION_NOT_EXISTS, "other session not exist");
			break;
		// NAT_BLOCK goes straight to the repeater named in the registration response, with no
		// connect attempt.
		case NAT_BLOCK:
			NatController.getInstance().notifyRepeater(ClientContext.registResponse.getRepeater());
			break;
		// Wait only: frees the sub port and listens for the peer, sending nothing back to the
		// server.
		case SUCCESS_WAIT:
			listenAsServer(payload.getMessage());
			break;
		// Tries an outbound connect first, then listens on the same port whatever its outcome, and
		// only afterwards sends the burrow response to the main server.
		case SUCCESS_BURROW_ONE:
			connectThenListen(payload.getMessage());
			sendBurrowResponse();

			break;
		// Outbound only, with two attempts and a repeater fallback inside connectWithRetry.
		case SUCCESS_CONNECT:
			connectWithRetry(payload.getMessage());
			break;

		case SUCCESS_BURROW_SYMMETRIC:
			connectToPeer(payload.getMessage());
			sendBurrowResponse();
			break;
		// Any other ack type is ignored.
		default:
			break;
		}

	}

	private static void connectWithRetry(AddressInfo message) throws IOException {
		LOG.info("try to connect to other, hosts:{}", message);
		// Two attempts; the first success returns at once. Example: both attempts throw, so a
		// FAILED result goes to the main server and the listener is moved to the repeater.
		for (int i = 0; i < 2; i++) {
			try {
				connectDirect(message);
				LOG.info("connect to other success");
				return;
			} catch (Exception e) {

				LOG.error("connect to other host:{} failed", message);
			}
		}
		MessageSender.sendToMainServer(NatMessageBuilder.buildResultMsg(NatResultType.FAILED));
		NatController.getInstance().notifyRepeater(ClientContext.registResponse.getRepeater());
	}

	/**
	 * RESULT messages end here with no effect.
	 */
	public static void handleNoop(NatMessage natMessage) {

	}

	// Frees the sub channel's local port and reuses it to connect to the peer.
	private static void connectDirect(AddressInfo message) throws IOException, InterruptedException {

		// Socket and port come from the same cached sub channel for the registered NAT server, so
		// the new socket binds the very port the sub connection used.
		Socket socket = TcpChannel.getSubChannel(ClientContext.registResponse.getNatServer()).getSocket();
		int port = TcpChannel.getSubChannel(ClientContext.registResponse.getNatServer()).getLocalPort();
		// Closing releases the port; reuse-address lets the bind below succeed while the closed
		// connection may still linger in TIME_WAIT.
		socket.close();
		Thread.sleep(1000L);
		Socket targetSocket = new Socket();
		targetSocket.setReuseAddress(Boolean.TRUE);
		targetSocket.bind(new InetSocketAddress(port));

		// Times out after 1500 ms; a timeout or refusal propagates to the caller, which is how
		// connectWithRetry counts a failed attempt.
		targetSocket.connect(new InetSocketAddress(message.getIp(), message.getPort()), 1500);
		// The repeater value from the registration response is passed as the session argument.
		NatController.getInstance().notifyConnected(targetSocket, ClientContext.registResponse.getRepeater());

	}

	public static void handleResultAck(NatMessage natMessage) {
		// Only FAILED changes anything, moving the listener to the repeater; SUCCESS is just
		// logged.
		NatResultType type = JsonUtils.toObject(natMessage.getVariableHeader(), NatResultType.class);
		switch (type) {
		case SUCCESS:
			LOG.info("ackResultMsg SUCCESS");
			break;
		case FAILED:
			LOG.info("ackResultMsg FAILED");
			NatController.getInstance().notifyRepeater(ClientContext.registResponse.getRepeater());
			break;
		default:
			break;
		}
	}

	private static void connectThenListen(AddressInfo otherHosts) throws IOException, InterruptedException {
		// Any exception from the outbound attempt is dropped, so the method always goes on to
		// listen on the same port.
		try {
			connectDirect(otherHosts);
		} catch (Exception e) {

		}
		listenAsServer(otherHosts);
	}

	// Frees the sub channel's local port and waits on it for the peer to connect.
	private static void listenAsServer(AddressInfo otherHosts) throws IOException, InterruptedException {

		Socket socket = TcpChannel.getSubChannel(ClientContext.registResponse.getNatServer()).getSocket();
		int port = TcpChannel.getSubChannel(ClientContext.registResponse.getNatServer()).getLocalPort();
		socket.close();
		Thread.sleep(1000L);
		// The bind happens on the calling thread, so a bind error reaches the caller; only the
		// blocking accept runs on the TaskExecutor thread.
		final ServerSocket serverSocket = new ServerSocket();
		serverSocket.setReuseAddress(Boolean.TRUE);
		serverSocket.bind(new InetSocketAddress(port));
		TaskExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				try {
					LOG.info("server.accept waiting");
					// Accepts one connection with no timeout.
					Socket s = serverSocket.accept();
					s.setKeepAlive(true);
					LOG.info("server.accept client connected");
					// The accepted socket goes to the listener, and notifyConnected also reports
					// the P2P scheme.
					NatController.getInstance().notifyConnected(s, ClientContext.registResponse.getRepeater());
				} catch (Exception e) {
					e.printStackTrace();
					LOG.info("server.accept Exception:", e.toString());
				}

			}
		});

		// Returns right after scheduling the accept, so the burrow cases send their response while
		// the accept is still pending.
		LOG.info("wait as server, wait for connect!localPort:{}, other:{}", port, otherHosts);

	}

}

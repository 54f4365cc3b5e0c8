/*
 * Writes length-prefixed NatMessage frames to the TCP sockets of the main or sub channel for the
 * NAT server held in ClientContext.registResponse.
 */
package com.vivo.nat.client.util;

import com.vivo.nat.client.tcp.TcpChannel;
import com.vivo.nat.core.model.nat.NatEncoder;
import com.vivo.nat.core.model.nat.NatMessage;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;

public class MessageSender {

	public static void sendToMainServer(NatMessage message) throws IOException {
		writeFrame(TcpChannel.getMainChannel(ClientContext.registResponse.getNatServer()).getSocket(), message);
	}

	/**
	 * Each frame is a 4-byte big-endian length (ByteBuffer's default order) followed by the
	 * encoded bytes; a 10-byte message goes out as 00 00 00 0A plus 10 bytes. The method is static
	 * synchronized, so concurrent senders cannot interleave the parts of their frames on any
	 * socket.
	 */
	public synchronized static void writeFrame(Socket socket, NatMessage message) throws IOException {
		byte[] bytes = NatEncoder.encode(message);
		OutputStream outputStream = socket.getOutputStream();
		ByteBuffer lengthBuffer = ByteBuffer.allocate(4);
		lengthBuffer.putInt(bytes.length);
		outputStream.write(lengthBuffer.array());
		outputStream.write(bytes);
		outputStream.flush();
	}

	public static void sendToSecondServer(NatMessage message) throws IOException {
		writeFrame(TcpChannel.getSubChannel(ClientContext.registResponse.getNatServer()).getSocket(), message);
	}
}

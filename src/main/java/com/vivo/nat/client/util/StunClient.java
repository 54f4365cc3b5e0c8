/*
 * Sends one STUN request over UDP with retries and returns the decoded reply, or null. The request
 * is framed and AES-encrypted with keys taken from ClientContext.registResponse.
 */
package com.vivo.nat.client.util;

import android.text.TextUtils;

import com.vivo.nat.client.udp.UdpChannel;
import com.vivo.nat.core.util.AesCipher;
import com.vivo.nat.core.util.ByteArrays;
import com.vivo.nat.core.util.IntBytes;
import com.vivo.nat.core.model.stun.StunDecoder;
import com.vivo.nat.core.model.stun.StunEncoder;
import com.vivo.nat.core.model.stun.StunMessage;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StunClient {
	private static Logger log = LoggerFactory.getLogger(StunClient.class);

	/**
	 * Sets the user id on the request before encoding. The datagram is built as [user-id
	 * length][user-id UTF-8 bytes][ciphertext length][AES-ECB ciphertext of the encoded request],
	 * with both lengths written by IntBytes.toBytes.
	 */
	public static StunMessage sendStunRequest(UdpChannel udpChannel)
			throws IOException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		DatagramSocket socket = udpChannel.getSocket();
		StunMessage request = udpChannel.getMessage();
		request.setUserId(ClientContext.registResponse.getUserId());
		byte[] data = StunEncoder.encode(request);


		// 计算userId长度

		String userIdString = String.valueOf(ClientContext.registResponse.getUserId());
		if (TextUtils.isEmpty(userIdString)) {
			throw new RuntimeException("userId can not be null");
		}
		byte[] userIdContentBytes = userIdString.getBytes("UTF-8");
		// 转成byte[]
		byte[] userIdLenBytes = IntBytes.toBytes(userIdContentBytes.length);
		// 计算加密后的message并计算长度
		data = AesCipher.encryptAesEcb(data, ClientContext.registResponse.getPubKey());

		byte[] messageLenBytes = IntBytes.toBytes(data.length);

		// 全体拼接
		byte[] d = ByteArrays.concat(userIdLenBytes, userIdContentBytes, messageLenBytes, data);

		// One 1024-byte buffer is reused for every attempt, so a longer reply is truncated to 1024
		// bytes and will then fail to decrypt or decode.
		byte[] buf = new byte[1024];
		DatagramPacket packet = new DatagramPacket(buf, buf.length);

		StunMessage stunMessage = null;
		int i = 0;
		// If getRetries() is 0 or less, nothing is sent and null is returned. The counter only
		// advances on failure, because success breaks out.
		while (i < udpChannel.getRetries()) {

			// The timeout grows with each attempt, so three retries wait 200, 400 and 600 ms, 1.2
			// s in all.
			socket.setSoTimeout((i + 1) * 200);
			socket.connect(udpChannel.getRemoteAddress());
			socket.send(new DatagramPacket(d, d.length));
			// A connected DatagramSocket only receives from its connected peer. Reconnecting after
			// the send therefore means a reply counts only if it comes from the secondary address,
			// which is what the NAT tests rely on.
			if (udpChannel.getSecondaryAddress() != null) {
				socket.connect(udpChannel.getSecondaryAddress());
			}
			try {
				socket.receive(packet);
				byte[] buff = new byte[packet.getLength()];
				System.arraycopy(packet.getData(), 0, buff, 0, packet.getLength());
				byte[] bytes = AesCipher.decryptAesEcb(buff, ClientContext.registResponse.getPubKey());
				stunMessage = StunDecoder.decode2(bytes);
				break;
			} catch (Exception e) {
				if (i == udpChannel.getRetries() - 1) {
					log.info("wait time out type : {}, exception{}", udpChannel.getMessage().getMessageType(),
							e.getMessage());
				}
				i++;
			}
		}

		return stunMessage;
	}

}

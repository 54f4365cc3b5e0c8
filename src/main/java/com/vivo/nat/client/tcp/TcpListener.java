/*
 * Runs one background read loop per server address on the main TCP channel's socket, decoding each
 * read into a NatMessage and routing connect, subscribe and result acks to NatClientHandler.
 * TcpChannel creates a listener when it opens a main channel, and the listener starts reading at
 * once on its own single-thread executor. stopAll marks every listener inactive, shuts its
 * executor down and clears the cache.
 */
package com.vivo.nat.client.tcp;

import com.vivo.nat.client.util.AbstractStunHandler;
import com.vivo.nat.client.util.CountingMap;
import com.vivo.nat.core.model.nat.NatDecoder;
import com.vivo.nat.core.model.nat.NatMessage;
import com.vivo.nat.core.model.stun.AddressInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;

public class TcpListener extends AbstractStunHandler {

	private static volatile Map<String, TcpListener> instances = new CountingMap<String, TcpListener>();
	private ExecutorService executor = Executors.newSingleThreadExecutor();

	private TcpListener(AddressInfo addressInfo) {
		this.onAddressReceived(addressInfo);
	}

	protected static TcpListener getInstance(AddressInfo addressInfo) {
		// Keyed by ip and port only, matching the main channel for the same address.
		String key = new StringBuilder(addressInfo.getIp()).append(addressInfo.getPort()).toString();
		if (instances.get(key) == null) {
			synchronized (instances) {
				if (instances.get(key) == null) {
					instances.put(key, new TcpListener(addressInfo));
				}
			}
		}
		return instances.get(key);
	}

	public static void stopAll() {
		for (TcpListener stunHandler : instances.values()) {
			stunHandler.onStart();
		}
		instances.clear();
	}

	/**
	 * Only CONNACK, RESULTACK and SUBACK do work; a SUBACK handler runs on this reading thread and
	 * may hold it for a second or more while it closes and rebinds the sub port.
	 */
	private static void dispatch(NatMessage recieved) throws IOException, InterruptedException {

		switch (recieved.getHeader().getType()) {
		case CONNACK:
			NatClientHandler.handleConnectAck(recieved);
			break;
		case RESULT:
			NatClientHandler.handleNoop(recieved);
			break;
		case RESULTACK:
			NatClientHandler.handleResultAck(recieved);
			break;
		case CONNECT:
			break;
		case SUBSCRIBE:
			break;
		case SUBACK:
			NatClientHandler.handleSubscribeAck(recieved);
			break;
		case BURROWRES:
			break;
		case PINGREQ:
			break;
		case PINGRESP:
			break;
		case PUBLISH:
			break;
		case PUBACK:
			break;
		case DISCONNECT:
			break;
		default:
			log.info("client receive from other socket:{}", recieved);
			break;
		}
	}

	private void readLoop(AddressInfo localAddress) throws IOException, InterruptedException {
		byte[] messageBytes = new byte[2048];

		// If this runs before TcpChannel has stored the main channel, the lookup waits on the
		// cache lock held by the creating thread and then gets that same channel.
		InputStream is = TcpChannel.getMainChannel(localAddress).getSocket().getInputStream();

		// The active flag is checked only between reads; the loop also ends when the server closes
		// the stream and read returns -1.
		while (isActive()) {
			int size = is.read(messageBytes);
			if (size < 0) {
				break;
			}

			// Reads of zero bytes are skipped; each positive read is decoded as one whole
			// message.
			if (size > 0) {
				NatMessage recieved = NatDecoder.decode2(messageBytes);
				// A fresh buffer per message keeps bytes left from a longer earlier read away from
				// the decoder.
				messageBytes = new byte[2048];
				dispatch(recieved);
			}
		}

	}

	@Override
	public void onStart() {
		if (this != null) {
			markInactive();
			// shutdown does not interrupt a running read loop; the loop continues until its next
			// flag check or the end of the stream.
			executor.shutdown();

		}
	}

	@Override
	public void onAddressReceived(final AddressInfo otherHosts) {
		markActive();
		executor.submit(new Runnable() {
			@Override
			public void run() {
				try {
					readLoop(otherHosts);
				} catch (Exception e) {
					log.error("tcp server :{} {} listen error,", otherHosts.getIp(), otherHosts.getPort(), e);
				}
			}
		});
	}
}

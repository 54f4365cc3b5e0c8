/*
 * Caches one connected TCP socket per server address and socket role, opening the connection when
 * the channel is first requested. The main-role channel also starts a TcpListener for the same
 * address, which reads server messages from this socket. NatClientHandler later closes the
 * sub-role channel's socket and reuses its local port for peer connections.
 */
package com.vivo.nat.client.tcp;

import com.vivo.nat.client.util.AbstractStunHandler;
import com.vivo.nat.client.util.CountingMap;
import com.vivo.nat.core.model.stun.AddressInfo;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Map;

import org.slf4j.Logger;

public class TcpChannel extends AbstractStunHandler {

	private static volatile Map<String, TcpChannel> instances = new CountingMap<String, TcpChannel>();
	private Socket socket;
	private SocketType type;
	private int localPort;

	private TcpChannel(AddressInfo sourceHost, SocketType socketType) {
		this.type = socketType;
		this.onAddressReceived(sourceHost);
	}

	public static TcpChannel getMainChannel(AddressInfo sourceHost) {
		return getOrCreate(sourceHost, SocketType.MAINSOCKET);
	}

	private static TcpChannel getOrCreate(AddressInfo sourceHost, SocketType socketType) {
		String key = new StringBuilder(sourceHost.getIp()).append(sourceHost.getPort()).append(socketType.name())
				.toString();
		if (instances.get(key) == null) {
			// Double-checked creation: the connect runs inside the lock, so concurrent callers for
			// any key wait for it to finish.
			synchronized (instances) {
				if (instances.get(key) == null) {
					instances.put(key, new TcpChannel(sourceHost, socketType));
				}
			}
		}
		return instances.get(key);
	}

	public static TcpChannel getSubChannel(AddressInfo sourceHost) {
		return getOrCreate(sourceHost, SocketType.SUBSOCKET);
	}

	/**
	 * Closes every cached socket via onStart and empties the cache, so later lookups open new
	 * connections.
	 */
	public static void stopAll() {
		for (TcpChannel stunHandler : instances.values()) {
			stunHandler.onStart();
		}
		instances.clear();
	}

	public Socket getSocket() {
		return socket;
	}

	@Override
	protected void onStart() {
		if (this != null) {
			markInactive();
			try {
				socket.close();
			} catch (IOException e) {

			}
		}
	}

	@Override
	protected void onAddressReceived(AddressInfo remoteAddress) {
		try {
			socket = new Socket();
			socket.setReuseAddress(Boolean.TRUE);
			// A connect failure is only logged, leaving an unconnected socket in the cache and
			// localPort at 0.
			socket.connect(new InetSocketAddress(remoteAddress.getIp(), remoteAddress.getPort()));
			localPort = socket.getLocalPort();

			if (type == SocketType.MAINSOCKET) {
				TcpListener.getInstance(remoteAddress);
			}
		} catch (Exception e) {
			log.error("tcp socket bind :{} {} error", remoteAddress.getIp(), remoteAddress.getPort(), e);
		}
	}

	public int getLocalPort() {
		return localPort;
	}

	protected static enum SocketType {
		MAINSOCKET, SUBSOCKET
	}

}

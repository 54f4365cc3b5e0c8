/*
 * Immutable holder for one STUN request over UDP: the socket, the message, the primary and
 * optional secondary remote address, and a retry count. Instances are made only through Builder,
 * and every built channel is appended to the shared CHANNELS list from its constructor.
 */
package com.vivo.nat.client.udp;

import com.vivo.nat.core.model.stun.StunMessage;

import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

public class UdpChannel {
	/**
	 * Plain ArrayList filled from the constructor; nothing in this class removes entries.
	 */
	public static final List<UdpChannel> CHANNELS = new ArrayList<UdpChannel>();
	private final StunMessage message;
	private final InetSocketAddress remoteAddress;
	private final InetSocketAddress secondaryAddress;
	private final DatagramSocket socket;
	private final int retries;

	private UdpChannel(DatagramSocket socket, StunMessage message, InetSocketAddress remoteAddress,
					   InetSocketAddress secondaryAddress, int retries) {
		this.message = message;
		this.remoteAddress = remoteAddress;
		this.secondaryAddress = secondaryAddress;
		this.socket = socket;
		this.retries = retries;
		CHANNELS.add(this);
	}

	public static Builder builder() {
		return new Builder();
	}

	public StunMessage getMessage() {
		return message;
	}

	public InetSocketAddress getRemoteAddress() {
		return remoteAddress;
	}

	public InetSocketAddress getSecondaryAddress() {
		return secondaryAddress;
	}

	public DatagramSocket getSocket() {
		return socket;
	}

	public int getRetries() {
		return retries;
	}

	public static class Builder {
		private DatagramSocket socket;
		private StunMessage message;
		private InetSocketAddress remoteAddress;
		private InetSocketAddress secondaryAddress;
		/**
		 * Builder has no setter for retries, so every channel gets 3.
		 */
		private int retries = 3;

		public Builder message(StunMessage message) {
			this.message = message;
			return this;
		}

		public Builder socket(DatagramSocket socket) {
			this.socket = socket;
			return this;
		}

		public Builder remoteAddress(InetSocketAddress remoteAddress) {
			this.remoteAddress = remoteAddress;
			return this;
		}

		public UdpChannel build() {
			// socket, remoteAddress and message are required, while secondaryAddress may stay
			// null; a missing required value throws before anything is added to CHANNELS.
			if (socket == null || remoteAddress == null || message == null) {
				throw new RuntimeException("udp build paramter lost");
			}
			return new UdpChannel(socket, message, remoteAddress, secondaryAddress, retries);
		}

		public Builder secondaryAddress(InetSocketAddress secondaryAddress) {
			this.secondaryAddress = secondaryAddress;
			return this;
		}

	}
}

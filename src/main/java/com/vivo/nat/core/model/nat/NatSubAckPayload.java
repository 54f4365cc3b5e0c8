/*
 * Holds one peer address. The empty constructor together with setMessage lets it be filled later;
 * the other constructor sets it at once.
 */
package com.vivo.nat.core.model.nat;

import com.vivo.nat.core.model.stun.AddressInfo;

/**
 * The SUBACK payload: the address of the other side to connect to or wait for.
 */
public class NatSubAckPayload {
	private AddressInfo message;

	public NatSubAckPayload() {
	}

	public NatSubAckPayload(AddressInfo message) {
		this.message = message;
	}

	public AddressInfo getMessage() {
		return message;
	}

	public void setMessage(AddressInfo message) {
		this.message = message;
	}
}

/*
 * Holds only the message type; the empty constructor and the setter let JSON parsing build it.
 */
package com.vivo.nat.core.model.nat;

public class NatHeader {
	private NatMessageType type;

	public NatHeader() {
	}

	public NatHeader(NatMessageType type) {
		this.type = type;
	}

	public NatMessageType getType() {
		return type;
	}

	public void setType(NatMessageType type) {
		this.type = type;
	}
}

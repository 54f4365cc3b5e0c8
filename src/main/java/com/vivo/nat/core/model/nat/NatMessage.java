/*
 * A data holder for one message: the empty constructor and the setters serve JSON parsing, and the
 * three-argument constructor serves senders.
 */
package com.vivo.nat.core.model.nat;

/**
 * A message on the NAT server's TCP channels: a typed header, a variable header (the sender's
 * userId, or the ack type in a reply) and a payload. Parsed from JSON by class, so variable header
 * and payload come back untyped; callers re-read them with JsonUtils.toObject.
 */
public class NatMessage {
	private NatHeader header;
	private Object variableHeader;
	private Object payload;

	public NatMessage() {
	}

	/**
	 * Wraps the type in a new NatHeader and stores the variable header and payload by reference,
	 * as given.
	 */
	public NatMessage(NatMessageType type, Object variableHeader, Object payload) {
		this.header = new NatHeader(type);
		this.variableHeader = variableHeader;
		this.payload = payload;
	}

	public NatHeader getHeader() {
		return header;
	}

	public Object getVariableHeader() {
		return variableHeader;
	}

	public Object getPayload() {
		return payload;
	}

	public void setHeader(NatHeader header) {
		this.header = header;
	}

	public void setVariableHeader(Object variableHeader) {
		this.variableHeader = variableHeader;
	}

	public void setPayload(Object payload) {
		this.payload = payload;
	}

	@Override
	public String toString() {
		// Joins type, variable header and payload with spaces, and null parts print as null, so a
		// message without a payload ends in null.
		return header.getType() + " " + variableHeader + " " + payload;
	}
}

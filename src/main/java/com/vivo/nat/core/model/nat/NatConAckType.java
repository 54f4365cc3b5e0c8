/*
 * The two answers a reply can give to a connection request.
 */
package com.vivo.nat.core.model.nat;

public enum NatConAckType {
	ACCEPTED, REFUSED
}

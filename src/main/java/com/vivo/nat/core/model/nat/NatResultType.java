/*
 * Outcome carried in the header of a RESULT message.
 */
package com.vivo.nat.core.model.nat;

public enum NatResultType {
	SUCCESS, FAILED
}

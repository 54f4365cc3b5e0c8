/*
 * Lists the two connection schemes, P2P and REPEATER, each with a fixed integer code of 0 or 1
 * that getValue returns.
 */
package com.vivo.nat.core.model;

public enum ConScheme {

	P2P(0),

	REPEATER(1);

	private final int value;

	ConScheme(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

}

/*
 * Lists NAT types, each with a fixed integer code from 1 to 7 that getValue returns; these codes
 * do not match the ordinals, which start at 0.
 */
package com.vivo.nat.core.model;

/**
 * nat 类型
 *
 */
public enum NatType {
	OPEN(1), // 在公网，无NAT

	BLOCK(2), // 防火墙阻止UDP

	SYMMETRICWALL(3),

	FULLCONENAT(4), // 全锥nat

	SYMMETRICNAT(5), // 对称型nat

	RESTRICTNAT(6), // 受限锥型nat

	PORTCONENAT(7);// 端口限制型nat

	private final int value;

	NatType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

}

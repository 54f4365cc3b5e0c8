/*
 * Base class for STUN handlers: subclasses implement the start and address callbacks and share a
 * volatile active flag through mark and query helpers.
 */
package com.vivo.nat.client.util;

import com.vivo.nat.core.model.stun.AddressInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractStunHandler {
	protected static final Logger log = LoggerFactory.getLogger(AbstractStunHandler.class.getName());

	/**
	 * Volatile so a change made on one thread is seen by handler callbacks running on another. The
	 * Boolean constants are auto-unboxed to plain true and false.
	 */
	private volatile boolean active = Boolean.FALSE;


	protected abstract void onStart();

	protected abstract void onAddressReceived(AddressInfo address);

	protected void markActive() {
		this.active = Boolean.TRUE;
	}

	protected boolean isActive() {
		return this.active;
	}

	protected void markInactive() {
		this.active = Boolean.FALSE;
	}

}

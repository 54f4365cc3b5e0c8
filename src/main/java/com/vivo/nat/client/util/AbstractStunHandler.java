package com.vivo.nat.client.util;

import com.vivo.nat.core.model.stun.AddressInfo;

import org.apache.event.log.b;

public abstract class AbstractStunHandler {
	protected static final b log = org.apache.a.a.a.a(AbstractStunHandler.class.getName());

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

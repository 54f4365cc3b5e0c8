/*
 * Eager singleton that forwards client events to one registered ControlListener; with no listener
 * set, every notify call does nothing. Repeater and direct-connect notifications also report the
 * chosen connection scheme through NatClientBootstrap, after the listener has been called.
 */
package com.vivo.nat.client.control;

import com.vivo.nat.client.NatClientBootstrap;
import com.vivo.nat.core.model.ConScheme;

import java.net.Socket;

public class NatController {
	private static NatController instance = new NatController();
	private ControlListener listener;

	private NatController() {
	}

	public static NatController getInstance() {
		return instance;
	}

	public void notifyError(int code, String msg) {
		if (listener != null) {
			listener.onError(code, msg);
		}

	}

	/**
	 * Replaces any earlier listener; passing null silences all later notifications.
	 */
	public void setListener(ControlListener listener) {
		this.listener = listener;
	}

	public void notifyRepeater(String repeater) {
		if (listener != null) {
			listener.onRepeater(repeater);
			NatClientBootstrap.sendNatScheme(ConScheme.REPEATER);
		}
	}

	public void notifyConnected(Socket socket, String session) {
		if (listener != null) {
			listener.onConnected(socket, session);
			NatClientBootstrap.sendNatScheme(ConScheme.P2P);
		}
	}

	/**
	 * On failure callers may pass a message text here in place of a session id, and it reaches
	 * onFailure unchanged.
	 */
	public void notifyResult(boolean isSuccess, String sessionId) {
		if (listener != null) {
			if (isSuccess) {
				listener.onSuccess(sessionId);
			} else {
				listener.onFailure(sessionId);
			}
		}
	}

	public void notifyStop() {
		if (listener != null) {
			listener.onStopped();
		}
	}

}

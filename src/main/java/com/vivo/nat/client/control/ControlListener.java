/*
 * Callback contract through which the NAT client reports stopping, errors, subscription results, a
 * connected peer socket, or a fallback repeater.
 */
package com.vivo.nat.client.control;

import java.net.Socket;

public interface ControlListener {

	public abstract void onStopped();

	public abstract void onError(int code, String error);

	public abstract void onSuccess(String sessionId);

	public abstract void onConnected(Socket socket, String session);

	public abstract void onFailure(String sessionId);

	public abstract void onRepeater(String repeater);
}

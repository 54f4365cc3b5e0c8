/*
 * Plain int constants from 1 to 4, compared by value; no code is 0.
 */
package com.vivo.nat.client.control;

/**
 * Codes passed to ControlListener.onError.
 */
public class ErrorCode {
	public static final int SEND_CON_FAILED = 1;
	public static final int ACK_CON_UNKNOWN = 2;
	public static final int CLIENT_NOT_EXISTS = 3;
	public static final int OTHER_SESSION_NOT_EXISTS = 4;
}

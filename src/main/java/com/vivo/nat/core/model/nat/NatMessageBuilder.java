/*
 * Static factories for each client message of the NAT protocol; the class is never instantiated.
 * Ping, burrow response and result carry no user id or payload. Connect, subscribe and publish go
 * through encrypt, which packs the given names and values into a map, writes it as JSON and
 * returns the AES result in Base64. Each of these needs the registration key before it can be
 * built.
 */
package com.vivo.nat.core.model.nat;

import com.vivo.nat.core.codec.Base64Util;
import com.vivo.nat.core.model.ConScheme;
import com.vivo.nat.core.model.NatType;
import com.vivo.nat.core.util.AesCipher;
import com.vivo.nat.core.util.JsonUtil;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Client messages. Those that name a session carry the userId in clear as variable header and
 * their fields as a payload encrypted with the key from the registration (AES/ECB, Base64), as
 * the STUN requests are.
 */
public class NatMessageBuilder {

	private NatMessageBuilder() {
	}

	public static NatMessage buildPingReqMsg() {
		// PINGREQ has neither a variable header nor a payload, so both are null.
		return new NatMessage(NatMessageType.PINGREQ, null, null);
	}

	public static NatMessage buildBurrowResMsg() {
		return new NatMessage(NatMessageType.BURROWRES, null, null);
	}

	public static NatMessage buildResultMsg(NatResultType type) {
		// The result type takes the variable header's place, and the payload stays null.
		return new NatMessage(NatMessageType.RESULT, type, null);
	}

	public static NatMessage buildConMsg(Long userId, String sessionId, NatType natType, byte[] key) throws IOException,
			InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		return new NatMessage(NatMessageType.CONNECT, userId, encrypt(key, "sessionId", sessionId, "natType", natType));
	}

	public static NatMessage buildSubMsg(Long userId, String otherSessionId, byte[] key) throws IOException,
			InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		return new NatMessage(NatMessageType.SUBSCRIBE, userId, encrypt(key, "otherSessionId", otherSessionId));
	}

	public static NatMessage buildConschemeMsg(Long userId, ConScheme conScheme, byte[] key) throws IOException,
			InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		return new NatMessage(NatMessageType.PUBLISH, userId, encrypt(key, "conScheme", conScheme));
	}

	/**
	 * The named fields as encrypted JSON.
	 */
	private static String encrypt(byte[] key, Object... namesAndValues) throws IOException, InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		// Arguments alternate name and value. A name given twice keeps its last value, and the
		// JSON field order follows the HashMap, not the argument order.
		Map<Object, Object> fields = new HashMap<Object, Object>();
		// An odd number of arguments makes namesAndValues[i + 1] throw
		// ArrayIndexOutOfBoundsException on the last step.
		for (int i = 0; i < namesAndValues.length; i += 2) {
			fields.put(namesAndValues[i], namesAndValues[i + 1]);
		}
		// The JSON is turned into UTF-8 bytes before AES; a key whose length AES does not accept
		// fails with InvalidKeyException.
		return Base64Util.encode(AesCipher.encryptAesEcb(JsonUtil.toJsonString(fields).getBytes("UTF-8"), key));
	}
}

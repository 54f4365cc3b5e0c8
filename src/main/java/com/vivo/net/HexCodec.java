/*
 * Converts between byte arrays and hexadecimal text, two characters per byte with the high nibble
 * first. Encoding picks one of two digit tables for lower or upper case, and decoding accepts
 * either letter case.
 */
package com.vivo.net;

public class HexCodec {

	private static final char[] lowerHexDigits;
	private static final char[] upperHexDigits;

	static {
		lowerHexDigits = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
		upperHexDigits = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
	}

	/**
	 * Maps one hex character to 0..15 with Character.digit. i is used only in the error message,
	 * so callers pass the character's position.
	 */
	protected static int digit(char c, int i) {
		int charDigit = Character.digit(c, 16);
		if (charDigit == -1) {
			throw new RuntimeException("Illegal hexadecimal character " + c + " at index " + i);
		}
		return charDigit;
	}

	public static String toHex(byte[] bytes) {
		return toHex(bytes, true);
	}

    public static String toHex(byte[] bytes, boolean lowerCase) {
        return encodeHexString(bytes, lowerCase ? lowerHexDigits : upperHexDigits);
    }

    public static byte[] fromHex(String str) {
        return fromHex(str.toCharArray());
    }

    public static byte[] fromHex(char[] hexChars) {
        byte[] bytes;
        int length = hexChars.length;
        // Each byte needs two characters, so an odd count is rejected before any decoding starts.
        if ((length & 1) != 0) {
            throw new RuntimeException("Odd number of characters.");
        }
        bytes = new byte[(length >> 1)];
        int i = 0;
        int byteIndex = 0;
        while (i < length) {
            int i3 = i + 1;
            // Example: "0aFF" gives (0<<4)|10 = 0x0a for the first pair, then 255 for "FF", which
            // is stored as (byte) -1.
            i = (digit(hexChars[i], i) << 4) | digit(hexChars[i3], i3);
            bytes[byteIndex] = (byte) (i & 255);
            byteIndex++;
            i = i3 + 1;
        }
        return bytes;
    }

    protected static char[] encodeHex(byte[] bytes, char[] digits) {
        int length = bytes.length;
        char[] out = new char[(length << 1)];
        int i = 0;
        int byteIndex = 0;
        while (byteIndex < length) {
            int i3 = i + 1;
            // Bytes are signed, so the value is masked with 240 before the shift. For 0xFF (-1)
            // this gives index 15, 'f', and the & 15 below gives the second 'f'.
            out[i] = digits[(bytes[byteIndex] & 240) >>> 4];
            i = i3 + 1;
            out[i3] = digits[bytes[byteIndex] & 15];
            byteIndex++;
        }
        return out;
    }

    protected static String encodeHexString(byte[] bytes, char[] digits) {
        return new String(encodeHex(bytes, digits));
    }

}

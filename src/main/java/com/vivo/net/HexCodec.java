package com.vivo.net;

public class HexCodec {

	private static final char[] lowerHexDigits;
	private static final char[] upperHexDigits;

	static {
		lowerHexDigits = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
		upperHexDigits = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
	}

	protected static int digit(char c, int i) {
		int charDigit = Character.digit(c, 16);
		if (charDigit == -1) {
			throw new RuntimeException("Illegal hexadecimal character " + c + " at index " + i);
		}
		return charDigit;
	}

	public static String toHex(byte[] bArr) {
		return toHex(bArr, true);
	}

    public static String toHex(byte[] bArr, boolean z) {
        return encodeHexString(bArr, z ? lowerHexDigits : upperHexDigits);
    }

    public static byte[] fromHex(String str) {
        char[] cArr = new char[str.length()];
        return fromHex(str.toCharArray());
    }

    public static byte[] fromHex(char[] cArr) {
        byte[] bArr;
        int length = cArr.length;
        if ((length & 1) != 0) {
            throw new RuntimeException("Odd number of characters.");
        }
        bArr = new byte[(length >> 1)];
        int i = 0;
        int i2 = 0;
        while (i < length) {
            int i3 = i + 1;
            i = (digit(cArr[i], i) << 4) | digit(cArr[i3], i3);
            bArr[i2] = (byte) (i & 255);
            i2++;
            i = i3 + 1;
        }
        return bArr;
    }

    protected static char[] encodeHex(byte[] bArr, char[] cArr) {
        int length = bArr.length;
        char[] cArr2 = new char[(length << 1)];
        int i = 0;
        int i2 = 0;
        while (i2 < length) {
            int i3 = i + 1;
            cArr2[i] = cArr[(bArr[i2] & 240) >>> 4];
            i = i3 + 1;
            cArr2[i3] = cArr[bArr[i2] & 15];
            i2++;
        }
        return cArr2;
    }

    protected static String encodeHexString(byte[] bArr, char[] cArr) {
        return new String(encodeHex(bArr, cArr));
    }

}

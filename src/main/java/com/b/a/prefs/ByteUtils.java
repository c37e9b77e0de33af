package com.b.a.prefs;

/**
 * Two-byte values, high byte first.
 */
public class ByteUtils {

	public static short toShort(byte[] b, int offset) {
		return (short) (((b[offset] & 0xFF) << 8) | (b[offset + 1] & 0xFF));
	}

	/** Unsigned value of b[offset] and b[offset + 1]. */
	public static int bytesToInt(byte[] b, int offset) {
		return toShort(b, offset) & 0xFFFF;
	}

	public static byte[] shortToBytes(short v) {
		return new byte[] { (byte) (v >> 8), (byte) v };
	}
}

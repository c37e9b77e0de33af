package com.cylalix.bluetoothsdk.util;

/**
 * CCID message header: 10 bytes, type, dwLength (little-endian), slot, sequence, then status,
 * error and chain (reader to phone) or BWI and level (phone to reader); the data follows.
 */
public class CCID {

	public static final int HEADER_LEN = 10;

	/**
	 * Data length announced in the header at the start of pResp; index and buff are the bytes
	 * read so far and the last read, and need not hold the whole block.
	 */
	public static int calDataLen(int index, byte[] buff, byte[] pResp) {
		return (pResp[1] & 0xFF) | (pResp[2] & 0xFF) << 8 | (pResp[3] & 0xFF) << 16
				| (pResp[4] & 0xFF) << 24;
	}
}

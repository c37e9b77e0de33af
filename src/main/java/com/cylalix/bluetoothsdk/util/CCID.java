package com.cylalix.bluetoothsdk.util;

import com.cylalix.audio.manage.Utils;

/**
 * CCID message header: 10 bytes, type, dwLength (little-endian), slot, sequence, then status,
 * error and chain (reader to phone) or BWI and level (phone to reader); the data follows.
 */
public class CCID {

	/**
	 * Data length announced in the header at the start of pResp; index and buff are the bytes
	 * read so far and the last read, and need not hold the whole block.
	 */
	public static int calDataLen(int index, byte[] buff, byte[] pResp) {
		return Utils.getRealDataLength(pResp);
	}
}

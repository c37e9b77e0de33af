package com.cylalix.bluetoothsdk.util;

import com.cylalix.bluetoothsdk.connect.CommThread;

/**
 * Packs commands into CCID blocks for the reader, as over USB, and hands back the blocks that
 * CommThread has reassembled.
 */
public class Protocols {

	/** PC_to_RDR_Abort on slot 0; the reader answers with a slot status block (0x81). */
	public static final byte[] CANCEL_CMD = com.cylalix.usbsdk.util.CCID.CANCEL_CMD;

	/** PC_to_RDR_XfrBlock carrying the first cmdLen bytes of cmd. */
	public static byte[] CCIDProtocol(byte[] cmd, int cmdLen) {
		return com.cylalix.usbsdk.util.CCID.fillCmd(cmd, cmdLen);
	}

	/**
	 * Takes the next reassembled block into buffer.
	 *
	 * @return its length, 0 while none has come, -1 when it does not fit buffer
	 */
	public static int getNextCCID(byte[] buffer) {
		byte[] block = CommThread.ccidCache.poll();
		if (block == null) {
			return 0;
		}
		if (block.length > buffer.length) {
			return -1;
		}
		System.arraycopy(block, 0, buffer, 0, block.length);
		return block.length;
	}
}

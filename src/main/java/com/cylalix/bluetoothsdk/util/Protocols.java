package com.cylalix.bluetoothsdk.util;

import com.cylalix.bluetoothsdk.connect.CommThread;

/**
 * Packs commands into CCID blocks for the reader and hands back the blocks that CommThread has
 * reassembled.
 */
public class Protocols {

	/** PC_to_RDR_XfrBlock: a command for the reader. */
	public static final byte XFR_BLOCK = 0x6F;

	/** PC_to_RDR_Abort on slot 0; the reader answers with a slot status block (0x81). */
	public static final byte[] CANCEL_CMD = { 0x72, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	private static byte seq = 0;

	public static synchronized byte[] CCIDProtocol(byte[] cmd, int cmdLen) {
		byte[] block = new byte[CCID.HEADER_LEN + cmdLen];
		block[0] = XFR_BLOCK;
		block[1] = (byte) cmdLen;
		block[2] = (byte) (cmdLen >> 8);
		block[3] = (byte) (cmdLen >> 16);
		block[4] = (byte) (cmdLen >> 24);
		block[6] = seq++;
		System.arraycopy(cmd, 0, block, CCID.HEADER_LEN, cmdLen);
		return block;
	}

	/**
	 * Takes the next reassembled block into e.
	 *
	 * @return its length, 0 while none has come, -1 when it does not fit e
	 */
	public static int getNextCCID(byte[] e) {
		byte[] block = CommThread.ccidCache.poll();
		if (block == null) {
			return 0;
		}
		if (block.length > e.length) {
			return -1;
		}
		System.arraycopy(block, 0, e, 0, block.length);
		return block.length;
	}
}

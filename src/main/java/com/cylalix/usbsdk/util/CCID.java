package com.cylalix.usbsdk.util;

/**
 * CCID bulk-out messages: a 10-byte header (type, data length low byte first, slot, sequence,
 * three type-specific bytes), then the data.
 */
public class CCID {

	/** PC_to_RDR_Abort for slot 0. */
	public static final byte[] CANCEL_CMD = { 0x72, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	/** PC_to_RDR_XfrBlock carrying the first len bytes of apdu to the card in slot 0. */
	public static byte[] fillCmd(byte[] apdu, int len) {
		byte[] cmd = new byte[len + 10];
		cmd[0] = 0x6F;
		cmd[1] = (byte) len;
		cmd[2] = (byte) (len >> 8);
		cmd[3] = (byte) (len >> 16);
		cmd[4] = (byte) (len >> 24);
		System.arraycopy(apdu, 0, cmd, 10, len);
		return cmd;
	}
}

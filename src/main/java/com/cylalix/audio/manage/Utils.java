package com.cylalix.audio.manage;

import android.util.Log;

public class Utils {
	
	public static String bytesToHexString(byte[] apduData,int dataLen)
	{ 
		// Returns null for null or empty input or dataLen outside 1..apduData.length; only the
		// first dataLen bytes are converted.
		if (apduData != null && apduData.length > 0 && dataLen > 0 && dataLen <= apduData.length)
		{
			StringBuffer bufferStr = new StringBuffer("");
			for (int ii = 0; ii < dataLen; ii++)
			{
				// Masking stops sign extension, and single digits are padded: 0x0A gives "0a",
				// 0xFF gives "ff".
				String tempStr = Integer.toHexString(apduData[ii] & 0xFF);
				if (tempStr.length() < 2)
				{
					bufferStr.append(0);
				}
				bufferStr.append(tempStr);
			}
			return bufferStr.toString();
		}
		else 
		{
			Log.e("bytesToHexString(byte[], int", "Illegal arguments!");
			return null;
		}			
	}

	/** The first len bytes of data followed by their CRC-16/CCITT (0x1021 from 0xFFFF), high byte first. */
	public static byte[] addCRC(byte[] data, int len) {
		int crc = 0xFFFF;
		for (int i = 0; i < len; i++) {
			crc ^= (data[i] & 0xFF) << 8;
			for (int bit = 0; bit < 8; bit++) {
				crc = ((crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1) & 0xFFFF;
			}
		}
		byte[] out = new byte[len + 2];
		System.arraycopy(data, 0, out, 0, len);
		out[len] = (byte) (crc >> 8);
		out[len + 1] = (byte) crc;
		return out;
	}

	/** How many packets of packetSize carry len bytes. */
	public static int getPackageNum(int len, int packetSize) {
		return (len + packetSize - 1) / packetSize;
	}

	/** The data length of a CCID reply: bytes 1 to 4, low byte first. */
	public static int getRealDataLength(byte[] reply) {
		return (reply[1] & 0xFF) | (reply[2] & 0xFF) << 8 | (reply[3] & 0xFF) << 16 | (reply[4] & 0xFF) << 24;
	}

	/** Lowercase hex of len bytes of data from index. */
	public static String bytesToHexStringByIndex(byte[] data, int index, int len) {
		byte[] part = new byte[len];
		System.arraycopy(data, index, part, 0, len);
		return bytesToHexString(part, len);
	}
}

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
}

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
}

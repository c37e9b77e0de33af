/*
 * Saves the device model and manufacturer into a private shared-preferences file named by
 * RECORDER, and hands out that same file so callers can read the saved values back.
 */
package com.cylalix.audio.manage;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

public class ParamsRecorder {

	private static final String RECORDER = "record";
	
	private static String getBaudrateString(int index){
		String baudrate = null;
		switch(index){
		case 0:baudrate = "3675";break;
		case 1:baudrate = "4900";break;
		case 2:baudrate = "8820";break;
		case 3:baudrate = "14700";break;
		}
		return baudrate;
	}
	
	/**
	 * Returns the very file saveParamsRecord writes, so readers find the keys model and factory
	 * here.
	 */
	public static SharedPreferences getParamRecoder(Context context){
		return context.getSharedPreferences(RECORDER, Context.MODE_PRIVATE);
	}

	
	public static void saveParamsRecord(Context context){
		SharedPreferences paramRecorder = context.getSharedPreferences(RECORDER, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = paramRecorder.edit();
		editor.putString("model", Build.MODEL);
		editor.putString("factory", Build.MANUFACTURER);
		// commit writes synchronously before returning; its boolean result is not checked.
		editor.commit();
	}
}

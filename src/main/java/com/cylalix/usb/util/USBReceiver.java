/*
 * Turns USB broadcasts into handler messages. A detach becomes MSG_USB_DISCONNECT, and the app's
 * own permission reply becomes MSG_USB_CONNECT_SUCCESS or MSG_USB_CONNECT_FAILED. Every extra in
 * the intent is logged first.
 */
package com.cylalix.usb.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

/**
 * 
* @ClassName: USBReceiver 
* @Description: USB广播接收者
*
 */
public class USBReceiver extends BroadcastReceiver implements IUSBMsg{
	
	private Handler mHandler;
	
	public USBReceiver(Handler handler)
	{
		mHandler = handler;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		Bundle bundle = intent.getExtras();
		Object[] obj = bundle.keySet().toArray();
		String result = "";
		// Logs each extra as value===key under the usblistener tag.
		for (int i = 0; i < obj.length; i++) {
			result = obj[i].toString();
			Log.d("usblistener", bundle.get(result)+"==="+result);
		}
		if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
			mHandler.obtainMessage(MSG_USB_DISCONNECT).sendToTarget();
		} 
		if(USBUtil.ACTION_USB_PERMISSION.equals(action)) {
			// The granted flag defaults to false, so a reply that lacks it counts as a refusal.
			if(intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false))
				mHandler.obtainMessage(MSG_USB_CONNECT_SUCCESS).sendToTarget();
			else
				mHandler.obtainMessage(MSG_USB_CONNECT_FAILED).sendToTarget();
		}
	}
}

/*
 * Delivers USB event messages to the IUSBConn callbacks on this handler's looper thread;
 * subclasses supply the four callbacks.
 */
package com.cylalix.usb.util;

import android.hardware.usb.UsbDevice;
import android.os.Handler;
import android.os.Message;

public abstract class USBConnHandler extends Handler implements IUSBConn{
	@Override
	public void dispatchMessage(Message msg) {
		// MSG_USB_CLOSE and any other code match no case and are ignored.
		switch (msg.what) {
		case MSG_USB_FOUND:
			if(msg.obj != null)
				onUSBDevice_Found((UsbDevice)msg.obj);
			else
				onUSBDevice_Found(null);
			break;
		case MSG_USB_CONNECT_SUCCESS:
			onUSBDevice_ConnectSuccess();
			break;
		case MSG_USB_CONNECT_FAILED:
			onUSBDevice_ConnectFail();
			break;
		case MSG_USB_DISCONNECT:
			onUSBDevice_Disconnect();
			break;
		}
	}
}

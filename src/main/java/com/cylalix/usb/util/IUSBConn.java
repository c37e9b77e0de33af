/*
 * Callbacks for USB events; USBConnHandler turns each IUSBMsg message code into one of these four
 * calls.
 */
package com.cylalix.usb.util;

import android.hardware.usb.UsbDevice;

/**
 * @Description: Handler消息处理接口
 */
public interface IUSBConn extends IUSBMsg {
	public void onUSBDevice_Found(UsbDevice dev);

	public void onUSBDevice_ConnectSuccess();

	public void onUSBDevice_ConnectFail();

	public void onUSBDevice_Disconnect();
}

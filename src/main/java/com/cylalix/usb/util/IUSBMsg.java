/*
 * Message codes used as Message.what values: USBUtil's scan thread and USBReceiver send them, and
 * USBConnHandler dispatches them.
 */
package com.cylalix.usb.util;

public interface IUSBMsg {
	/**
	 * USB设备被找到
	 */
	public static final int MSG_USB_FOUND = 1;
	/**
	 * USB连接成功
	 */
	public static final int MSG_USB_CONNECT_SUCCESS = 2;
	/**
	 * USB连接失败
	 */
	public static final int MSG_USB_CONNECT_FAILED = 3;
	/**
	 * USB连接断开
	 */
	public static final int MSG_USB_DISCONNECT = 4;
	/**
	 * USB关闭
	 */
	public static final int MSG_USB_CLOSE = 5;
}

/*
 * Turns each numbered link message into a call to one abstract hook, run on this handler's looper
 * thread, so a subclass reacts to discovery and link changes without reading Message fields
 * itself.
 */
package com.cylalix.bluetooth.util;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Message;

/** Hears BlueToothUtil's link events on the thread that made it. */
public abstract class BlueToothConnHandler extends Handler {

	/**
	 * BlueToothUtil sends MSG_FOUND with the device as obj and sends the other five codes as empty
	 * messages.
	 */
	public static final int MSG_FOUND = 1;
	public static final int MSG_CONNECTING = 2;
	public static final int MSG_CONNECT_SUCCESS = 3;
	public static final int MSG_CONNECT_FAIL = 4;
	public static final int MSG_DISCONNECTING = 5;
	public static final int MSG_DISCONNECT = 6;

	@Override
	public void dispatchMessage(Message msg) {
		// Any what value outside 1 to 6 matches no case and is dropped without a callback.
		switch (msg.what) {
		case MSG_FOUND:
			// msg.obj must be a BluetoothDevice or null, or the cast throws ClassCastException.
			onBlueToothDevice_Found((BluetoothDevice) msg.obj);
			break;
		case MSG_CONNECTING:
			onBlueToothDevice_Connecting();
			break;
		case MSG_CONNECT_SUCCESS:
			onBlueToothDevice_ConnectSuccess();
			break;
		case MSG_CONNECT_FAIL:
			onBlueToothDevice_ConnectFail();
			break;
		case MSG_DISCONNECTING:
			onBlueToothDevice_Disconnecting();
			break;
		case MSG_DISCONNECT:
			onBlueToothDevice_Disconnect();
			break;
		}
	}

	public abstract void onBlueToothDevice_Found(BluetoothDevice btDevice);

	public abstract void onBlueToothDevice_Connecting();

	public abstract void onBlueToothDevice_ConnectSuccess();

	public abstract void onBlueToothDevice_ConnectFail();

	public abstract void onBlueToothDevice_Disconnecting();

	public abstract void onBlueToothDevice_Disconnect();

	/**
	 * No message code maps to this hook, so dispatchMessage never calls it, yet every subclass
	 * must still implement it.
	 */
	public abstract void onBlueToothDevice_CloseBluetooth();
}

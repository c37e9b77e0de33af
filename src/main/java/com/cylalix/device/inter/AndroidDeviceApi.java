package com.cylalix.device.inter;

import com.cylalix.bluetooth.manage.BlueToothManage;
import com.cylalix.bluetooth.manage.BlueToothManageInterface;

/**
 * The reader link that init names; "BlueToothDevice" is the Bluetooth one, BlueToothManage.
 */
public class AndroidDeviceApi<T, V, D> {

	private BlueToothManageInterface<T, V, D> device;

	/** args[0] names the link; all args go on to its init. */
	@SuppressWarnings("unchecked")
	public T init(V context, D... args) {
		if ("BlueToothDevice".equals(args[0])) {
			device = BlueToothManage.getInstance();
		}
		return device == null ? null : device.init(context, args);
	}

	public boolean connect(D mDevice) {
		return device.connect(mDevice);
	}

	public boolean disConnect() {
		return device.disConnect();
	}

	public int transCommand(byte[] sendBuf, int length, byte[] val, long timeout) {
		return device.transCommand(sendBuf, length, val, timeout);
	}

	public Object callMethod(Object[] args) {
		return device.callMethod(args);
	}
}

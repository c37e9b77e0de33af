/*
 * Drives a Bluetooth reader through shared static helpers. init turns the adapter on if needed,
 * builds a BlueToothUtil tied to an inner callback handler, drops any earlier connection and
 * starts discovery. Found devices are collected and listed through that handler, and connect then
 * polls a static ACL flag until the link is up. Commands go through BlueToothApi.transCommand, and
 * disconnect waits on the same flag. utils must be set by init or selectBlueToothDevice before
 * connect, disConnect or any callback runs.
 */
package com.cylalix.bluetooth.manage;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import com.cylalix.bluetooth.util.BlueToothConfig;
import com.cylalix.bluetooth.util.BlueToothConnHandler;
import com.cylalix.bluetooth.util.BlueToothUtil;
import com.cylalix.audio.manage.ReflectUtils;
import com.cylalix.bluetoothsdk.BlueToothApi;
import com.cylalix.audio.manage.Utils;

public class BlueToothManage<T,V,D>  implements BlueToothManageInterface<Boolean, Context, Object> {
	
	private static final String TAG = "BlueToothManage";
	private BlueToothUtil utils = null;
	/**
	 * Created lazily by getInstance and shared by every caller of it.
	 */
	private static BlueToothManageInterface instance = null;
	private Context mContext = null;
	/**
	 * Set from the second init argument; 1 turns on progress dialogs and toasts in the callbacks.
	 */
	private int mDialogFlag = 0;

	public static BlueToothManageInterface getInstance () {
		if (instance == null) {
			instance = new BlueToothManage<Boolean, Context, Object>();
		}
		return instance;
	}
	
	@Override
	public Object callMethod(Object[] args) {
		Object result = null;
		String methodName = null;
		Object target = null;
		Object[] methodArgs = null;
		Class[] paramTypes = null;
		// Expects exactly four entries: method name, target, argument array and parameter-type
		// array; any other shape returns null, and a wrong element type throws ClassCastException,
		// which is caught and also yields null.
		if (args != null && args.length==4) {
			try {
				methodName = (String) args[0];
				target = args[1];
				methodArgs = (Object[]) args[2];
				paramTypes = (Class[]) args[3];
				result = ReflectUtils.callMethod(methodName, target, methodArgs, paramTypes);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	@Override
	public boolean cancel() {
		// Sends the cancel request, then spins for one second before reading the reply.
		BlueToothApi.cancel();
		long startTimer = SystemClock.elapsedRealtime();
		while(SystemClock.elapsedRealtime()-startTimer<=1000L){
			
		}
		byte[] val = new byte[300];
		// A null send buffer of length 0 only reads the device's reply, waiting up to 3000 ms.
		int len = BlueToothApi.transCommand(null, 0, val, 3000L, true);
		Log.d(TAG, "cancel return"+Utils.bytesToHexString(val, len));
		// Success needs exactly 10 reply bytes whose first byte is 0x81; a 10-byte reply starting
		// 80 returns false, and the hex check runs only when the length is 10.
		if (len!=10 || 
				!Utils.bytesToHexString(val, 1).equals("81")) {
			return false;
		} else {
			return true;
		}
	}

	
	public boolean cancelDiscovery () {
		return BlueToothConfig.cancelDiscovery();
	}
	
	public boolean closeBlueTooth () {
		BlueToothConfig.cancelDiscovery();
		// Discovery is stopped before the adapter is disabled, and disable's result is returned.
		return BlueToothConfig.mBluetoothAdapter.disable();
	}
	
	@Override
	public boolean connect(Object mDevice) {
		boolean result = false;
		if (utils.connectDevice((BluetoothDevice)mDevice)) {
			long startTimer = SystemClock.elapsedRealtime();
			// wait up to 8 seconds for the ACL connection to come up
			do {
				// After 8000 ms without the flag this returns false, even though the connect
				// request was accepted.
				if (SystemClock.elapsedRealtime()-startTimer>8000L) {
					return result;
				}
			} while (!BlueToothUtil.ACL_BT_CONN_STATE);
			result = true;
		}
		return result;
	}
	
	@Override
	public boolean disConnect() {
		boolean result = true; 
		// An already closed link returns true without touching utils.
		boolean state = BlueToothUtil.ACL_BT_CONN_STATE;
		try {
			if (state) {
				utils.closeBluetoothConnection();
				
				long startTime = SystemClock.elapsedRealtime();
				while((state=BlueToothUtil.ACL_BT_CONN_STATE)){
					// Waits up to 30 seconds for the flag to clear; a timeout reports false but
					// still closes the dialog.
					if (SystemClock.elapsedRealtime()-startTime>30000) {
						result = false;
						break;
					}
				}
				
				utils.closeProgressDialog();
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}
	@Override
	public Boolean init(Context mContext, Object... args) {
		this.mContext = mContext;
		if (!BlueToothConfig.mBluetoothAdapter.isEnabled()) {
			Log.d(TAG, "蓝牙未开启");
			BlueToothConfig.mBluetoothAdapter.enable();
			boolean state = false;  
			long startTime = SystemClock.elapsedRealtime();
			// wait up to 8 seconds for the adapter to turn on
			while(!(state=BlueToothConfig.mBluetoothAdapter.isEnabled())){
				if (SystemClock.elapsedRealtime()-startTime>8000) {
					// Reset so the check below fails when the wait times out.
					state = false;
					break;
				}
			}
			if (!state) {
				Log.d(TAG, "蓝牙开启失败");
				return false;
			}
		}
		if (args != null&&args.length>1) {
			// The second extra argument must be a numeric String; otherwise NumberFormatException
			// or ClassCastException escapes from init.
			mDialogFlag = Integer.parseInt((String)args[1]);
		}
		utils = new BlueToothUtil(mContext, new MyBlueToothHandler(),mDialogFlag);
		// Drops any existing connection, stops discovery and empties the device list so the new
		// scan starts fresh.
		BlueToothApi.disconnectDevice();
		BlueToothConfig.cancelDiscovery();
		BlueToothUtil.items.clear();
		return startDiscovery();
	}
	
	public boolean selectBlueToothDevice (Context mContext) {
		// Uses the context saved by init rather than the argument, so init must run first.
		utils = new BlueToothUtil(this.mContext, new MyBlueToothHandler(),mDialogFlag);
		return startDiscovery();
	}
	
	public boolean startDiscovery () {
		return BlueToothConfig.startDiscovery();
	}

	@Override
	public int transCommand(byte[] sendBuf, int length, byte[] val, long timeout) {
		// Passes false, while cancel passes true when reading its reply.
		return BlueToothApi.transCommand(sendBuf, length, val, timeout, false);
	}
	
	/**
	 * Receives BlueToothUtil's connection events and reads utils, mContext and mDialogFlag of the
	 * enclosing manager.
	 */
	class MyBlueToothHandler extends BlueToothConnHandler {
		
		@Override
		public void onBlueToothDevice_Found(BluetoothDevice btDevice) {
			BlueToothConfig.addDevice(btDevice);
			// Each found device is added to the shared map, and the whole list is shown again.
			utils.listDevice(mContext, BlueToothConfig.getDeviceMap(),this);		
		}

		@Override
		public void onBlueToothDevice_Connecting() {
			if (mDialogFlag==1) {
				utils.showProgressDialog("正在连接设备 ...");
			}
		}

		@Override
		public void onBlueToothDevice_Disconnecting() {
			if (mDialogFlag==1) {
				utils.showProgressDialog("正在断开设备 ...");
			}			
		}

		@Override
		public void onBlueToothDevice_Disconnect() {
			if (mDialogFlag==1) {
				utils.closeProgressDialog();
				Toast.makeText(mContext, "蓝牙连接断开", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onBlueToothDevice_ConnectFail() {
			if (mDialogFlag==1) {
				utils.closeProgressDialog();
				Toast.makeText(mContext, "蓝牙连接失败", Toast.LENGTH_SHORT).show();
			}			
		}

		@Override
		public void onBlueToothDevice_ConnectSuccess() {
			if (mDialogFlag==1) {
				utils.closeProgressDialog();
				Toast.makeText(mContext, "蓝牙连接成功", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onBlueToothDevice_CloseBluetooth() {
			// Powers off the adapter whenever this event arrives, whatever the dialog flag.
			closeBlueTooth();
		}			
	}
}

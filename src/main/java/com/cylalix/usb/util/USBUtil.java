/*
 * Finds, authorizes and opens a USB reader and passes card commands to USBApi. The constructor
 * registers a USBReceiver for detach and permission broadcasts. It also starts a thread that posts
 * MSG_USB_FOUND to the caller's handler when a device with allowed IDs appears. Before commands
 * can work, getUsbDevicePermission must have stored the device, access must be granted, and
 * connect must have opened the connection. The device, connection, manager and ID lists are
 * static, so each new instance replaces them for every caller.
 */
package com.cylalix.usb.util;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.util.Log;

import com.cylalix.usbsdk.USBApi;

import java.util.HashMap;
import java.util.Iterator;

/**
 * @Description: USB公用类
 */
public class USBUtil implements IUSBMsg {

	/**
	 * 最大缓存
	 */
	private static final int BYTE_BUFF_MAX = 1024;
	/**
	 * 是否已发现目标USB设备
	 */
	public static boolean	deviceConnected;
	/**
	 * USB授权广播action
	 */
	public static String ACTION_USB_PERMISSION = "com.cylalix.USB.USB_PERMISSION";
	/**
	 * 与USB设备的连接
	 */
	public static UsbDeviceConnection mUsbDeviceConnection;
	/**
	 * 该Android设备的USB设备
	 */
	public static UsbDevice mUsbDevice;
	/**
	 * 该Android设备的USB设备管理实例
	 */
	public static UsbManager mUsbManager;
	/**
	 * 允许的产品ID列表
	 */
	public static int[] PID;
	/**
	 * 允许的供应商ID列表
	 */
	public static int[] VID;
	
	private Context context;
	private Handler handler;
	private BroadcastReceiver receiver;

	/**
	 * 构造函数
	 * @param ctx   
	 * @param handler
	 * @param vendorIds
	 * @param productIds
	 */
	public USBUtil(Context ctx, Handler handler, int[] vendorIds, int[] productIds) {
		Log.d("usblistener", "start listen usb : USBUtil");
		deviceConnected = false;
		VID = vendorIds;
		PID = productIds;
		this.context = ctx;
		this.handler=handler;
		receiver = new USBReceiver(handler);
		IntentFilter filter = new IntentFilter();
		filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
		filter.addAction(ACTION_USB_PERMISSION);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) // Android 14 refuses an app's own broadcast without the flag
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else
			context.registerReceiver(receiver, filter);
		// The manager is fetched before the thread starts, since the thread's first scan reads it.
		mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
		new USBListenerThread().start();
	}
	
	/**
	 * Linear search that stops at the first match; an empty array gives false, so an empty ID list
	 * matches no device.
	 */
	private boolean contains(int[] array, int e)
	{
		boolean result = false;
		for(int i = 0; i < array.length; i++){
			if(e == array[i]) {
				result = true;
				break;
			}
		}
		return result;
	}
	
	/**
	 * 
	* @ClassName: USBListenerThread 
	* @Description: USB监听线程
	*
	 */
	class USBListenerThread extends Thread {

		/**
		 * Every 3000 ms, while deviceConnected is false, scans the attached devices and posts
		 * MSG_USB_FOUND for each one whose product and vendor IDs are both listed. Setting the
		 * flag stops further scans until it is cleared again, as the constructor does.
		 */
		@Override
		public void run() {
			super.run();
			while (true) {
				try {
					if (!deviceConnected) {
						HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
						Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
						// This local hides the static mUsbDevice, so scanning leaves that field
						// unchanged.
						UsbDevice mUsbDevice;
						while (deviceIterator.hasNext()) {
							mUsbDevice = deviceIterator.next();
							// The loop does not stop at a match, so two matching devices produce
							// two messages.
							if (contains(PID, mUsbDevice.getProductId()) && contains(VID, mUsbDevice.getVendorId())) {
								deviceConnected = true;
								handler.obtainMessage(MSG_USB_FOUND, mUsbDevice).sendToTarget();
							}
						}
					}
					sleep(3000);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * 连接USB设备,创建通信通道
	 * @param usb
	 * @return
	 */
	public boolean connect(UsbDevice usb)
	{
		try {
			// Only an exception counts as failure here; if openDevice returns null, the connection
			// stays null and later commands get -7 from USBApi.
			mUsbDeviceConnection = mUsbManager.openDevice(usb);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * 
	* @Title: disConnect 
	* @Description: 关闭连接
	* @param @return    
	* @return boolean
	* @throws
	 */
	public boolean disConnect()
	{
		try {
			// Clearing the field makes a second call do nothing, and makes USBApi report -7 until
			// connect runs again.
			if(mUsbDeviceConnection != null){
				mUsbDeviceConnection.close();
				mUsbDeviceConnection = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * 
	* @Title: unRegisterReceiver 
	* @Description: 注销广播接受
	* @param @return    
	* @return boolean
	* @throws
	 */
	public boolean unRegisterReceiver()
	{
		try {
			context.unregisterReceiver(receiver);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Usb请求授权
	 */
	public void getUsbDevicePermission(UsbDevice v)
	{
		mUsbDevice = v;
		// The intent is restricted to this app's package so only its own receiver gets the reply.
		// It is mutable so the system can add the granted flag and the device as extras.
		PendingIntent mPermissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_USB_PERMISSION).setPackage(context.getPackageName()), PendingIntent.FLAG_MUTABLE);
		mUsbManager.requestPermission(mUsbDevice, mPermissionIntent);
	}
	
	/**
	 * 
	* @Title: powerOnIcc 
	* @Description: USB上电
	* @param @param atr
	* @param @return    
	* @return int  数据长度
	* @throws
	 */
	public int powerOnIcc(byte[] atr, long timeout)
	{
		int len = -1;
		// Without a stored device or granted access, returns -1 and sends nothing; otherwise
		// returns USBApi's length or negative code.
		if(mUsbDevice != null && mUsbManager.hasPermission(mUsbDevice))	
			len = USBApi.powerOnIcc(atr, timeout, mUsbDevice, mUsbDeviceConnection);
		return len;
	}
	
	/**
	 * 
	* @Title: powerOffIcc 
	* @Description: USB下电
	* @param @param atr
	* @param @return    
	* @return int   数据长度
	* @throws
	 */
	public int powerOffIcc(byte[] atr, long timeout)
	{
		int len = -1;
		if(mUsbDevice != null && mUsbManager.hasPermission(mUsbDevice))
			len = USBApi.powerOffIcc(atr, timeout, mUsbDevice, mUsbDeviceConnection);
		return len;
	}
	
	/**
	 * 
	* @Title: transCommand 
	* @Description: 发送APDU指令
	* @param @param requestBuf
	* @param @return    
	* @return int 返回数据长度
	* @throws
	 */
	public int transCommand(byte[] requestBuf, int len, byte[] rspBuff, long timeout, boolean cancel)
	{
		int rspLen = -1;
		if(mUsbDevice != null && mUsbManager.hasPermission(mUsbDevice))
			rspLen = USBApi.transCommand(requestBuf, len, rspBuff, timeout, mUsbDevice,mUsbDeviceConnection,cancel,false);
		return rspLen;
	}
	
	/**
	 * USB重定向发送命令
	 * @param requestBuf
	 * @param len
	 * @param rspBuff
	 * @return
	 */
	public static int transCommandRedirect(byte[] requestBuf, int len, byte[] rspBuff, long timeout)
	{
		int rspLen = -1;
		// Static, so it uses the device and connection left by the most recent instance, and it
		// sends requestBuf as given, without a header.
		if(mUsbDevice != null && mUsbManager.hasPermission(mUsbDevice))
			rspLen = USBApi.transCommand(requestBuf, len, rspBuff, timeout, mUsbDevice,mUsbDeviceConnection,false,true);
		return rspLen;
	}
}

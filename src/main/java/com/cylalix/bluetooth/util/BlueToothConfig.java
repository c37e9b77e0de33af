/*
 * Static, process-wide discovery state. startDiscovery empties the map before the adapter scans,
 * and each added device is keyed by address, so a repeat sighting replaces the earlier entry while
 * keeping its first position.
 */
package com.cylalix.bluetooth.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.LinkedHashMap;
import java.util.Map;

/** The phone's Bluetooth adapter and the devices that discovery found, by address. */
public class BlueToothConfig {

	/**
	 * getDefaultAdapter returns null on hardware without Bluetooth, and every method here would
	 * then throw NullPointerException.
	 */
	public static BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

	private static final Map<String, BluetoothDevice> deviceMap = new LinkedHashMap<String, BluetoothDevice>();

	public static boolean startDiscovery() {
		deviceMap.clear();
		return mBluetoothAdapter.startDiscovery();
	}

	public static boolean cancelDiscovery() {
		return mBluetoothAdapter.cancelDiscovery();
	}

	public static void addDevice(BluetoothDevice device) {
		deviceMap.put(device.getAddress(), device);
	}

	/**
	 * Returns the live map, not a copy.
	 */
	public static Map<String, BluetoothDevice> getDeviceMap() {
		return deviceMap;
	}
}

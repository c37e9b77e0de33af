/*
 * The constructor registers a receiver for discovery and ACL-disconnect broadcasts. Found devices
 * reach the handler as MSG_FOUND, and a drop of the connected device runs
 * closeBluetoothConnection. listDevice lets the user pick from a discovery map and runs
 * connectDevice for the choice on a new thread rather than in the click handler. connected and
 * ACL_BT_CONN_STATE are static, so all instances share one link state. The handler always hears
 * CONNECTING before SUCCESS or FAIL, and DISCONNECTING before DISCONNECT.
 */
package com.cylalix.bluetooth.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;

import com.cylalix.bluetoothsdk.BlueToothApi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Connects the chosen reader over BlueToothApi, keeps the link state and reports discovery and
 * link events to the handler; with dialogFlag 1 it also shows progress.
 */
public class BlueToothUtil {

	/** True while the reader link is up. */
	public static volatile boolean ACL_BT_CONN_STATE = false;

	/** The devices offered in the list dialog. */
	public static final List<BluetoothDevice> items = new ArrayList<BluetoothDevice>();

	/**
	 * Compared by address against each ACL-disconnect broadcast. While it is null, disconnect
	 * broadcasts are ignored until a connect succeeds.
	 */
	private static BluetoothDevice connected;

	private final Context context;
	private final BlueToothConnHandler handler;
	private ProgressDialog progressDialog;
	private AlertDialog listDialog;

	public BlueToothUtil(Context context, BlueToothConnHandler handler, int dialogFlag) {
		this.context = context;
		this.handler = handler;
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		context.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
					BlueToothUtil.this.handler.obtainMessage(BlueToothConnHandler.MSG_FOUND, device).sendToTarget();
				} else if (connected != null && device != null && connected.getAddress().equals(device.getAddress())) {
					closeBluetoothConnection();
				}
			}
		}, filter);
	}

	public boolean connectDevice(BluetoothDevice device) {
		// Discovery is stopped first because an ongoing adapter scan slows a new Bluetooth
		// connection attempt.
		BlueToothConfig.cancelDiscovery();
		handler.sendEmptyMessage(BlueToothConnHandler.MSG_CONNECTING);
		if (BlueToothApi.connectDevice(device)) {
			// Only a successful connect sets the shared state, so a failure leaves any earlier
			// connected device and ACL_BT_CONN_STATE untouched.
			connected = device;
			ACL_BT_CONN_STATE = true;
			handler.sendEmptyMessage(BlueToothConnHandler.MSG_CONNECT_SUCCESS);
			return true;
		}
		handler.sendEmptyMessage(BlueToothConnHandler.MSG_CONNECT_FAIL);
		return false;
	}

	public void closeBluetoothConnection() {
		handler.sendEmptyMessage(BlueToothConnHandler.MSG_DISCONNECTING);
		// Runs whether or not a link exists, so calling this with no link still sends both
		// messages and clears the state.
		BlueToothApi.disconnectDevice();
		connected = null;
		ACL_BT_CONN_STATE = false;
		handler.sendEmptyMessage(BlueToothConnHandler.MSG_DISCONNECT);
	}

	/** Offers the found devices in a list; the one chosen is connected. */
	public void listDevice(Context context, Map<String, BluetoothDevice> devices, BlueToothConnHandler handler) {
		// The dialog's click index selects from items, so names is built from items in the same
		// order. items is static and is rebuilt on every call.
		items.clear();
		items.addAll(devices.values());
		String[] names = new String[items.size()];
		for (int i = 0; i < names.length; i++) {
			// getName can return null for an unnamed device, which string concatenation shows as
			// the text null above the address.
			names[i] = items.get(i).getName() + "\n" + items.get(i).getAddress();
		}
		if (listDialog != null) {
			listDialog.dismiss();
		}
		listDialog = new AlertDialog.Builder(context).setTitle("选择蓝牙设备")
				.setItems(names, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						final BluetoothDevice device = items.get(which);
						new Thread() {
							@Override
							public void run() {
								// This uses this object's handler field, not the handler argument
								// passed to listDevice.
								connectDevice(device);
							}
						}.start();
					}
				}).show();
	}

	public void showProgressDialog(String message) {
		// Closing first keeps at most one progress dialog open per instance.
		closeProgressDialog();
		progressDialog = ProgressDialog.show(context, null, message, true);
	}

	public void closeProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}

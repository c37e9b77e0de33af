/*
 * A single daemon thread waits on this object's monitor until a target device is set. It then
 * connects, reads in chunks of up to 1024 bytes until the stream ends, and afterwards either
 * reports MSG_DISCONNECTED and links again to the same device (when autoReconnect is on and the
 * target is unchanged) or clears the target and posts a disconnected state. connect, disconnect
 * and stop change the target or close the socket under the lock, and notifyAll wakes the waiting
 * thread. write sends on the current output stream from the caller's own thread. connect has no
 * effect until start has created the thread.
 */
package com.pos.sdk.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.albeza.android.yfbplugin.util.HexUtil;
import com.b.a.prefs.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * The serial (SPP) link under BluetoothService: one thread connects an RFCOMM socket to the device
 * handed to connect and posts to the handler what it reads (MSG_DATA, a hex String) and what
 * becomes of the link (MSG_DEVICE_NAME, MSG_CONNECTION_STATE, 2001, MSG_DISCONNECTED).
 */
public class ConnectionManager implements Runnable {

	/**
	 * The standard Serial Port Profile service class UUID.
	 */
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private final Logger log = Logger.getLogger(ConnectionManager.class);
	private final Handler handler;
	private Thread thread;
	private boolean running;
	private boolean autoReconnect;
	/** The device to link to, null while none is wanted. */
	private BluetoothDevice device;
	BluetoothSocket socket;
	private OutputStream out;

	public ConnectionManager(Context context, Handler handler) {
		this.handler = handler;
	}

	/**
	 * Does nothing while a thread exists; stop sets thread to null, so a later start creates a
	 * fresh thread.
	 */
	public synchronized void start() {
		if (thread == null) {
			running = true;
			thread = new Thread(this, "spp link");
			thread.setDaemon(true);
			thread.start();
		}
	}

	/**
	 * Closing the socket makes a blocked read in link fail, so link returns true. run then finds
	 * device null, posts state(false), loops, sees running false and returns.
	 */
	public synchronized void stop() {
		running = false;
		device = null;
		close();
		notifyAll();
		thread = null;
	}

	public void setAutoReconnect(boolean autoReconnect) {
		this.autoReconnect = autoReconnect;
	}

	/**
	 * A link already open is not closed here. The new target is used once the current read ends:
	 * run sees device != target, posts state(false) and then links to the new device.
	 */
	public synchronized void connect(BluetoothDevice device) {
		this.device = device;
		notifyAll();
	}

	/**
	 * The target is cleared before the socket is closed, so when the read ends run sees device !=
	 * target and reports a disconnect instead of relinking.
	 */
	public synchronized void disconnect(String address) {
		device = null;
		close();
	}

	/**
	 * out is copied under the lock but written outside it, so a slow write does not hold up
	 * connect or disconnect. With no link, out is null and the NullPointerException is only
	 * logged.
	 */
	public void write(byte[] data) {
		OutputStream o;
		synchronized (this) {
			o = out;
		}
		try {
			o.write(data);
			o.flush();
		} catch (IOException | NullPointerException e) {
			log.error("write failed: " + e);
		}
	}

	@Override
	public void run() {
		while (true) {
			BluetoothDevice target;
			synchronized (this) {
				while (running && device == null) {
					try {
						wait();
					} catch (InterruptedException e) {
						return;
					}
				}
				if (!running) {
					return;
				}
				target = device;
			}
			// Runs outside the lock so that connect, disconnect and stop can take it while a read
			// blocks.
			boolean linked = link(target);
			synchronized (this) {
				// Relinks only when the connection succeeded, auto-reconnect is on and nobody
				// changed the target. A failed connect clears the target even with autoReconnect
				// set.
				if (!(linked && autoReconnect && device == target)) {
					if (device == target) {
						device = null;
					}
					state(false);
				} else {
					handler.sendEmptyMessage(BluetoothService.MSG_DISCONNECTED);
				}
			}
		}
	}

	/** Connects and reads until the link ends; false when it could not connect. */
	private boolean link(BluetoothDevice target) {
		BluetoothSocket s;
		InputStream in;
		try {
			s = target.createRfcommSocketToServiceRecord(SPP_UUID);
			s.connect();
			in = s.getInputStream();
			// Published under the lock because close may run from other threads through stop or
			// disconnect.
			synchronized (this) {
				socket = s;
				out = s.getOutputStream();
			}
		} catch (IOException e) {
			log.error("connect failed: " + e);
			return false;
		}
		handler.obtainMessage(BluetoothService.MSG_DEVICE_NAME, target).sendToTarget();
		state(true);
		handler.sendEmptyMessage(2001);
		byte[] buffer = new byte[1024];
		try {
			int n;
			// read returns -1 at end of stream, and that value also ends the loop.
			while ((n = in.read(buffer)) > 0) {
				// arg1 carries the byte count, and obj carries only those n bytes as a hex string.
				handler.obtainMessage(BluetoothService.MSG_DATA, n, -1, HexUtil.toHexString(buffer, 0, n)).sendToTarget();
			}
		} catch (IOException e) {
			log.debug("link ended: " + e);
		}
		synchronized (this) {
			close();
		}
		// true means a connection was made, however the reading ended.
		return true;
	}

	private void state(boolean connected) {
		Message msg = handler.obtainMessage(BluetoothService.MSG_CONNECTION_STATE);
		Bundle data = new Bundle();
		data.putBoolean(BluetoothService.ACTION_COMMAND_STATE, connected);
		msg.setData(data);
		msg.sendToTarget();
	}

	/**
	 * Callers hold the lock. Both fields are cleared even when close throws.
	 */
	private void close() {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				log.error("close failed: " + e);
			}
		}
		socket = null;
		out = null;
	}
}

/*
 * Stand-in for the Newland ME reader SDK (no reader here): the link to the reader. A reader is
 * known by its Bluetooth address and keeps its working keys across connections.
 */
package com.newland.me;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.Device;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.conn.DeviceConnParams;
import com.newland.mtype.event.AbstractProcessDeviceEvent;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtypex.bluetooth.BlueToothV100ConnParams;

import java.util.HashMap;
import java.util.Map;

public class DeviceManager {
    public enum DeviceConnState {
        CONNECTED, DISCONNECTED
    }

    private final Map<String, Device> readers = new HashMap<String, Device>();
    private DeviceConnParams params;
    private DeviceEventListener<ConnectionCloseEvent> closeListener;
    private Device device;

    /**
     * The context and driverName are ignored; only the params and the close listener are kept.
     */
    public synchronized void init(Context context, String driverName, DeviceConnParams params,
            DeviceEventListener<ConnectionCloseEvent> listener) {
        this.params = params;
        this.closeListener = listener;
    }

    /**
     * No link is opened: a well-formed Bluetooth address, or any non-Bluetooth params taken as
     * "audio", just selects the Device kept for it.
     */
    public synchronized void connect() throws Exception {
        if (params == null) {
            throw new IllegalStateException("init first");
        }
        String address = params instanceof BlueToothV100ConnParams
                ? ((BlueToothV100ConnParams) params).getAddress() : "audio";
        if (params instanceof BlueToothV100ConnParams && !BluetoothAdapter.checkBluetoothAddress(address)) {
            throw new DeviceRTException(1001, "no reader at " + address);
        }
        if (!readers.containsKey(address)) {
            readers.put(address, new Device());
        }
        device = readers.get(address);
    }

    public synchronized void disconnect() {
        if (device != null) {
            device = null;
            closeListener.onEvent(new ConnectionCloseEvent(AbstractProcessDeviceEvent.SUCCESS, null), null);
        }
    }

    /** Releases the link with what init gave it, so connect needs init again. */
    public synchronized void destroy() {
        device = null;
        params = null;
    }

    public synchronized Device getDevice() {
        return device;
    }

    public synchronized DeviceConnState getDeviceConnState() {
        return device == null ? DeviceConnState.DISCONNECTED : DeviceConnState.CONNECTED;
    }
}

/* Stand-in for the Newland ME reader SDK (no reader here): Bluetooth link parameters. */
package com.newland.mtypex.bluetooth;

import com.newland.mtype.conn.DeviceConnParams;
import com.newland.mtype.conn.DeviceConnType;

public class BlueToothV100ConnParams extends DeviceConnParams {
    private final String address;

    public BlueToothV100ConnParams(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    @Override
    public DeviceConnType getConnectType() {
        return DeviceConnType.BLUETOOTH_V100;
    }
}

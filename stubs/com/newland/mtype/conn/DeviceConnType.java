/* Stand-in for the Newland ME reader SDK (no reader here): how the reader is connected. */
package com.newland.mtype.conn;

public enum DeviceConnType {
    AUDIOV100, BLUETOOTH_V100, IM81CONNECTOR_V100
}

/* Stand-in for the Newland ME reader SDK (no reader here): how to reach the reader. */
package com.newland.mtype.conn;

public abstract class DeviceConnParams {
    public abstract DeviceConnType getConnectType();
}

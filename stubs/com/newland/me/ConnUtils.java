/* Stand-in for the Newland ME reader SDK (no reader here): hands out the one DeviceManager. */
package com.newland.me;

public class ConnUtils {
    private static final DeviceManager MANAGER = new DeviceManager();

    public static DeviceManager getDeviceManager() {
        return MANAGER;
    }
}

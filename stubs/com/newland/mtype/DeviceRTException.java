/* Stand-in for the Newland ME reader SDK (no reader here): a reader failure with its code. */
package com.newland.mtype;

public class DeviceRTException extends RuntimeException {
    public DeviceRTException(int code, String msg) {
        this(code, msg, null);
    }

    public DeviceRTException(int code, String msg, Throwable cause) {
        super(code + ": " + msg, cause);
    }

}

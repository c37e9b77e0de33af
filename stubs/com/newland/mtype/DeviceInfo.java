/* Stand-in for the Newland ME reader SDK (no reader here): the reader's identity. */
package com.newland.mtype;

public class DeviceInfo {
}

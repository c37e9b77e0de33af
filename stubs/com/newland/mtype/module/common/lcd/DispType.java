/* Stand-in for the Newland ME reader SDK (no reader here): LCD text mode. */
package com.newland.mtype.module.common.lcd;

public enum DispType {
    NORMAL
}

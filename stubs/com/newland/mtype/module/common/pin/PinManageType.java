/* Stand-in for the Newland ME reader SDK (no reader here): key management modes. */
package com.newland.mtype.module.common.pin;

public enum PinManageType {
    FIXED, MKSK
}

/* Stand-in for the Newland ME reader SDK (no reader here): working key kinds. */
package com.newland.mtype.module.common.pin;

public enum WorkingKeyType {
    PININPUT, MAC, DATAENCRYPT
}

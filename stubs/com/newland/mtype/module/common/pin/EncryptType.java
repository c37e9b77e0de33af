/* Stand-in for the Newland ME reader SDK (no reader here): data encryption mode. */
package com.newland.mtype.module.common.pin;

public enum EncryptType {
    ECB
}

/* Stand-in for the Newland ME reader SDK (no reader here): MAC algorithms. */
package com.newland.mtype.module.common.pin;

public enum MacAlgorithm {
    MAC_ECB
}

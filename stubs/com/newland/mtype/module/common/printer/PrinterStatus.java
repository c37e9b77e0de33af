/* Stand-in for the Newland ME reader SDK (no reader here): printer states. */
package com.newland.mtype.module.common.printer;

public enum PrinterStatus {
    NORMAL, BUSY, OUTOF_PAPER, HEAT_LIMITED
}

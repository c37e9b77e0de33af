/*
 * Stand-in for the I21 audio-jack reader SDK: its decode errors.
 */
package com.b.b;

public enum g {
    DECODE_SWIPE_FAIL, DECODE_CRC_ERROR, DECODE_UNKNOWN_ERROR, DECODE_COMM_ERROR
}

/*
 * Stand-in for the Newland ME reader SDK (no reader here): names a working key slot. The stand-in
 * PIN pad keeps one key of each type (see PinInput), so the slot number picks nothing.
 */
package com.newland.mtype.module.common.pin;

public class WorkingKey {

    public WorkingKey(int index) {
    }

    public WorkingKey(int index, byte[] random) {
    }
}

/* Stand-in for the Newland ME reader SDK (no reader here): names a working key slot. */
package com.newland.mtype.module.common.pin;

public class WorkingKey {
    private final int index;
    private final byte[] random;

    public WorkingKey(int index) {
        this(index, null);
    }

    public WorkingKey(int index, byte[] random) {
        this.index = index;
        this.random = random;
    }

}

/* Stand-in for the Newland ME reader SDK (no reader here): a MAC with the reader's KSN. */
package com.newland.mtype.module.common.pin;

public class MacResult {
    private final byte[] mac;
    private final byte[] ksn;

    public MacResult(byte[] mac, byte[] ksn) {
        this.mac = mac;
        this.ksn = ksn;
    }

    public byte[] getMac() {
        return mac;
    }

    public byte[] getKsn() {
        return ksn;
    }
}

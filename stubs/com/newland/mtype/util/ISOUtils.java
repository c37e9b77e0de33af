/* Stand-in for the Newland ME reader SDK (no reader here): hex and TLV helpers. */
package com.newland.mtype.util;

import com.newland.mtype.tlv.TLVPackage;

import standin.ReaderOutput;

public class ISOUtils {
    /** Upper-case hex; empty for null. */
    public static String hexString(byte[] data) {
        return data == null ? "" : Dump.getHexDump(data).replace(" ", "");
    }

    public static byte[] hex2byte(String hex) {
        return ReaderOutput.bytes(hex);
    }

    public static TLVPackage newTlvPackage() {
        return new TLVPackage();
    }
}

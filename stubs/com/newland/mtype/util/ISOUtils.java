/* Stand-in for the Newland ME reader SDK (no reader here): hex and TLV helpers. */
package com.newland.mtype.util;

import com.newland.mtype.tlv.TLVPackage;

public class ISOUtils {
    /** Upper-case hex; empty for null. */
    public static String hexString(byte[] data) {
        return data == null ? "" : Dump.getHexDump(data).replace(" ", "");
    }

    public static byte[] hex2byte(String hex) {
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }

    public static TLVPackage newTlvPackage() {
        return new TLVPackage();
    }
}

package com.b.a.e;

import java.util.Arrays;

import cn.albeza.android.yfbplugin.util.HexUtil;

/**
 * Hex and binary text helpers of the reader SDK; the same helper as util.HexUtil.
 */
public class HexUtils {

    /** Hex text to bytes. */
    public static byte[] hexToBytes(String hex) {
        return HexUtil.hexToBytes(hex);
    }

    /** len bytes from off as hex text. */
    public static String toHexString(byte[] b, int off, int len) {
        return HexUtil.bytesToHex(Arrays.copyOfRange(b, off, off + len));
    }

    /** Binary digits to their number: "00100100" gives 36. */
    public static int binaryToInt(String binary) {
        return Integer.parseInt(binary, 2);
    }
}

/* Stand-in for the Newland ME reader SDK (no reader here): hex dumps for messages. */
package com.newland.mtype.util;

public class Dump {
    public static String getHexDump(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; data != null && i < data.length; i++) {
            sb.append(i > 0 ? " " : "").append(String.format("%02X", data[i] & 0xff));
        }
        return sb.toString();
    }
}

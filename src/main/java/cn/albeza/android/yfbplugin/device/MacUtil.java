/*
 * Returns the hex MD5 of a string's UTF-8 bytes. computeMac and calculateMac both delegate to
 * digest, so all three give identical results.
 */
package cn.albeza.android.yfbplugin.device;

import cn.albeza.android.yfbplugin.util.HexUtil;

import java.security.MessageDigest;

/**
 * 摘要：数据（UTF-8）的MD5，结果为小写16进制
 */
public class MacUtil {

    public static String digest(String data) {
        try {
            return HexUtil.bytesToHex(MessageDigest.getInstance("MD5").digest(data.getBytes("UTF-8")));
        } catch (Exception e) {
            // Encoding or algorithm failures become unchecked, so callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    public static String computeMac(String data) {
        return digest(data);
    }

    public static String calculateMac(String data) {
        return digest(data);
    }
}

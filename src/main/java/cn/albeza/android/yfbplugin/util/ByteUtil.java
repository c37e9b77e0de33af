package cn.albeza.android.yfbplugin.util;

/**
 * 字节工具类：hexToBytes 即 HexUtil 的，toBytes 取字符串的字节
 */
public class ByteUtil extends HexUtil {

    public static byte[] toBytes(String str) {
        return str.getBytes();
    }
}

/*
 * Holds the standard 64-character Base64 alphabet, indexed 0 to 63, and its padding character.
 */
package cn.albeza.android.yfbplugin.codec;

/**
 * RFC 4648 的 Base64 字母表与填充符
 */
public class Base64Constants {

    public static final String ALPHABET =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    public static final char PAD = '=';
}

/*
 * Converts between bytes, text, hexadecimal strings and binary digit strings, and builds random
 * strings from a fixed alphabet. The byte-to-hex helpers mask each byte with 0xFF or add 256, so
 * negative bytes print as two digits. The hex-to-byte helpers read the input in pairs of
 * characters and so expect an even length. Some helpers produce uppercase hex and others
 * lowercase, and the text conversions use the platform default charset unless a charset name is
 * given. The only shared state is the HEX_DIGITS lookup string.
 */
package cn.albeza.android.yfbplugin.util;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.util.Random;

/**
 * @description :16进制工具类
 */
public class HexUtil {
    /**
     * Each character's index equals its nibble value, so indexOf turns an uppercase hex character
     * into 0 to 15; callers uppercase their input first because a lowercase character would give
     * -1.
     */
    private static String HEX_DIGITS = "0123456789ABCDEF";

    /**
     * 将byte转换为2位的大写16进制字符串
     *
     * @param b 字节
     * @return 1个字节的16进制字符串
     */
    public static String toHexByte(byte b) {
        // Masking with 0xFF stops sign extension: (byte) -1 gives "ff" rather than "ffffffff",
        // then "FF"; 10 is padded to "0A".
        String result = Integer.toHexString(b & 0xFF);
        if (result.length() < 2) {
            result = "0" + result;
        }
        return result.toUpperCase();
    }

    public static String toEvenLengthHex(int i) {
        String result = Integer.toHexString(i);

        // Pads to whole bytes and stays lowercase: 255 gives "ff", and 256 gives "100", padded to
        // "0100".
        if (result.length() % 2 != 0) {
            result = "0" + result;
        }
        return result;
    }

    public static String randomString(int length, boolean containsWord) {
        String baseString = "0123456789ABCDEF";
        // With containsWord true the alphabet is the sixteen hex characters; with false it is the
        // ten digits plus the 26 uppercase letters.
        if (!containsWord) {
            baseString = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        }
        Random random = new Random();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            int number = random.nextInt(baseString.length());
            sb.append(baseString.charAt(number));
        }
        return sb.toString();
    }


    public static String stringToHex(String string) {
        byte[] b = string.getBytes();
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (int i = 0; i < b.length; i++) {
            // Writes the high nibble then the low nibble, so each byte of the default-charset
            // encoding becomes two uppercase characters.
            sb.append(HEX_DIGITS.charAt((b[i] & 0xf0) >> 4));
            sb.append(HEX_DIGITS.charAt((b[i] & 0x0f) >> 0));
        }
        return sb.toString().toUpperCase();
    }


    public static String padString(String string, int padLength, boolean left, String pad) {
        // Length is measured in encoded bytes, and one copy of pad is added per missing byte: "ab"
        // padded to 5 on the left with "0" gives "000ab". A multi-character pad adds that many
        // characters per step, and a string already at or over padLength comes back unchanged.
        int strLen = string.getBytes().length;
        String padded = string;
        if (left) {
            while (strLen < padLength) {
                padded = pad + padded;
                strLen++;
            }
        } else {
            while (strLen < padLength) {
                padded = padded + pad;
                strLen++;
            }
        }
        return padded;
    }


    public static String hexToStringWithCharset(String hex, String charsetName) {
        hex = hex.toUpperCase();
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(hex.length() / 2);
        // Reads two characters per byte, so an odd-length input makes charAt(i + 1) throw
        // StringIndexOutOfBoundsException.
        for (int i = 0; i < hex.length(); i = i + 2) {
            byteArrayOutputStream.write(
                    (HEX_DIGITS.indexOf(hex.charAt(i)) << 4 | HEX_DIGITS.indexOf(hex.charAt(i + 1))));
        }
        String res = "";
        try {
            // The decoded text is uppercased, so "6162" in UTF-8 returns "AB"; an unknown charset
            // name returns an empty string.
            res = new String(byteArrayOutputStream.toByteArray(), charsetName).toUpperCase();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return res;
    }

    public static String bytesToHex(byte[] bytes) {
        String result = "";
        if (bytes == null) {
            return result;
        }
        else {
            int len = bytes.length;
            StringBuffer sb = new StringBuffer(len * 2);
            for (int i = 0; i < len; ++i) {
                int v = bytes[i];
                // Adding 256 maps a negative byte to 128 to 255, so -1 prints as "ff"; values
                // under 16 get a leading zero, which keeps two lowercase digits per byte.
                while (v < 0) {
                    v += 256;
                }
                if (v < 16) {
                    sb.append("0");
                }
                sb.append(Integer.toString(v, 16));
            }
            result = sb.toString();
        }
        return result;
    }

    public static int toUnsignedInt(byte value) {
        // Returns the byte's unsigned value: -1 gives 255.
        return value & 0xFF;
    }


    public static String hexToText(String inputHex) {
        String hex = inputHex.toUpperCase();
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(hex.length() / 2);
        for (int i = 0; i < hex.length(); i = i + 2) {
            byteArrayOutputStream.write(
                    (HEX_DIGITS.indexOf(hex.charAt(i)) << 4 | HEX_DIGITS.indexOf(hex.charAt(i + 1))));
        }
        // Decodes with the default charset and uppercases the result like hexToStringWithCharset,
        // but takes no charset argument and has no exception handler.
        String res = new String(byteArrayOutputStream.toByteArray());
        res = res.toUpperCase();
        return res;
    }


    public static String hexToBinary(String inputHex) {
        // BigInteger drops leading zeros. The padding restores four bits per input digit: "1F"
        // gives "11111", which is padded to "00011111", and "0F" gives "00001111".
        String binaryString = new BigInteger(inputHex, 16).toString(2);
        if (binaryString.length() < inputHex.length() * 4) {
            int diff = inputHex.length() * 4 - binaryString.length();
            String extraZero = "";
            for (int i = 0; i < diff; i++) {
                extraZero += "0";
            }
            binaryString = extraZero + binaryString;
        }
        return binaryString;
    }


    public static String binaryToHex(String inputBinary) {
        String hex = "";
        // Only whole groups of four bits are read, so bits past the last multiple of four are
        // ignored; each group gives one lowercase digit, so "00011111" becomes "1f".
        int lengthHex = inputBinary.length() / 4;
        String hexString = "";
        for (int i = 0; i < lengthHex; i++) {
            String t = inputBinary.substring(i * 4, (i + 1) * 4);
            int x = Integer.valueOf(t, 2);
            hexString = Integer.toHexString(x);
            hex += hexString;
        }
        return hex;
    }

    /**
     * 将16进制表示的字符串转为byte数组
     */
    public static byte[] hexToBytes(String str) {
        // The pair loop needs an even length: with an odd length the last new String(bytes, i, 2)
        // runs past the array and throws. Integer.parseInt accepts either case and the byte cast
        // wraps, so "FF" is stored as -1.
        byte[] bytes = str.getBytes();
        int bLength = bytes.length;
        byte[] outBytes = new byte[bLength / 2];
        for (int i = 0; i < bLength; i += 2) {
            String item = new String(bytes, i, 2);
            outBytes[i / 2] = (byte) Integer.parseInt(item, 16);
        }
        return outBytes;
    }

    /**
     * ASCII码转成HexDigits
     */
    public static String asciiToHexDigits(String input) {
        String outString = null;
        // Null or empty input returns null rather than an empty string.
        if (input != null && !input.equals("")) {
            char[] in = input.toCharArray();
            int iLen = input.length();
            int iTmp = 0;
            StringBuffer out = new StringBuffer();
            for (int i = 0; i < iLen; i++) {
                // Each character becomes one hex digit computed from its code: codes below 'A' use
                // code mod 16 ('7' gives 7), uppercase letters subtract 55 ('A' gives 10, 'G'
                // wraps to 0) and lowercase letters subtract 87 ('a' gives 10).
                if (in[i] < 65) {
                    iTmp = in[i] % 16;
                } else if ((in[i] >= 65) && (in[i] < 97)) {
                    iTmp = (in[i] - 55) % 16;
                } else if ((in[i] >= 97) && (in[i] <= 127)) {
                    iTmp = (in[i] - 87) % 16;
                }
                out.append(Integer.toHexString(iTmp));
            }
            outString = out.toString().toUpperCase();
        }
        return outString;
    }


    public static int hexToInt(String str) {
        // Parses as a signed int, so anything above "7FFFFFFF" throws NumberFormatException.
        return Integer.valueOf(str.toUpperCase(), 16);
    }

    /**
     * Uppercase hex of len bytes of b from offset.
     */
    public static String toHexString(byte[] b, int offset, int len) {
        // Arrays.copyOfRange fills with zero bytes when offset + len passes the end, so those
        // positions print as "00"; a negative offset or one beyond the array throws.
        return bytesToHex(java.util.Arrays.copyOfRange(b, offset, offset + len)).toUpperCase();
    }

    public static String bytesToString(byte[] b, int offset, int len) {
        // Decodes with the platform default charset.
        return new String(b, offset, len);
    }
}

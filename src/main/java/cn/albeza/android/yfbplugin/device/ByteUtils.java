/*
 * Static helpers for the POS flow: secure random bytes and digit strings, conversion between byte
 * arrays and uppercase hex text, padding with F to 16 characters, turning a decimal amount into
 * ASCII digit bytes in cents, and masking card numbers. The methods keep no state and can be
 * called in any order. randomHexString builds on bytesToHexNibbles. amountToAsciiBytes uses
 * isNumeric only as a first filter and relies on Integer.parseInt for the final check.
 */
package cn.albeza.android.yfbplugin.device;

import android.text.TextUtils;

import java.security.SecureRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 二进制工具类
 * 16进制转二进制
 * 二进制转16进制
 * 生成一个随机的4个字节
 */
public class ByteUtils {
    /**
     * 生成一个4字节的随机串[0,9)
     */
    public static String randomDigits() {
        // Each of the four rounds calls nextInt(9), so each character is a digit from 0 to 8 and
        // the result always has length 4, e.g. "3807".
        SecureRandom rand = new SecureRandom();

        String randStr = "";
        for (int i = 0; i < 4; i++) {
            randStr += rand.nextInt(9) + "";
        }
        return randStr;
    }
    public static final  String bytesToHex(byte[] bytes) {
        StringBuffer hexStr = new StringBuffer(bytes.length);
        //把数组每一字节换成16进制连成md5字符串

        for(int i = 0; i < bytes.length; i++) {
            // Java bytes are signed, so adding 256 maps -1..-128 to 255..128 and toHexString
            // yields at most two digits: (byte)0xAB is -85, which becomes 171, then "ab", then
            // "AB".
            int digital = bytes[i];
            if(digital < 0) {
                digital += 256;
            }
            String hex=Integer.toHexString(digital);
            // Values below 16 give a single digit, so a leading 0 keeps exactly two characters per
            // byte: 5 becomes "05".
            if(hex.length()<2){
                hexStr.append(0);
            }
            hexStr.append(hex.toUpperCase());
        }
        return hexStr.toString();
    }

    /**
     * length must not be negative; zero returns an empty array.
     */
    public static byte[] randomBytes(int length) {
        //定义一个随机数 指定随机数大小
        byte[] byRet = new byte[length];
        SecureRandom rdm = new SecureRandom();
        rdm.nextBytes(byRet);
        return byRet;
    }

    private static byte charToNibble(char hexChar) {
        // The position in the table equals the nibble value. hexToBytes upper-cases its input
        // first so lowercase letters are found; any other character yields -1.
        return (byte) "0123456789ABCDEF".indexOf(hexChar);
    }

    //16进制转二进制
    public static byte[] hexToBytes(String hex) {
        //判断参数是否合法
        if (hex == null || hex.equals("")) {
            // Null or empty input returns null, not an empty array. Otherwise each pair of
            // characters forms one byte, high nibble first: "1aF0" becomes "1AF0", then {0x1A,
            // 0xF0}. With an odd length the last character is ignored, because the byte count is
            // length/2.
            return null;
        }
        //自动转换成大写
        hex = hex.toUpperCase();
        //转换成一个字符串的一半
        int i = hex.length() / 2;
        //分割16进制 一个切开了
        char[] hexChars = hex.toCharArray();
        //定义一个字节数组
        byte[] bytes = new byte[i];
        //循环定义的字符数组的一半
        for (int j = 0; j < i; j++)
            bytes[j] = (byte) (charToNibble(hexChars[(j * 2)]) << 4 | charToNibble(hexChars[(1 + j * 2)]));
        return bytes;
    }

    // 生成2字节的随机串(16进制字符)
    public static String randomHexString() {
        // Two random bytes give four hex characters, e.g. {0x0F, 0xA2} becomes "0FA2".
        byte[] byRet = new byte[2];
        SecureRandom rdm = new SecureRandom();
        rdm.nextBytes(byRet);

        return bytesToHexNibbles(byRet);
    }

    // 填充到16位，不够后填充F
    public static String padToSixteen(String value) {
        // Null or empty input gives "". Shorter values get F appended up to 16 characters, and
        // longer ones are returned unchanged, not cut: "1234" becomes "1234FFFFFFFFFFFF".
        if (TextUtils.isEmpty(value))
            return "";

        if (value.length() < 16) {
            String padded = value;

            // The bound 16 - value.length() stays fixed because padded grows, not value.
            for (int i = 0; i < 16 - value.length(); i++)
                padded += ("F");
            return padded;
        }
        return value;
    }

    // 适合于十六进制
    public static String bytesToHexNibbles(byte[] bytes) {

        // Each byte yields two characters. A nibble of 0-9 is appended as a number through
        // append(int), and 10-15 as a letter from hexLetters.
        StringBuffer hex = new StringBuffer(bytes.length * 2);
        char[] hexLetters = { 'A', 'B', 'C', 'D', 'E', 'F' };
        for (int i = 0; i < bytes.length; i++) {
            // The high nibble is (b & 0xF0) >> 4; masking first also handles negative bytes. For
            // 0x3C the high nibble 3 gives "3" and the low nibble 12 gives 'C', so the result is
            // "3C".
            if (((bytes[i] & 0xF0) >> 4) <= 9)
                hex.append((byte) ((bytes[i] & 0xF0) >> 4));
            else
                hex.append(hexLetters[((bytes[i] & 0xF0) >> 4) - 10]);
            if ((bytes[i] & 0xF) <= 9)
                hex.append((byte) (bytes[i] & 0xF));
            else {
                hex.append(hexLetters[((bytes[i] & 0xF) - 10)]);
            }
        }
        return hex.toString();
    }

    // 将金额转换为ASCII
    public static byte[] amountToAsciiBytes(String opValue) {
        if (TextUtils.isEmpty(opValue))
            return null;

        // isNumeric accepts any mix of digits, '-' and '.', so later steps have to reject
        // malformed input.
        if (isNumeric(opValue)) {
            // 金额必须为数字
          String  str = "";
            // 输入金额允许有小数点吗
            if (opValue.contains(".")) {
                // The amount becomes whole cents as a digit string: "12.5" becomes "1250", "12.34"
                // becomes "1234", and "12." splits into one part and becomes "1200". More than two
                // decimals returns null.
                String[] nums = opValue.split("\\.");

                if (nums.length == 1) {
                    str = nums[0] + "00";// 当输入小数点后无数字如12.时，应该处理为12.00
                } else if (nums[1].length() > 2) {
                    return null;// 金额最多两位小数
                } else if (nums[1].length() == 1) {
                    str = nums[0] + nums[1] + "0";// 当输入小数点后为0.5时，应该处理为0.50
                } else {
                    str = nums[0] + nums[1];
                }
                System.out.println("str" + str);
            } else {
                // With no decimal point the amount is whole units: "8" becomes "800".
                str = opValue + "00";
            }
            try {
                // The parse only validates. It rejects strings outside int range or with stray '-'
                // or '.', such as "1.2.3", and discards the value.
                Integer.parseInt(str);
            } catch (Exception e) {
                return null;
            }

            int i = str.length();
            byte[] by = new byte[i];

            // Each character maps to its ASCII code 0x30-0x39, and any other character, such as a
            // leading '-', becomes 0x30: "1250" becomes {0x31, 0x32, 0x35, 0x30}.
            for (int j = 0; j < i; j++) {
                String bValue = str.substring(j, j + 1);
                if (bValue.equals("0")) {
                    by[j] = 0x30;
                } else if (bValue.equals("1")) {
                    by[j] = 0x31;
                } else if (bValue.equals("2")) {
                    by[j] = 0x32;
                } else if (bValue.equals("3")) {
                    by[j] = 0x33;
                } else if (bValue.equals("4")) {
                    by[j] = 0x34;
                } else if (bValue.equals("5")) {
                    by[j] = 0x35;
                } else if (bValue.equals("6")) {
                    by[j] = 0x36;
                } else if (bValue.equals("7")) {
                    by[j] = 0x37;
                } else if (bValue.equals("8")) {
                    by[j] = 0x38;
                } else if (bValue.equals("9")) {
                    by[j] = 0x39;
                } else {
                    by[j] = 0x30;
                }
            }
            return by;
        } else {
            return null;
        }
    }

    // must be the integer.
    public static String packedHexToString(String digits) {
        String strRet = null;
        if (TextUtils.isEmpty(digits))
            return strRet;

        strRet = "";
        int i = 0;
        // Characters are read in pairs of decimal digits; the first is weighted by 16 and the
        // second added, giving one char per pair. "4142" gives 4*16+1=65 ('A'), then 'B'. A
        // trailing unpaired digit is dropped, and a non-digit makes parseInt throw.
        for (int j = 0; j < digits.length(); j++) {
            if (j % 2 == 0)
                i = 16 * Integer.parseInt(digits.substring(j, j + 1));
            else {
                strRet += ((char) (i + Integer.parseInt(digits.substring(j, j + 1))
                        * 1));
                i = 0;
            }
        }
        return strRet;
    }

    public static boolean isNumeric(String str) {
        try {
            if (str == null)
                str = "";
            // The pattern needs one or more digits, '-' or '.', in any order. Null is tested as ""
            // and fails because at least one character is required.
            Pattern pattern = Pattern.compile("^[\\-\\d\\.]+$");
            Matcher isNum = pattern.matcher(str);
            if (isNum.matches()) {
                return true;
            } else {
                throw new NumberFormatException();
            }
        } catch (Exception e) {
            return false;
        }
    }

    public static String maskCardNo(String cardNo) {
        if (TextUtils.isEmpty(cardNo))
            return null;

        // Keeps the first 6 and last 4 characters: "6222021234563989" becomes "622202******3989".
        // Input shorter than 6 characters makes substring throw, and with 6 to 9 characters the
        // two kept parts overlap.
        return cardNo.substring(0, 6) + "******" + cardNo.substring(cardNo.length() - 4, cardNo.length());
    }
}

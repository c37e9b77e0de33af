/*
 * Converts and formats money amounts held as strings or longs, mostly between cents (fen) and
 * yuan. The arithmetic helpers first check both operands with isParsableDecimal, then work in
 * BigDecimal, and return "0.00" instead of throwing when either operand is invalid. The formatting
 * helpers turn a cent count into a two-decimal yuan string, with or without thousands separators.
 * yuanToFen goes the other way by shifting the decimal point two places in the text. The class
 * keeps no state.
 */
package cn.albeza.android.yfbplugin.util;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.regex.Pattern;

public class AmountUtil {

    /**
     * Used with String.matches, so it must match the whole string: an optional minus sign followed
     * by one or more digits, so "-120" passes while "12.0" and "" do not.
     */
    public static final String INTEGER_PATTERN = "\\-?[0-9]+";

    /**
     * 分转元，整数部分每三位加逗号，保留两位小数
     *
     * @param sString 金额（分）
     * @return 格式化后的金额（元）
     * @throws Exception 金额格式有误
     */
    public static String formatThousands(Long sString) throws Exception {
        String sStringTemp = "";
        if (!sString.toString().matches(INTEGER_PATTERN)) {
            throw new Exception("金额格式有误");
        }
        // 去掉负号
        if (sString.toString().charAt(0) == '-') {
            sStringTemp = sString.toString().substring(1);
        } else {
            sStringTemp = sString.toString();
        }

        StringBuffer sb = new StringBuffer();
        // One or two digits are all cents: 5 gives "0.05" and 42 gives "0.42".
        if (sStringTemp.length() == 1) {
            sb.append("0.0").append(sStringTemp);
        } else if (sStringTemp.length() == 2) {
            sb.append("0.").append(sStringTemp);
        } else {

            // 参数字符串最后两位意为分, 小数点前面的组成部分
            String integerStr = sStringTemp.substring(0,
                    sStringTemp.length() - 2);

            // 从末尾逐位截取，每三位插入逗号
            String digit;
            // Digits are read from the right and a comma is written before the fourth, seventh and
            // later digits, then the buffer is reversed. For 1234567 the integer part "12345"
            // builds "543,21", which reverses to "12,345", giving "12,345.67".
            for (int i = 1; i <= integerStr.length(); i++) {
                if ((i - 1) % 3 == 0 && i != 1) {
                    sb.append(",");
                }
                digit = integerStr.substring(integerStr.length() - i,
                        integerStr.length() - i + 1);
                sb.append(digit);
            }
            sb.reverse();
            sb.append(".")
                    .append(sStringTemp
                            .substring(sStringTemp.length() - 2));
        }
        if (sString.toString().charAt(0) == '-') {
            return "-" + sb.toString();
        }
        return sb.toString();
    }


    /**
     * 金额字符串相加
     *
     * @param amount
     * @param otherAmount
     * @return
     */
    public static String addAmounts(String amount,
                                    String otherAmount) {
        String sum = "0.00";
        if (!isParsableDecimal(amount) || !isParsableDecimal(otherAmount)) {
            return sum;
        }
        BigDecimal amountDecimal = new BigDecimal(amount);
        BigDecimal otherAmountDecimal = new BigDecimal(
                otherAmount);
        // BigDecimal addition keeps the larger scale of the two operands, so "1.5" plus "2.25"
        // gives "3.75" and "1" plus "2" gives "3", not "3.00"; only the invalid-input path returns
        // the fixed "0.00".
        sum = amountDecimal.add(otherAmountDecimal).toString();
        return sum;
    }

    /**
     * 金额相乘，按指定小数位四舍五入
     *
     * @param str1
     * @param str2
     * @return
     */
    public static String multiplyAmounts(String str1, String str2, int scale) {
        String product = "0.00";
        if (!isParsableDecimal(str1) || !isParsableDecimal(str2)) {
            return product;
        }
        BigDecimal decimal1 = new BigDecimal(str1);
        BigDecimal decimal2 = new BigDecimal(
                str2);
        // The exact product is rounded half up to scale digits: "1.25" times "3" is 3.75, which
        // with scale 1 becomes "3.8".
        product = decimal1.multiply(decimal2).setScale(scale, BigDecimal.ROUND_HALF_UP).toString();
        return product;
    }

    public static int toInt(String money) {
        // Only strings accepted by isDecimal are parsed, so negatives and values with more than
        // two decimals give 0; intValue drops the fraction, so "12.99" gives 12.
        if (AmountUtil.isDecimal(money)) {
            return new BigDecimal(money).intValue();
        } else {
            return 0;
        }
    }

    public static double toDouble(String money) {
        // Uses the same isDecimal filter as toInt, so "-1" and "1.234" both give 0.0, while "12.5"
        // gives 12.5.
        if (AmountUtil.isDecimal(money)) {
            return Double.parseDouble(money);
        } else {
            return 0;
        }
    }

    /**
     * 元转换成分
     *
     * @param money
     * @return
     */
    public static String toCents(Long money) {
        // Multiplies the given whole number by 100 with no rounding: 12 gives "1200".
        BigDecimal moneyCents = BigDecimal.valueOf(money).multiply(
                new BigDecimal(100));
        return moneyCents.toString();
    }

    /**
     * 金额相减
     *
     * @param orderPrice
     * @param currentPreferentialAmount
     * @return
     */
    public static String subtractAmounts(String orderPrice,
                                         String currentPreferentialAmount) {
        String orderPriceStr = "0.00";
        if (!isParsableDecimal(orderPrice) || !isParsableDecimal(currentPreferentialAmount)) {
            return orderPriceStr;
        }
        BigDecimal orderPriceDecimal = new BigDecimal(orderPrice);
        BigDecimal currentPreferentialAmountDecimal = new BigDecimal(
                currentPreferentialAmount);
        // The result takes the larger scale of the inputs and may be negative: "10.00" minus "2.5"
        // gives "7.50".
        BigDecimal orderPriceDecimaled = orderPriceDecimal
                .subtract(currentPreferentialAmountDecimal);
        orderPriceStr = orderPriceDecimaled.toString();
        return orderPriceStr;
    }

    public static String divideAmounts(String numerator, String denominator, int scale) {
        String value = "0.00";
        if (!isParsableDecimal(numerator) || !isParsableDecimal(denominator)) {
            return value;
        }
        // A zero denominator at any scale, such as "0" or "0.00", is answered with "0.00" before
        // divide could throw ArithmeticException.
        if (!isNonZero(denominator)) {
            return value;
        }
        // Rounds half up to scale places: "2" over "3" with scale 2 gives "0.67".
        value = new BigDecimal(numerator).divide(new BigDecimal(denominator), scale, BigDecimal.ROUND_HALF_UP).toString();
        return value;
    }

    /**
     * 验证字符串是否是金额
     *
     * @param str 字符串
     * @return
     */
    public static boolean isDecimal(String str) {
        if (str == null)
            return false;
        // Accepts a non-negative integer without leading zeros, optionally with one or two
        // decimals, or a plain "0": "0.5" and "120.05" pass, while "01", "1.", ".5", "1.234" and
        // "-1" fail.
        String checkStr = "^([1-9]\\d*|[0])\\.\\d{1,2}$|^[1-9]\\d*$|^0$";
        return Pattern.matches(checkStr, str);
    }


    /**
     * 分转元,并且保留两位小数
     *
     * @param sString 例如：19999
     * @return 强制保留两位小数（199.99）
     */
    public static String formatCurrency(String sString) {
        String sStringTemp = "";
        try {
            if (TextUtils.isEmpty(sString)) {
                return "0.00";
            } else {
                // Everything from the last dot on is dropped and the rest is read as a whole
                // number of cents, so "19999.7" is treated as 19999.
                if (sString.contains(".")) {
                    sStringTemp = sString.substring(0, sString.lastIndexOf("."));
                } else {
                    sStringTemp = sString;
                }
            }
            // Text that is not an optionally signed integer, such as "12a", yields "0.00".
            if (!sStringTemp.matches(INTEGER_PATTERN)) {

                return "0.00";
            }
        } catch (Exception e) {
            new Exception("金额格式有误");
        }
        // Cents are divided by 100 exactly, then printed through a double with a grouping pattern
        // whose separator symbols follow the default locale; 123456789 becomes "1,234,567.89".
        BigDecimal decimal = BigDecimal.valueOf(Long.valueOf(sStringTemp));
        decimal = decimal.divide(new BigDecimal(100));
        Double dou = Double.parseDouble(decimal.toString());
        DecimalFormat mFormat = new DecimalFormat("###,##0.00");
        sStringTemp = mFormat.format(dou);

        return sStringTemp;
    }

    /**
     * 分转元
     *
     * @param sString 例如：19999
     * @return 强制保留两位小数（199.99）
     */
    public static String formatCurrencyPlain(String sString) {
        String sStringTemp = "";

        try {
            if (TextUtils.isEmpty(sString)) {
                return "0.00";
            } else {
                if (sString.contains(".")) {
                    sStringTemp = sString.substring(0, sString.lastIndexOf("."));
                } else {
                    sStringTemp = sString;
                }
            }
            if (!sStringTemp.matches(INTEGER_PATTERN)) {

                return "0.00";
            }
        } catch (Exception e) {
            new Exception("金额格式有误");
        }
        BigDecimal decimal = BigDecimal.valueOf(Long.valueOf(sStringTemp));
        decimal = decimal.divide(new BigDecimal(100));
        Double dou = Double.parseDouble(decimal.toString());
        // Same conversion as formatCurrency, but the pattern has no grouping, so 123456789 becomes
        // "1234567.89" and 5 becomes "0.05".
        DecimalFormat mFormat = new DecimalFormat("#####0.00");
        sStringTemp = mFormat.format(dou);

        return sStringTemp;
    }

    /**
     * 把输入的金额（元）转换为分
     */
    public static String yuanToFen(String str) {
        String money = str;
        // Dollar and yen-style currency signs and grouping commas are removed first, so "￥1,234.5"
        // is handled as "1234.5".
        money = money.replaceAll("\\$|\\￥|\\,", ""); // 去掉货币符号和逗号
        int index = money.indexOf(".");
        int length = money.length();
        Long amLong = 0l;

        // The branches pad the cents to exactly two digits: "12" becomes "1200", "1234.5" becomes
        // "123450" and "3." becomes "300". Text that is still not numeric makes Long.valueOf throw
        // NumberFormatException.
        if (index == -1) {
            money = money + "00";
            amLong = Long.valueOf(money);
        } else if (length - index >= 3) {
            money = money.substring(0, index + 3);
            money = money.replace(".", "");
            amLong = Long.valueOf(money);
        } else if (length - index == 2) {
            money = money.substring(0, index + 2);
            money = money.replace(".", "");
            amLong = Long.valueOf(money + "0");
        } else {
            money = money.substring(0, index + 1);
            money = money.replace(".", "");
            amLong = Long.valueOf(money + "00");
        }

        return amLong.toString();
    }

    /**
     * 金额（元）转成分，如 "12.34" 得 1234
     */
    public static long parseAmount(String yuan) {
        // Parses the string built by yuanToFen, so it truncates the same way and throws
        // NumberFormatException for the same inputs.
        return Long.parseLong(yuanToFen(yuan));
    }

    /**
     * 分转成显示用的金额（元），如 1234 得 "12.34"
     */
    public static String formatAmount(long fen) {
        // Goes through formatCurrency, so the result carries thousands separators: 123456 gives
        // "1,234.56".
        return formatCurrency(String.valueOf(fen));
    }

    /**
     * 金额（元）转成设备要的分的数字串，如 "0.15" 得 "15"
     */
    public static String formatAmount(String yuan) {
        return yuanToFen(yuan);
    }

    /**
     * 判断是否是有效的数字
     *
     * @param text
     * @return 如果是有效的数字就返回true
     */
    public static boolean isParsableDecimal(String text) {
        boolean result = false;
        try {
            // Only NumberFormatException is caught: "abc" and "" give false, while "1E3" and
            // "-0.5" count as valid.
            new BigDecimal(text);
            result = true;
        } catch (NumberFormatException e) {
            e.getStackTrace();
        }
        return result;

    }

    /**
     * 归零判断，字符串对应数字为零返回false
     *
     * @param text
     * @return 非空、有效且不为零时返回true
     */
    public static boolean isNonZero(String text) {
        BigDecimal b = new BigDecimal("0.00");
        // The emptiness check comes first, so null returns false without reaching the BigDecimal
        // constructor.
        if (TextUtils.isEmpty(text) || !isParsableDecimal(text)) {
            return false;
        }
        BigDecimal a = new BigDecimal(text);
        // compareTo ignores scale, so "0", "0.00" and "-0.000" all count as zero.
        return a.compareTo(b) != 0;
    }

    /**
     * 归零判断，字符串对应数字为零返回true
     *
     * @param text
     * @return 为零、为空或不是有效数字时返回true
     */
    public static boolean isZero(String text) {
        BigDecimal b = new BigDecimal("0.00");
        if (TextUtils.isEmpty(text) || !isParsableDecimal(text)) {
            // Empty, null or unparsable text counts as zero, the opposite default to isNonZero.
            return true;
        }
        BigDecimal a = new BigDecimal(text);
        return a.compareTo(b) == 0;
    }
}

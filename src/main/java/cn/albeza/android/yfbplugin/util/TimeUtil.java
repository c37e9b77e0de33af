/*
 * Aliases for inherited DateUtil formats: four methods return the compact timestamp and one
 * returns the display form.
 */
package cn.albeza.android.yfbplugin.util;

/**
 * DateUtil 的格式在设备与界面里的调用名：时间戳为“20091010121230”样式，显示为“2009-09-30   12:28:45”样式
 */
public class TimeUtil extends DateUtil {

    public static String getCurrentTime() {
        return getTimestampCompact();
    }

    public static String getTimeStamp() {
        return getTimestampCompact();
    }

    public static String getSeqTime() {
        return getTimestampCompact();
    }

    public static String now() {
        return getTimestampCompact();
    }

    /**
     * The only alias here that returns the display format.
     */
    public static String getCurrentDateTime() {
        return getDateTimeDisplay();
    }
}

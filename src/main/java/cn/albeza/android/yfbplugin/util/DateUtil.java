/*
 * Builds current date and time strings in several fixed styles from Calendar.getInstance(), plus
 * one helper that formats with a SimpleDateFormat pattern. The synchronized getters write their
 * parts into shared static fields before formatting, and getDateWithWeekday reuses getDateDotted
 * for its date part. Calendar numbers months from zero, hence the +1 in each getter.
 */
package cn.albeza.android.yfbplugin.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间与日期工具类<br/>
 *
 * 该工具类提供多种时间与日期格式化方法，包括：“2009.9.1 星期二”、“星期二”、“2009.1.1”、“2009-1-1”、“200911”、“20091010121230”、“2009-09-30   12:28:45”等。
 * 
 */
public class DateUtil {

    /**
     * Shared static scratch fields, overwritten by every call to the methods below; those methods
     * are synchronized so that one call's fields are not overwritten by another thread's.
     */
    private static Calendar calendar;
    private static int year;
    private static int month;
    private static int day;
    private static int hour;
    private static int minute;
    private static int second;

    /**
     * 获取“2009.9.1 星期二”样式的日期
     */
    public static String getDateWithWeekday() {
        String dateString = "";
        Date date = new Date();
        String[] dayOfWeek = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes the array
        // from its first entry; the clamp keeps the index non-negative.
        int dayOfWeekIndex = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        if (dayOfWeekIndex < 0)
            dayOfWeekIndex = 0;
        // The date part comes from the separate Calendar read in getDateDotted, which runs after
        // the weekday was taken.
        dateString = getDateDotted() + " " + dayOfWeek[dayOfWeekIndex];
        return dateString;
    }
    
    /**
     * Same weekday lookup as getDateWithWeekday, without the date.
     */
    public static String getWeekday() {
        Date date = new Date();
        String[] dayOfWeek = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int dayOfWeekIndex = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        if (dayOfWeekIndex < 0)
            dayOfWeekIndex = 0;
        return dayOfWeek[dayOfWeekIndex];
    }

    /**
     * 获取“2009.1.1”样式当前日期
     */
    public static synchronized String getDateDotted() {
        calendar = Calendar.getInstance();
        year = calendar.get(calendar.YEAR);
        month = calendar.get(calendar.MONTH);
        day = calendar.get(calendar.DAY_OF_MONTH);
        // No zero padding is added: month 9 and day 1 give the year followed by ".9.1".
        return year + "." + (month + 1) + "." + day;
    }

    /**
     * 获取“2009-1-1”样式当前日期
     */
    public static synchronized String getDateDashed() {
        calendar = Calendar.getInstance();
        year = calendar.get(calendar.YEAR);
        month = calendar.get(calendar.MONTH);
        day = calendar.get(calendar.DAY_OF_MONTH);
        return year + "-" + (month + 1) + "-" + day;
    }

    /**
     * 获取年月日直接相连（不补零）样式的当前日期
     */
    public static synchronized String getDateCompact() {
        calendar = Calendar.getInstance();
        year = calendar.get(calendar.YEAR);
        month = calendar.get(calendar.MONTH);
        day = calendar.get(calendar.DAY_OF_MONTH);
        // The leading empty string makes + concatenate rather than add the integers; with no
        // padding or separators, month 1 with day 11 and month 11 with day 1 both end in "111".
        return "" + year + (month + 1) + day;
    }

    /**
     * 获取“20091010121230”样式当前日期时间
     */
    public static synchronized String getTimestampCompact() {
        calendar = Calendar.getInstance();
        year = calendar.get(calendar.YEAR);
        month = calendar.get(calendar.MONTH) + 1;
        day = calendar.get(calendar.DAY_OF_MONTH);
        hour = calendar.get(calendar.HOUR_OF_DAY);
        minute = calendar.get(calendar.MINUTE);
        second = calendar.get(calendar.SECOND);
        String strMonth = month + "";
        String strDay = day + "";
        String strHour = hour + "";
        String strMinute = minute + "";
        String strSecond = second + "";
        // Each part below 10 gets a leading zero, so a four-digit year yields 14 digits: month 9,
        // day 5, 08:03:07 gives the year followed by "0905080307".
        if (month < 10)
            strMonth = "0" + strMonth;
        if (day < 10)
            strDay = "0" + strDay;
        if (hour < 10)
            strHour = "0" + strHour;
        if (minute < 10)
            strMinute = "0" + strMinute;
        if (second < 10)
            strSecond = "0" + strSecond;
        return year + strMonth + strDay + strHour + strMinute + strSecond;
    }

    /**
     * 获取“2009-09-30   12:28:45”样式的时间
     */
    public static synchronized String getDateTimeDisplay() {
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        second = calendar.get(Calendar.SECOND);
        String strMonth = month + "";
        String strDay = day + "";
        String strHour = hour + "";
        String strMinute = minute + "";
        String strSecond = second + "";
        if (month < 10)
            strMonth = "0" + strMonth;
        if (day < 10)
            strDay = "0" + strDay;
        if (hour < 10)
            strHour = "0" + strHour;
        if (minute < 10)
            strMinute = "0" + strMinute;
        if (second < 10)
            strSecond = "0" + strSecond;
        // Three spaces separate the date from the time, and the parts are padded to two digits as
        // in getTimestampCompact.
        return year + "-" + strMonth + "-" + strDay + "   " + strHour + ":" + strMinute + ":" + strSecond;
    }

    /**
     * 按给定样式（如“yyyy-MM-dd”）格式化当前时间
     */
    public static String format(String pattern) {
        // A new SimpleDateFormat per call uses the default locale and time zone; an invalid
        // pattern throws IllegalArgumentException.
        return new SimpleDateFormat(pattern).format(new Date());
    }

}

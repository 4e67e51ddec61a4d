/*
 * Breaks epoch milliseconds into calendar fields in the fixed GMT+8 zone and builds zero-padded
 * date strings from them; it also splits and formats durations. Every field getter shares the one
 * static calendar and is synchronized on the class. Each getter resets the calendar only when it
 * holds a different instant, so repeated calls for the same millis reuse it. The text and format
 * methods call the getters one at a time, and since each getter resets the calendar when needed,
 * their parts always match the given millis. formatMillis and parseMillis use the device's default
 * zone and locale instead.
 */
package com.jalvidor.base.common.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * 基于 "GMT+8" 时区的时间工具
 */
public class TimeUtil {
    /**
     * GMT+8 is a fixed offset with no daylight saving, so the hour and day subtraction below is
     * exact.
     */
    public static Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));

    /*
     * 以下关于年月日时分秒的获取均是基于 GMT+8 时区
     */
    public static synchronized int getYear(long millis) {
        if (calendar.getTimeInMillis() != millis) {
            calendar.setTimeInMillis(millis);
        }
        return calendar.get(Calendar.YEAR);
    }

    public static synchronized int getMonth(long millis) {
        if (calendar.getTimeInMillis() != millis) {
            calendar.setTimeInMillis(millis);
        }
        // Calendar.MONTH counts from 0, so 1 is added to give 1 to 12.
        return calendar.get(Calendar.MONTH) + 1;
    }

    public static synchronized String getMonthText(long millis, boolean two_digits) {
        int month = TimeUtil.getMonth(millis);
        // With two_digits, values below 10 get a leading zero, so 3 becomes "03" and 12 stays
        // "12".
        if (two_digits && (month < 10)) {
            return "0" + Integer.toString(month);
        } else {
            return Integer.toString(month);
        }
    }

    public static synchronized int getDayOfMonth(long millis) {
        if (calendar.getTimeInMillis() != millis) {
            calendar.setTimeInMillis(millis);
        }
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    public static synchronized String getDayText(long millis, boolean two_digits) {
        int day = TimeUtil.getDayOfMonth(millis);
        if (two_digits && (day < 10)) {
            return "0" + Integer.toString(day);
        } else {
            return Integer.toString(day);
        }
    }

    public static synchronized int getHour(long millis) {
        if (calendar.getTimeInMillis() != millis) {
            calendar.setTimeInMillis(millis);
        }
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    public static String getHourText(long millis, boolean two_digits) {
        int hour = TimeUtil.getHour(millis);
        if (two_digits && (hour < 10)) {
            return "0" + Integer.toString(hour);
        } else {
            return Integer.toString(hour);
        }
    }

    public static synchronized int getMinute(long millis) {
        if (calendar.getTimeInMillis() != millis) {
            calendar.setTimeInMillis(millis);
        }
        return calendar.get(Calendar.MINUTE);
    }

    public static String getMinuteText(long millis, boolean two_digits) {
        int minute = TimeUtil.getMinute(millis);
        if (two_digits && (minute < 10)) {
            return "0" + Integer.toString(minute);
        } else {
            return Integer.toString(minute);
        }
    }

    public static synchronized int getSecond(long millis) {
        if (calendar.getTimeInMillis() != millis) {
            calendar.setTimeInMillis(millis);
        }
        return calendar.get(Calendar.SECOND);
    }

    public static String getSecondText(long millis, boolean two_digits) {
        int second = TimeUtil.getSecond(millis);
        if (two_digits && (second < 10)) {
            return "0" + Integer.toString(second);
        } else {
            return Integer.toString(second);
        }
    }

    public static synchronized int getMillisecond(long millis) {
        if (calendar.getTimeInMillis() != millis) {
            calendar.setTimeInMillis(millis);
        }
        return calendar.get(Calendar.MILLISECOND);
    }

    public static String getMillisecondText(long millis, boolean three_digits) {
        int millisecond = TimeUtil.getMillisecond(millis);
        // Always padded to three digits, so 7 becomes "007" and 45 becomes "045".
        if (millisecond < 10) {
            return "00" + Integer.toString(millisecond);
        } else if (millisecond < 100) {
            return "0" + Integer.toString(millisecond);
        }
        return Integer.toString(millisecond);
    }

    public static String formatWithMillis(long millis) {
        // Produces the yyyy-MM-dd_HH:mm:ss.SSS shape, with an underscore between the date and the
        // time.
        return TimeUtil.getYear(millis) + "-" + TimeUtil.getMonthText(millis, true) + "-" + TimeUtil.getDayText(millis, true)
                + "_" + TimeUtil.getHourText(millis, true) + ":" + TimeUtil.getMinuteText(millis, true)
                + ":" + TimeUtil.getSecondText(millis, true) + "." + TimeUtil.getMillisecondText(millis, true);
    }

    public static String formatDateTime(long millis) {
        return TimeUtil.getYear(millis) + "-" + TimeUtil.getMonthText(millis, true) + "-" + TimeUtil.getDayText(millis, true)
                + " " + TimeUtil.getHourText(millis, true) + ":" + TimeUtil.getMinuteText(millis, true);
    }

    /**
     * e.g. 2014-07-24_22
     */
    public static String formatDateTimeUnderscore(long millis) {
        return TimeUtil.getYear(millis) + "-" + TimeUtil.getMonthText(millis, true) + "-" + TimeUtil.getDayText(millis, true)
                + "_" + TimeUtil.getHourText(millis, true);
    }

    public static long[] toTimeParts(long millis) {
        // Splits a duration, not an instant, into [millis, seconds, minutes, hours]: 3,723,004
        // gives hours 1, minutes 2, seconds 3 and millis 4, so the result is [4, 3, 2, 1]; hours
        // are not wrapped at 24.
        long[] timeParts = new long[4];
        long hours = millis / (3600 * 1000);
        millis -= hours * 60 * 60 * 1000;
        long minutes = millis / (60 * 1000);
        millis -= minutes * 60 * 1000;
        long seconds = millis / 1000;
        millis -= seconds * 1000;
        timeParts[0] = millis;
        timeParts[1] = seconds;
        timeParts[2] = minutes;
        timeParts[3] = hours;
        return timeParts;
    }

    /**
     * 获取给定时刻的整点时间（以毫秒为单位）, 如给定==>2013-10-15 11:35:45.129， 则返回==>2013-10-15 11:00:00.000 所对应的毫秒数
     */
    public static long getHourStartMillis(long millis) {
        int minute = TimeUtil.getMinute(millis);
        int second = TimeUtil.getSecond(millis);
        int mSecond = TimeUtil.getMillisecond(millis);
        // From 11:35:45.129 this subtracts 2,100,000 + 45,000 + 129 ms, leaving 11:00:00.000; the
        // L suffixes keep the products in long arithmetic.
        return ((millis
                - (minute * 60L * 1000)
                - (second * 1000L)
                - mSecond));
    }

    /**
     * 获取给定时刻当天凌晨的时间戳 单位毫秒
     */
    public static long getDayStartMillis(long millis) {
        int hour = TimeUtil.getHour(millis);
        int minute = TimeUtil.getMinute(millis);
        int second = TimeUtil.getSecond(millis);
        int mSecond = TimeUtil.getMillisecond(millis);
        // The result is midnight in GMT+8, not in the device zone: for 22:05 GMT+8 it subtracts 22
        // h 5 min and lands on 16:00 UTC of the previous day.
        return ((millis - (hour * 60L * 60 * 1000) - (minute * 60L * 1000)
                - (second * 1000L) - mSecond));
    }

    public static String formatDuration(int duration) {
        // The duration is in milliseconds and any remainder below a second is dropped: 3,725,000
        // gives "01:02:05", and 125,000, which has no hours, gives "02:05".
        int second = duration / 1000;
        int hour = second / 3600;
        int minute = second % 3600 / 60;
        second %= 60;
        return hour != 0 ? String.format("%02d:%02d:%02d", hour, minute, second)
                : String.format("%02d:%02d", minute, second);
    }

    /**
     * @param format yyyy-MM-dd
     */
    public static String formatMillis(long millis, String format) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millis);
        // Uses the device's default zone and locale, unlike the GMT+8 getters above.
        return new SimpleDateFormat(format).format(cal.getTime());
    }

    /**
     * @param format yyyy-MM-dd
     */
    public static long parseMillis(String time, String format) {
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
            Date date = simpleDateFormat.parse(time);

            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            return cal.getTimeInMillis();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a null or unparsable time, returns 0.
            return 0;
        }
    }

}

/*
 * Static helpers that turn "yyyy-MM-dd HH:mm:ss" strings into shorter display forms and into
 * relative descriptions such as minutes ago or yesterday. They also count whole days between
 * "yyyy.MM.dd HH:mm" strings. Each method builds its own SimpleDateFormat in the default locale
 * and time zone, so no formatter state is shared between calls or threads. Labels such as month,
 * day, today and the minutes-ago plural come from the application's string resources through
 * ElnApplication. Every parsing method catches parse failures, and the caller then gets an empty
 * string, the input unchanged or zero days, depending on the method.
 */
package com.jalvidor.base.common.util;

import android.text.TextUtils;
import android.text.format.Time;

import com.jalvidor.base.R;
import com.jalvidor.base.base.ElnApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil2 {
    /**
     * 得到当前的时间精确到"年月日 时分秒"
     */
    public static String getCurrentTime() {
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return sDateFormat.format(new java.util.Date());
    }

    /**
     * 将 "yyyy-MM-dd HH:mm:ss" 格式的String 转成 "yyyy-MM-dd" 格式的String
     */
    public static String toDateOnly(String dateString) {
        // 默认格式 yyyy-MM-dd HH:mm:ss
        SimpleDateFormat sFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        // Only ParseException is caught, so a string that does not match the seconds pattern, such
        // as one lacking seconds, is returned unchanged.
        try {
            java.util.Date date = sFormat.parse(dateString);
            // 需要的格式 yyyy-MM-dd
            SimpleDateFormat nFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            dateString = nFormat.format(date);
        } catch (ParseException e) {
        }
        return dateString;
    }

    /**
     * 获得String格式精确到分钟("yyyy-MM-dd HH:mm")
     */
    public static String toMinutePrecision(String dateSting) {
        // Empty or null input, and any string that does not match the seconds pattern, yield an
        // empty string rather than null.
        String precisionDateString = "";
        if (!TextUtils.isEmpty(dateSting)) {
            SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            try {
                java.util.Date date = sDateFormat.parse(dateSting);
                SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
                precisionDateString = f.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return precisionDateString;
    }

    /**
     * 2月20日 14:30
     */
    public static String formatMonthDayTime(String strTime) {
        String time = "";
        if (!TextUtils.isEmpty(strTime)) {
            SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            try {
                java.util.Date date = sDateFormat.parse(strTime);
                // The month and day labels come from string resources and sit right after the MM
                // and dd fields, so the output follows the app's language: 02, month label, 20,
                // day label, then " 14:30".
                SimpleDateFormat f = new SimpleDateFormat(
                        "MM" + ElnApplication.getInstance().getString(R.string.month) + "dd" + ElnApplication.getInstance().getString(R.string.day) + " HH:mm", Locale.getDefault());
                time = f.format(date);
            } catch (Exception e) {
            }
        }
        return time;
    }

    /**
     * 06-10 23:11
     */
    public static String formatShortDateTime(String strTime) {
        String time = "";
        // This method has no empty check, so null or empty input fails to parse, the exception is
        // caught and printed, and "" is returned.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try {
            java.util.Date date = sDateFormat.parse(strTime);
            SimpleDateFormat f = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
            time = f.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * 1分钟前、N分钟前（一小时内）、今天 HH:mm、昨天 HH:mm、前天 HH:mm、今年内 MM-dd HH:mm、其他 yyyy-MM-dd HH:mm
     */
    public static String formatRelativeTime(String strTime) {
        String des = "";
        // Empty input counts as just now and gets the same one-minute text as a delta of a minute
        // or less.
        if (TextUtils.isEmpty(strTime)) {
            des = 1 + ElnApplication.getInstance().getResources().getQuantityString(R.plurals.min_before, 1);
            return des;
        }
        long lastLocalTime;
        long lastTime;
        // The current time is formatted and then parsed again, so both instants are cut to whole
        // seconds before they are subtracted.
        String localTimeStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(System.currentTimeMillis()));
        Calendar currenCal = Calendar.getInstance();
        Calendar lastTimeCal = Calendar.getInstance();
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date localTime = f.parse(localTimeStr);
            Date last = f.parse(strTime);
            currenCal.setTime(localTime);
            lastTimeCal.setTime(last);
            lastLocalTime = localTime.getTime();
            lastTime = last.getTime();
        } catch (ParseException e) {
            // An unparsable time is returned as given rather than as an empty string.
            return strTime;
        }

        long deltaT = lastLocalTime - lastTime;
        double _deltaT = deltaT * 1.0 / 1000;
        int min = 60;
        // Deltas up to 60 seconds give "1" plus the singular minutes-ago text, and so do negative
        // deltas, which come from a time in the future.
        if (_deltaT / min <= 1) {
            des = 1 + ElnApplication.getInstance().getResources().getQuantityString(R.plurals.min_before, 1);
            return des;
        } else if (_deltaT / min > 1 && _deltaT / min <= 60) {
            // The cast happens before the division, so the minutes are truncated: 150 seconds
            // gives 150 / 60 = 2.
            long minutes = (long) _deltaT / min;
            des = minutes + "";
            des += ElnApplication.getInstance().getResources().getQuantityString(R.plurals.min_before, (int) minutes);
            return des;
        }
        // 是否是今天
        if (isToday(lastTimeCal.getTimeInMillis())) {
            SimpleDateFormat f = new SimpleDateFormat(
                    ElnApplication.getInstance().getString(R.string.today) + " HH:mm", Locale.getDefault());
            des = f.format(new Date(lastTimeCal.getTimeInMillis()));
            return des;
        }

        // 是否是昨天
        if (isYesterday(lastTimeCal.getTimeInMillis())) {
            SimpleDateFormat f = new SimpleDateFormat(
                    ElnApplication.getInstance().getString(R.string.yesterday) + " HH:mm", Locale.getDefault());
            des = f.format(new Date(lastTimeCal.getTimeInMillis()));
            return des;
        }

        // 是否是前天
        if (isDayBeforeYesterday(lastTimeCal.getTimeInMillis())) {
            SimpleDateFormat f = new SimpleDateFormat(ElnApplication.getInstance().getString(
                    R.string.the_day_before_yesterday) + " HH:mm", Locale.getDefault());
            des = f.format(new Date(lastTimeCal.getTimeInMillis()));
            return des;
        }

        // 是否是今年
        if (isSameYear(lastTimeCal.getTimeInMillis())) {
            SimpleDateFormat f = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
            des = f.format(new Date(lastTimeCal.getTimeInMillis()));
            return des;
        }
        SimpleDateFormat f = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm", Locale.getDefault());
        des = f.format(new Date(lastTimeCal.getTimeInMillis()));
        return des;
    }

    // 判断是否是同一年
    public static boolean isSameYear(long when) {
        // Compares only the year field of when and of now, both in the device time zone.
        Time time = new Time();
        time.set(when);
        int thenYear = time.year;

        time.setToNow();
        int todayYear = time.year;
        return (thenYear == todayYear);
    }

    // 判断是否是今天
    public static boolean isToday(long when) {
        // A match needs the year, the month and the day of month all equal to today's.
        Time time = new Time();
        time.set(when);

        int thenYear = time.year;
        int thenMonth = time.month;
        int thenMonthDay = time.monthDay;

        time.setToNow();
        return (thenYear == time.year) && (thenMonth == time.month) && (thenMonthDay == time.monthDay);
    }

    /**
     * when与当前时间相差一天
     */
    public static boolean isYesterday(long when) {
        // Compares day-of-year within the same year only, so a time on the last day of one year,
        // seen on the first day of the next, is not matched here and formatRelativeTime shows it
        // with its full year.
        Time time = new Time();
        time.set(when);
        int thenYear = time.year;
        int thenYearDay = time.yearDay;
        time.setToNow();
        return (thenYear == time.year) && (time.yearDay - thenYearDay == 1);
    }

    /**
     * when与当前日期相差两天
     */
    public static boolean isDayBeforeYesterday(long when) {
        // Same rule as isYesterday, with a gap of exactly two days of the year.
        Time time = new Time();
        time.set(when);
        int thenYear = time.year;
        int thenYearDay = time.yearDay;
        time.setToNow();
        return (thenYear == time.year) && (time.yearDay - thenYearDay == 2);
    }

    /**
     * 两个 "yyyy.MM.dd HH:mm" 格式的时间相差多少天（绝对值）
     *
     * @param smdate 第一个时间
     * @param bdate  第二个时间
     */
    public static int daysBetween(String smdate, String bdate) {
        // The pattern uses dots, so strings in the dashed form used elsewhere in this class fail
        // to parse and 0 is returned.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.getDefault());
        long between_days = 0;
        try {
            Date ms = sdf.parse(smdate);
            Date md = sdf.parse(bdate);
            long time1 = ms.getTime();
            long time2 = md.getTime();
            // Integer division drops partial days, so 36 hours apart gives 1 and 23 hours gives 0;
            // the absolute value taken afterwards means the order of the arguments does not
            // matter.
            between_days = (time1 - time2) / (1000 * 60 * 60 * 24);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (int) Math.abs(between_days);
    }

    /**
     * 按给定格式格式化时间
     */
    public static String format(String format, Date time) {
        // Pattern letters follow SimpleDateFormat rules, applied in the default locale and time
        // zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.getDefault());
        return dateFormat.format(time);
    }

}

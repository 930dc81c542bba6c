package com.sina.sinablog.util;

import android.text.TextUtils;

import com.sina.sinablog.BlogApplication;

import java.text.ParseException;
import java.util.Date;

/**
 * Description : 时间展示相关逻辑处理类
 */
public class TimeDisplayUtil {

    /**
     * Durations in milliseconds. For example, MILLIS_PER_DAY is 86,400,000.
     */
    private static final long MILLIS_PER_MINUTE = 1000 * 60;
    private static final long MILLIS_PER_HOUR = MILLIS_PER_MINUTE * 60;
    private static final long MILLIS_PER_DAY = MILLIS_PER_HOUR * 24;
    private static final long MILLIS_PER_WEEK = MILLIS_PER_DAY * 7;

    /**
     * Every string input must match this pattern. Other text ends up in the ParseException path.
     */
    private static final String TEXT_DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private static final String TEXT_1 = "刚刚";
    private static final String TEXT_2 = "分钟前";
    private static final String TEXT_3 = "小时前";
    private static final String TEXT_4 = "天前";
    private static final String TEXT_5 = "月前";
    private static final String TEXT_6 = "年前";

    /**
     * 判断是否在一天内
     */
    public static boolean isWithinOneDay(String dateTime) {
        // Empty input, times in the future and parse failures all give false. Exactly 24 hours
        // still counts as within a day.
        if (TextUtils.isEmpty(dateTime)) {
            return false;
        }
        try {
            Date sendTime = TimeFormatUtils.parseDate(dateTime, TEXT_DATETIME_FORMAT);
            Date now = new Date();
            long diff = now.getTime() - sendTime.getTime();
            if (diff < 0) {
                return false;
            }
            if (diff <= MILLIS_PER_DAY) {
                return true;
            } else {
                return false;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 将日期格式的字符串转换成相对时间，24小时之内的显示几分钟前，几小时前，超过24小时显示具体时间。
     */
    public static String getRelativeTime(String dateTime) {
        if (TextUtils.isEmpty(dateTime)) {
            return "";
        }
        try {
            Date sendTime = TimeFormatUtils.parseDate(dateTime, TEXT_DATETIME_FORMAT);
            Date now = new Date();
            long diff = now.getTime() - sendTime.getTime();

            // A time in the future is shown as an absolute time, not as a relative one.
            if (diff < 0) { // 时间错误
                return TimeFormatUtils.formatTime(sendTime.getTime(), "MM月-dd日 HH:mm");
            }
            // 59 s gives 刚刚, 90 s gives 1分钟前 and 2 h 30 min gives 2小时前. Each count is truncated.
            if (diff < MILLIS_PER_MINUTE) {
                return TEXT_1;
            }
            if (diff < MILLIS_PER_HOUR) {
                long minutes = toMinutes(diff);
                return (minutes > 0 ? minutes : 1) + TEXT_2;
            }
            if (diff < MILLIS_PER_DAY) {
                long hours = toHours(diff);
                return (hours > 0 ? hours : 1) + TEXT_3;
            } else {
                // 24 hours or more always uses the month-day form, whatever the year.
                return TimeFormatUtils.formatTime(sendTime.getTime(), "MM月-dd日 HH:mm");
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Minutes are used only up to 45 minutes. From 45 to 59 minutes toHours gives 0, so the guard
     * shows 1小时前. A null sendTime throws, which getShowTime catches.
     */
    public static String formatRelative(Date sendTime) {
        Date now = new Date();
        long diff = now.getTime() - sendTime.getTime();
        if (diff < 0) { // 时间错误
            return TimeFormatUtils.formatMinuteDateTime(sendTime);
        }

        if (diff < MILLIS_PER_MINUTE) {
            long seconds = toSeconds(diff);
            return TEXT_1;
        }
        if (diff < MILLIS_PER_MINUTE * 45) {
            long minutes = toMinutes(diff);
            return (minutes > 0 ? minutes : 1) + TEXT_2;

        }
        if (diff < MILLIS_PER_HOUR * 24) {
            long hours = toHours(diff);
            return (hours > 0 ? hours : 1) + TEXT_3;
        }
        // Date.getYear compares calendar years in the default time zone. The same year uses the
        // short form; any other year uses the minute form.
        if (now.getYear() == sendTime.getYear()) {
            return TimeFormatUtils.formatShortDateTime(sendTime);
        } else {
            return TimeFormatUtils.formatMinuteDateTime(sendTime);
        }
    }

    /**
     * 显示时间如：刚刚，几分钟前，几小时前，超过24小时显示具体时间。
     */
    public static String getShowTime(long date) {
        // Zero or negative timestamps give an empty string.
        if (date <= 0) {
            return "";
        }
        try {
            Date sendTime = new Date(date);
            return formatRelative(sendTime);
        } catch (Exception e) {
            e.printStackTrace();
            String error = e.getMessage() + " ; " + "ShowTimeUtil getShowTime Exception " + "datetime = " + date;
            BlogApplication.logger.logError(error);
        }
        return "";
    }

    /**
     * 显示时间如：刚刚，几分钟前，几小时前，超过24小时显示具体时间。
     */
    public static String getShowTimeFromString(String dateTime) {
        if (TextUtils.isEmpty(dateTime)) {
            return "";
        }
        try {
            Date sendTime = TimeFormatUtils.parseDate(dateTime, TEXT_DATETIME_FORMAT);
            return formatRelative(sendTime);
        } catch (ParseException e) {
            e.printStackTrace();
            String error = e.getMessage() + " ; " + "ShowTimeUtil getShowTime ParseException " + "datetime = " + dateTime;
            BlogApplication.logger.logError(error);
        } catch (Exception e) {
            e.printStackTrace();
            String error = e.getMessage() + " ; " + "ShowTimeUtil getShowTime Exception " + "datetime = " + dateTime;
            BlogApplication.logger.logError(error);
        }
        // On failure the raw input is returned, not an empty string as in getRelativeTime.
        return dateTime;
    }

    /**
     * 将日期字符串格式化为不含秒的具体时间。
     */
    public static String getShowTimeWithoutSeconds(String dateTime) {
        if (TextUtils.isEmpty(dateTime)) {
            return "";
        }
        try {
            Date sendTime = TimeFormatUtils.parseDate(dateTime, TEXT_DATETIME_FORMAT);
            return TimeFormatUtils.formatMinuteDateTime(sendTime);
        } catch (ParseException e) {
            e.printStackTrace();
            String error = e.getMessage() + " ; " + "ShowTimeUtil getShowTimeWithoutSS ParseException "
                    + "datetime = " + dateTime;
            BlogApplication.logger.logError(error);
        } catch (Exception e) {
            e.printStackTrace();
            String error = e.getMessage() + " ; " + "ShowTimeUtil getShowTimeWithoutSS Exception " + "datetime = "
                    + dateTime;
            BlogApplication.logger.logError(error);
        }
        return dateTime;
    }

    private static long toDays(long millis) {
        return (toHours(millis) / 24);
    }

    private static long toHours(long millis) {
        return (toMinutes(millis) / 60);
    }

    private static long toMinutes(long millis) {
        return (toSeconds(millis) / 60);
    }

    /**
     * Assumes 30-day months, so toYears counts 360-day years. For example, 400 days gives 13
     * months and 1 year.
     */
    private static long toMonths(long millis) {
        return (toDays(millis) / 30);
    }

    /**
     * Integer division truncates, and every conversion above it floors again at each step.
     */
    private static long toSeconds(long millis) {
        return (millis / 1000);
    }

    private static long toYears(long millis) {
        return (toMonths(millis) / 12);
    }

}

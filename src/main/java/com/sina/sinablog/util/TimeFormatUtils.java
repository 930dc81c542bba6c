/*
 * Formats times, counts and durations into display strings. Every date method shares one static
 * SimpleDateFormat and resets its pattern with applyPattern before use, so callers must not use
 * them from several threads at once. The count formatters shorten large numbers with 万 (ten
 * thousand) but differ in rounding and thresholds. formatPostTime compares a yyyy-MM-dd HH:mm
 * string with the current time by fixed character offsets to decide how much of it to show.
 */
package com.sina.sinablog.util;

import android.content.Context;
import android.text.TextUtils;

import com.sina.sinablog.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;

/**
 * 时间工具类
 */

public class TimeFormatUtils {
    public static final String DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public static final String DATETIME_MINUTE_FORMAT = "yyyy-MM-dd HH:mm";
    public static final String SHORT_DATE_FORMAT = "MM-dd HH:mm";
    public static final String DATE_FORMAT_CHINESE = "yyyy年MM月dd日";
    public static final String CHINESE_MONTH_DAY_FORMAT = "MM月-dd日 HH:mm";
    /**
     * Shared by every date method below; it uses the default locale and time zone.
     */
    private static final SimpleDateFormat FORMATTER = new SimpleDateFormat();

    /**
     * 获取时间
     */
    public static final String formatTime(long time, String pattern) {
        FORMATTER.applyPattern(pattern);
        return FORMATTER.format(new Date(time));
    }

    /**
     * 获取短时间
     */
    public static final String formatShortDateTime(Date date) {
        FORMATTER.applyPattern(SHORT_DATE_FORMAT);
        return FORMATTER.format(date);
    }

    /**
     * 获取格式化分钟时间
     */
    public static final String formatMinuteDateTime(Date date) {
        FORMATTER.applyPattern(DATETIME_MINUTE_FORMAT);
        return FORMATTER.format(date);
    }

    /**
     * 格式化日期yyyy年MM月dd日
     */
    public static final String formatChineseDate(long l) {
        FORMATTER.applyPattern(DATE_FORMAT_CHINESE);
        return FORMATTER.format(new Date(l));
    }

    /**
     * 格式化粉丝数
     */
    public static String formatFollowerCount(int count) {
        String countString = String.valueOf(count);
        // Zero and negative counts become "0", and counts under 10000 are shown as they are. From
        // 10000 up, one decimal of 万 is shown, rounded half up on the hundreds digit. For example,
        // 12550 gives fen 5, qian 2 and wan 1, which rounds to "1.3万人关注". For 19960, qian
        // overflows to 10 and carries, giving "2.0万".
        if (count <= 0) {
            countString = "0";
        } else if (count < 10000) {
            countString = String.valueOf(count);
        } else if (count >= 10000) {
            int fen = count / 100;
            fen = fen % 10;

            int qian = count / 1000;
            qian = qian % 10;

            int wan = count / 10000;

            if (fen >= 5) {
                qian += 1;
                if (qian > 9) {
                    qian = 0;
                    wan += 1;
                }
            }
            countString = String.format("%d.%d万", wan, qian);
        }
        return countString + "人关注";
    }

    /**
     * 个人主页中间显示的关注数和粉丝数
     * case 1: count = "0" ~ "9999";          show = count;
     * case 2: count = "10,000" ~ "99,999";   show = count/1000%10 == 0 ? count/10000+"万" :(count/10000)+"."+(count/1000%10)+"万";
     * case 3: count = "100,000" ~ "9999,999"; show = count/10000+"万";
     * case 4: count = above "10,000,000";    show = "999万.."
     */
    public static String formatCount(int count) {
        String countString = String.valueOf(count);
        // Unlike formatFollowerCount, this truncates. For example, 15800 gives qian 5 and so
        // "1.5万", while 20400 gives "2万" with the zero decimal dropped. 1234567 gives "123万", and
        // 10000000 or more gives the capped text. Values under 10000, including negatives, stay as
        // digits.
        if (count >= 10000000) {
            countString = "999万..";
        } else if (count >= 100000) {
            countString = String.format("%d万", (count / 10000));
        } else if (count < 100000 && count >= 10000) {
            int qian = count / 1000;
            qian = qian % 10;

            if (qian != 0) {
                countString = String.format("%d.%d万", (count / 10000), qian);
            } else {
                countString = String.format("%d万", (count / 10000));
            }
        }

        return countString;
    }


    /**
     * 个人主页中间显示的关注数和粉丝数
     * case 1: count = 0l ~ 10,000l          show = count;
     * case 2: count = 10,001l ~ 99,999l     show = count/1000%10 == 0 ? count/10000+"万" :(count/10000)+"."+(count/1000%10)+"万";
     * case 3: count = 100,000l ~ 9999,999l  show = count/10000+"万";
     * case 4: count = above 10,000,000l     show = "999万.."
     */
    public static String formatCountString(String countString) {
        try {
            // A null or non-numeric string makes parseLong throw, and the original string is
            // returned. Values above Integer.MAX_VALUE are clamped and still land in the "999万.."
            // branch. Because this test is > 10000, exactly 10000 comes back as "10000", whereas
            // formatCount gives "1万".
            long count = Long.parseLong(countString);
            if (count > Integer.MAX_VALUE) {
                count = Integer.MAX_VALUE;
            }

            if (count >= 10000000) {
                return "999万..";
            } else if (count >= 100000) {
                return String.format("%d万", (count / 10000));
            } else if (count > 10000) {
                long qian = count / 1000;
                qian = qian % 10;

                if (qian > 0) {
                    return String.format("%d.%d万", (count / 10000), qian);
                } else {
                    return String.format("%d万", (count / 10000));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return countString;
    }

    /**
     * Takes characters 5 through 15 of a yyyy-MM-dd HH:mm... string, which yields MM-dd HH:mm.
     * Null or empty input gives "", and input shorter than 16 characters is returned unchanged.
     */
    public static String extractMonthToMinute(String dateString) {
        if (TextUtils.isEmpty(dateString)) {
            return "";
        }
        if (dateString.length() < DATETIME_MINUTE_FORMAT.length()) {
            return dateString;
        }
        String res = dateString.substring("yyyy-".length(), DATETIME_MINUTE_FORMAT.length
                ());
        return res;
    }


    /**
     * 计算两个日期相差的天数
     */
    public static int daysBetween(long date1InMillion, long date2InMillion) {
        // The result counts whole days, truncated, by which date1 is later than date2; for
        // example, a 36-hour gap gives 1. It is 0 when date1 is not later.
        if (date1InMillion <= date2InMillion) {
            return 0;
        }

        long diff = date1InMillion - date2InMillion;
        return (int) (diff / (24 * 60 * 60 * 1000));
    }

    /**
     * 解析日期
     */
    public static Date parseDate(String dateString, String pattern) throws ParseException {
        // Throws ParseException when the start of the string does not fit the pattern; this also
        // leaves the shared formatter set to that pattern.
        FORMATTER.applyPattern(pattern);
        return FORMATTER.parse(dateString);
    }

    /**
     * 格式化发布时间
     */
    public static String formatPostTime(String postTime, boolean isOriginal) {
        // postTime must look like yyyy-MM-dd HH:mm, optionally followed by :ss. An earlier year
        // returns yyyy-MM-dd, or yyyy-MM-dd HH:mm when isOriginal is true. An earlier month in the
        // same year returns MM-dd, or MM-dd HH:mm.
        if (TextUtils.isEmpty(postTime)) {
            return "";
        }

        if (postTime.length() < DATETIME_MINUTE_FORMAT.length()) {
            return postTime;
        }

        FORMATTER.applyPattern(TimeFormatUtils.DATETIME_FORMAT);
        String currentTime = FORMATTER.format(System.currentTimeMillis());
        int start = 0;
        int end;

        // Offsets 0–4, 5–7 and 8–10 hold the year, month and day in both strings; a non-digit
        // there throws NumberFormatException to the caller.
        int year = Integer.parseInt(currentTime.substring(0, 4));
        int postYear = Integer.parseInt(postTime.substring(0, 4));
        if (year > postYear) {
            if (!isOriginal) {
                //返回日期格式yyyy-MM-dd
                end = 10;
            } else {
                //返回日期时间格式yyyy-MM-dd HH:mm
                end = DATETIME_MINUTE_FORMAT.length();
            }
            return postTime.substring(start, end);
        } else {
            int month = Integer.parseInt(currentTime.substring(5, 7));
            int postMonth = Integer.parseInt(postTime.substring(5, 7));
            if (month > postMonth) {
                if (!isOriginal) {
                    end = 10;
                } else {
                    end = DATETIME_MINUTE_FORMAT.length();
                }
                start = 5;
                return postTime.substring(start, end);
            } else {
                int day = Integer.parseInt(currentTime.substring(8, 10));
                int postDay = Integer.parseInt(postTime.substring(8, 10));
                // With today as day 15, a post on day 13 differs by 2 and shows from offset 5. A
                // post on day 14 shows "昨天", or only HH:mm when isOriginal is true.
                if (day - postDay > 1) {
                    if (!isOriginal) {
                        end = 10;
                    } else {
                        end = DATETIME_MINUTE_FORMAT.length();
                    }
                    start = 5;
                    return postTime.substring(start, end);
                } else if (day - postDay == 1) {
                    if (!isOriginal) {
                        return "昨天";
                    } else {
                        start = 11;
                        end = DATETIME_MINUTE_FORMAT.length();
                        return postTime.substring(start, end);
                    }
                } else {
                    // The same day, or a later one, shows only HH:mm, taken from offsets 11–15.
                    start = 11;
                    end = DATETIME_MINUTE_FORMAT.length();
                }
                return postTime.substring(start, end);
            }
        }
    }

    /**
     * 格式化视频及语音播放时间
     */
    public static String formatDuration(int timeMs) {
        // A new Formatter is made per call, so this method shares no state. Milliseconds are
        // truncated to whole seconds: 3725000 ms gives "1:02:05" and 65000 ms gives "01:05".
        StringBuilder formatBuilder = new StringBuilder();
        Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());

        long totalSeconds = timeMs / 1000;

        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;

        return hours > 0 ? formatter.format("%d:%02d:%02d", hours,
                minutes, seconds).toString() : formatter.format("%02d:%02d",
                minutes, seconds).toString();
    }

    /**
     * 特殊时间转换，秒数转换为时分（xx分钟或xx小时xx分钟）
     */
    public static String formatMinuteOrHour(Context context, long timeSecond) {
        String resultString;
        // Up to and including one hour, only truncated minutes are shown, so 3600 s gives 60
        // minutes. Above that, hours and the remaining minutes are shown, so 5430 s is 90 minutes,
        // which becomes 1 h 30 min.
        if (timeSecond <= 3600) {
            long m = timeSecond / 60;
            resultString = context.getString(R.string.minuteHolder, m);
        } else {
            long m = timeSecond / 60;
            long h = m / 60;
            long mm = m % 60;
            resultString = context.getString(R.string.hourMinuteHolder, h, mm);
        }
        return resultString;
    }

    /**
     * 格式化时长（xx秒、xx分钟或xx小时）
     */
    public static String formatRelativeDuration(Context context, long timeMillisSeconds) {
        // Up to 60 s the result is in seconds, up to 3600 s in minutes, and beyond that in whole
        // hours, all truncated. For example, 5400000 ms is 5400 s, which gives 1 hour.
        long m = timeMillisSeconds / 1000;
        if (m <= 60) {
            long s = m;
            return context.getString(R.string.secondHolder, s);
        } else if (m <= 3600) {
            long s = m / 60;
            return context.getString(R.string.minuteHolder, s);
        } else {
            long mm = m / 60;
            long h = mm / 60;
            return context.getString(R.string.hourHolder, h);
        }
    }
}

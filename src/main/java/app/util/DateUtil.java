/*
 * Formats Dates into fixed text patterns and rewrites date strings as "MM-dd HH:mm", all through
 * shared static SimpleDateFormat instances. Every method catches any exception and returns a
 * fallback instead of throwing: "" for the format methods and the unchanged input for
 * normalizeDateString. Apart from the RFC parser, the patterns use Locale.CHINA and the default
 * time zone.
 */
package app.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    public static final SimpleDateFormat MONTH_DAY_TIME = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    public static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);
    public static final SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    public static final SimpleDateFormat DATE_HOUR_MINUTE = new SimpleDateFormat("yyyy-MM-dd-HH:mm", Locale.CHINA);
    private static final SimpleDateFormat PARSE_DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    /**
     * English locale so that parsing accepts English day and month abbreviations, with Z reading a
     * numeric zone offset such as +0800.
     */
    private static final SimpleDateFormat RFC_1123_FORMAT = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
    /**
     * Milliseconds come after a space as three digits, for example "… 12:30:05 007".
     */
    private static final SimpleDateFormat DATE_TIME_MILLIS_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS", Locale.CHINA);


    /**
     * Any exception, for instance from a null date, leaves the result as "".
     */
    public static String formatDateTime(Date date) {
        String ret = "";
        try {
            ret = DATE_TIME_FORMAT.format(date);
        } catch (Exception e) {
        }
        return ret;
    }

    public static String formatDateTimeMillis(Date date)
    {
        String ret = "";
        try {
            ret = DATE_TIME_MILLIS_FORMAT.format(date);
        } catch (Exception e) {
        }
        return ret;
    }

    public static String formatTime(Date date) {
        String ret = "";
        try {
            ret = TIME_FORMAT.format(date);
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * 格式化成"MM-dd HH:mm"，无法解析时原样返回
     */
    public static String normalizeDateString(String fullDateString) {
        // Starting from the input means that if both parses fail, the string comes back unchanged,
        // not "".
        String result = fullDateString;
        try {
            // The RFC 1123 form is tried first and the plain "yyyy-MM-dd HH:mm:ss" form second,
            // both on trimmed input. Either way the output drops the year and seconds, so
            // "yyyy-MM-dd HH:mm:ss" input becomes "MM-dd HH:mm". A null input fails both trims and
            // returns null.
            Date date = RFC_1123_FORMAT.parse(fullDateString.trim());
            result = MONTH_DAY_TIME.format(date);
        } catch (Exception e) {
            try {
                Date date = PARSE_DATE_TIME_FORMAT.parse(fullDateString.trim());
                result = MONTH_DAY_TIME.format(date);
            } catch (Exception e1) {
            }
        }
        return result;
    }

    public static String formatDate(Date date) {
        String ret = "";
        try {
            ret = DATE_FORMAT.format(date);
        } catch (Exception e) {
        }
        return ret;
    }
}

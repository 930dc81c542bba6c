/*
 * Formats epoch milliseconds as text with SimpleDateFormat in the default time zone, offering the
 * current time and a cached rendering of epoch zero in a fixed pattern.
 */
package com.sina.snlogman.utils;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {

    public static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss:SSS";

    public static String now() {
        return format2(DEFAULT_PATTERN, System.currentTimeMillis());
    }

    private static String zeroTimeCache;

    public static String getZeroTime() {
        // A failed format leaves the cache empty, so it is retried on the next call.
        if (TextUtils.isEmpty(zeroTimeCache)) {
            zeroTimeCache = format2(DEFAULT_PATTERN, 0);
        }
        return zeroTimeCache;
    }


    public static String format2(String pattern, long time) {
        // A new formatter is made per call; an invalid pattern throws IllegalArgumentException,
        // which is caught, so empty and bad patterns both yield an empty string.
        if (TextUtils.isEmpty(pattern)) return "";
        try {
            return new SimpleDateFormat(pattern).format(new Date(time));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}

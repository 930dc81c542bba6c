package com.yixia.upload.util;

/**
 * The upload SDK's log switch over android.util.Log: nothing is written while it is off.
 */
public class Log {
    private static boolean isLog;

    public static void setLog(boolean log) {
        isLog = log;
    }

    public static boolean getIsLog() {
        return isLog;
    }

    public static void d(String tag, String msg) {
        if (isLog) {
            android.util.Log.d(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (isLog) {
            android.util.Log.e(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (isLog) {
            android.util.Log.e(tag, String.valueOf(msg), tr);
        }
    }
}

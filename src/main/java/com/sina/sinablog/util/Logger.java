package com.sina.sinablog.util;

import android.util.Log;

/**
 * Description : 输出Log日志，如果需要对单个文件进行控制log的输出，可以加一个TAG常量
 * 调用对应的log方法 {@link debug} {@link info}...
 */
public class Logger {

    /**
     * Lower values are more verbose. A method prints when level is at or below its own level, so
     * the default LEVEL_ERROR lets only the error methods through.
     */
    public static final int LEVEL_DEBUG = 0;
    public static final int LEVEL_INFO = 1;
    public static final int LEVEL_ERROR = 2;

    /**
     * Public, mutable and read without synchronization on every call.
     */
    public static int level = LEVEL_ERROR;
    public static boolean logToFile = false;
    /**
     * Only print and println check this flag. They ignore level.
     */
    public static boolean printToConsole = false;
    public static boolean showThreadName = false;

    public static void debug(String tag, String msg) {
        if (Logger.level <= Logger.LEVEL_DEBUG) {
            if (showThreadName) {
                msg = "[" + Logger.getThreadName() + "]" + msg;
            }
            Log.d(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        if (Logger.level <= Logger.LEVEL_ERROR) {
            if (showThreadName) {
                msg = "[" + Logger.getThreadName() + "]" + msg;
            }
            Log.e(tag, msg);
        }
    }

    public static void errorWithThrowable(String tag, String msg, Throwable throwable) {
        if (Logger.level <= Logger.LEVEL_ERROR) {
            if (showThreadName) {
                msg = "[" + Logger.getThreadName() + "]" + msg;
            }
            Log.e(tag, msg, throwable);
        }
    }

    private static String getThreadName() {
        Thread t = Thread.currentThread();
        // Falls back to an empty name so the prefix can still be built.
        return t == null ? "" : t.getName();
    }

    /**
     * Always uses the tag s_tag and adds no thread name. obj must not be null.
     */
    public static void infoForObject(Object obj, String msg) {
        if (Logger.level <= Logger.LEVEL_INFO) {
            Log.i("s_tag", "[" + obj.getClass().getSimpleName() + "]" + msg);
        }
    }

    public static void infoWithTag(Object obj, String TAG, String msg) {
        if (Logger.level <= Logger.LEVEL_INFO) {
            Log.i(TAG, "[" + obj.getClass().getSimpleName() + "]" + msg);
        }
    }

    public static void info(String tag, String msg) {
        if (Logger.level <= Logger.LEVEL_INFO) {
            if (showThreadName) {
                msg = "[" + Logger.getThreadName() + "]" + msg;
            }
            Log.i(tag, msg);
        }
    }

    /**
     * Print info
     *
     * @param format message format
     * @param args   format args
     */
    public static void infoFormat(String tag, String format, Object... args) {
        if (Logger.level <= Logger.LEVEL_INFO) {
            // Formatting runs only after the level check passes. A malformed format throws
            // IllegalFormatException.
            String message = String.format(format, args);
            if (showThreadName) {
                message = "[" + Logger.getThreadName() + "]" + message;
            }
            Log.i(tag, message);
        }
    }

    public static void print(Object message) {
        if (Logger.printToConsole) {
            if (showThreadName) {
                message = "[" + Logger.getThreadName() + "]" + message;
            }
            System.out.print(message);
        }
    }

    public static void println(Object message) {
        if (Logger.printToConsole) {
            if (showThreadName) {
                message = "[" + Logger.getThreadName() + "]" + message;
            }
            System.out.println(message);
        }
    }

    /**
     * No range check is made. A value above LEVEL_ERROR, such as 3, silences every level-gated
     * method.
     */
    public static void setLevel(int level) {
        Logger.level = level;
    }

    public static void configure(boolean logToFile, boolean printToConsole) {
        Logger.logToFile = logToFile;
        Logger.printToConsole = printToConsole;
    }

}

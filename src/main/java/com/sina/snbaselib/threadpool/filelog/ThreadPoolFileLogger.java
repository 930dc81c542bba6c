/*
 * Static helpers for a plain-text log file named snthreadpool.log inside the directory from
 * DeviceUtils.getLogDir(). writeLog appends one line per call, creating the file first if needed,
 * and deleteLogFile removes it. getCallerClassName reads the current stack to name a calling
 * class.
 */
package com.sina.snbaselib.threadpool.filelog;

import android.text.TextUtils;

import app.util.common.DeviceUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

/**
 *
 * 保存log
 *
 */
public class ThreadPoolFileLogger {

    /**
     * Returns an empty string when no log directory is available; other methods then build a File
     * from that empty path.
     */
    public static String getLogFilePath() {
        File file = DeviceUtils.getLogDir();
        if (file == null) {
            return "";
        }

        return file.getAbsolutePath() + File.separator + "snthreadpool.log";

    }

    public static String getCallerClassName() {
        return getCallerClassName(2);
    }

    // 默认1是当前的，0也是当前的，2是调用者。
    public static String getCallerClassName(int callStackIndex) {
        StackTraceElement[] stackTraceElements = new Throwable().getStackTrace();
        if (stackTraceElements.length < callStackIndex + 1) {
            return "unknown";
        }

        return stackTraceElements[callStackIndex].getClassName();

    }

    public static void deleteLogFile() {
        File file = new File(getLogFilePath());
        if (file.exists() && file.isFile()) {
            file.delete();
        }
    }

    // 写log操作封装
    public static void writeLog(String message) throws FileNotFoundException, IOException {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        File file = new File(getLogFilePath());
        // Failures to create the file are printed and swallowed; the FileOutputStream below then
        // either creates the file itself or throws FileNotFoundException to the caller.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException ex) {
                ex.printStackTrace();
            } catch (SecurityException sec) {
                sec.printStackTrace();
            }
        }

        BufferedWriter writer = null;

        try {
            // Opened in append mode, so earlier entries are kept; the finally block closes the
            // writer, flushing the buffer, even when a write fails.
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, true)));
            writer.write(message);
            writer.write("\n");
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
    }
}

/*
 * Writes log lines to daily files in the app's external files directory, under .log. log() posts
 * each entry to one background HandlerThread, which collects entries in logList. That thread
 * writes the batch out once 200 entries have gathered or 10 seconds have passed since the last
 * write; flushPendingLogs writes whatever is pending. Files are named log_<yyyy-MM-dd>.log and
 * roll over to _1, _2 and so on once a file passes half of MAX_LOG_FILE_BYTES.
 * deleteExpiredLogFilesAsync removes files dated more than five days back.
 */
package com.sina.snbaselib.log.utils;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import app.util.FileUtil;
import app.util.SnBaseLib;
import app.log.AppLogger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * 本地日志存储类
 */
public class LocalLogUtils{

    /**
     * Logcat tag for messages about the logger's own work, not for the stored log lines.
     */
    public static String LOG_TAG = "__d__";

    /**
     * 日志buffer最大长度
     */
    private static final int MAX_QUEUE_SIZE = 99;

    /**
     * 定义日志文件阈值
     */
    private static final long MAX_LOG_FILE_BYTES = 1024 * 1024;

    /**
     * 过期天数
     */
    private static final int EXPIRE_DAYS = 5;

    /**
     * Set only when isNeedSync answers yes. Starting at 0 makes the first entry after launch
     * trigger a write, because the elapsed time is then far above SYNC_INTERVAL_MS.
     */
    private static long lastSyncTime = 0;
    private static final long SYNC_INTERVAL_MS = 10 * 1000;
    private static final int SYNC_BATCH_SIZE = 200;

    /**
     * Entries not yet written. It is replaced with a fresh list each time a batch is handed to
     * saveToFile, so entries added later go into the next batch.
     */
    private static List<LogEntry> logList = new LinkedList<>();
    private static LogBuffer logQueue = new LogBuffer();

    /**
     * Constant names are the short letters, and getLogLevel gives the full name. Each entry stores
     * its level, but saveToFile does not write it to the file.
     */
    public enum LogLevel {
        v("VERBOSE"), d("DEBUG"), i("INFO"), w("WARN"), e("ERROR"), fatal("fatal");

        private String logLevel;

        LogLevel(String logLevel) {
            this.logLevel = logLevel;
        }

        public String getLogLevel() {
            return this.logLevel;
        }
    }

    /**
     * 将日志存入buffer中
     */
    private static void enqueue(LogLevel level, String message) {
        LogEntry logEntry = new LogEntry(level, message, null);
        logQueue.append(logEntry);
    }

    /**
     * 删除过期日志
     */
    private static void deleteExpiredLogFiles() {

        Log.d(LOG_TAG, "deleteExpiredLogFiles");
        File logDirectory = getLogDirectory();
        if (logDirectory == null || !logDirectory.isDirectory()) {
            Log.e(LOG_TAG, "deleteExpiredLogFiles logDirectory is null or not a directory");
            return;
        }

        Date date = new Date(System.currentTimeMillis());
        // Subtracting from DAY_OF_MONTH relies on Calendar rolling into the previous month. If
        // today is day 3 and the previous month has 28 days, day -2 resolves to day 26 of that
        // month.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - EXPIRE_DAYS);
        // The cutoff is a yyyy-MM-dd string, so zero-padded dates compare in date order as plain
        // text.
        String expireDate = DATE_FORMAT.format(calendar.getTime());

        File[] files = logDirectory.listFiles();
        if (files == null || files.length == 0) {
            return;
        }
        for (File file : files) {
            // Every file in the directory is checked, roll-over files included, and each is judged
            // by the date in its name.
            boolean isExpired = isExpired(file, expireDate);
            if (isExpired) {
                Log.d(LOG_TAG, "deleteExpiredLogFiles " + file + " delete");
                file.delete();
            }
        }
    }

    public static void deleteExpiredLogFilesAsync() {
        // Runs on the log thread, so it queues behind any writes already posted.
        LogIoExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                deleteExpiredLogFiles();
            }
        });
    }


    /**
     * 对外提供日志flush的接口
     */
    public static void flushPendingLogs() {
        // Hands the current list to the log thread and starts a new one. An empty list is
        // accepted, and saveToFile returns at once for it.
        List<LogEntry> tempLogList = logList;
        logList = new ArrayList<>();
        saveToFileAsync(tempLogList);
    }

    /**
     * 获取日志文件位置
     */
    public static File getLogDirectory() {

        // The directory is cached after the first successful lookup. When storage is not mounted
        // or no context is available, it stays null and the lookup is tried again on the next
        // call.
        if (logDirectory == null) {
            synchronized (AppLogger.class) {
                if (logDirectory == null) {
                    try {
                        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

                            Context context = SnBaseLib.getInstance().getContext();

                            if (context != null) {
                                logDirectory = context.getExternalFilesDir(".log");
                            }
                        } else {
                            Log.e(LOG_TAG, "sdcard not mounted");
                        }
                    } catch (Exception ignore) {
                    }
                }
            }
        }
        return logDirectory;
    }

    private static boolean isExpired(File file, String expireDate) {

        if (file == null || !file.exists()) {
            return false;
        }

        if (TextUtils.isEmpty(expireDate)) {
            return false;
        }

        boolean isExpired = false;
        try {
            String filename = file.getName();
            // Skips the 4-character log_ prefix and reads as many characters as the cutoff has. A
            // name like log_yyyy-MM-dd_1.log yields its date, so roll-over files expire with their
            // day.
            String logTime = filename.substring(4, expireDate.length() + 4);
            Log.d(LOG_TAG, "isExpired logTime = " + logTime);
            if (logTime.compareTo(expireDate) < 0) {
                //是过期日志
                isExpired = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A name too short to hold a date throws here and counts as expired, so such a file is
            // deleted.
            isExpired = true;
        }
        return isExpired;
    }

    private static boolean isNeedSync() {
        long currentTime = System.currentTimeMillis();
        long delayTime = currentTime - lastSyncTime;
        Log.d(LOG_TAG, "isNeedSync mLogList.size() = " + logList.size() + ";delayTime = " + delayTime);
        // Resets lastSyncTime only when it answers yes, so the 10-second interval runs from the
        // last write, not from the last entry.
        if (logList.size() >= SYNC_BATCH_SIZE || delayTime >= SYNC_INTERVAL_MS) {
            lastSyncTime = currentTime;
            return true;
        }
        return false;
    }

    /**
     * 写日志
     */
    public static synchronized void log(final LogLevel level, final Throwable e, final String str) {
        // The lock covers only the posting. The entry is built and listed on the log thread, in
        // the order the calls were posted.
        LogIoExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {

                LogEntry logEntry = new LogEntry(level, str, e);
                logList.add(logEntry);

                if (!isNeedSync()) {
                    return;
                }

                List<LogEntry> tempLogList = logList;
                logList = new ArrayList<>();
                LocalLogUtils.saveToFile(tempLogList);
            }
        });

    }


    /**
     * 将日志写入sd卡
     */
    private static void saveToFile(List<LogEntry> list) {
        // Empty batches from flushPendingLogs or elsewhere are skipped without touching the disk.
        if (list == null || list.isEmpty()) {
            return;
        }
        File logDirectory = getLogDirectory();
        if (logDirectory == null) {
            Log.e(LOG_TAG, "saveToFile logDirectory is null");
            return;
        }

        Date date = new Date(System.currentTimeMillis());

        // One file per calendar day, e.g. log_yyyy-MM-dd.log.
        String filename = "log_" + DATE_FORMAT.format(date) + ".log";

        BufferedWriter bufferedWriter = null;
        FileWriter fileWriter = null;

        try {
            File file = new File(logDirectory, filename);

            //判断文件是否存在，如果不存在则新建文件
            if (!file.exists()) {
                file.createNewFile();
            }

            //增加如果当前文件大于0.5M的话，创建一个新的文件
            int count = 1;
            // Probes log_D.log, then log_D_1.log, log_D_2.log and so on, stopping at the first
            // file not over 524288 bytes (1024*1024/2) and creating it if needed. A whole batch is
            // appended there, so a file can grow past that size.
            while (FileUtil.fileSize(file) > (MAX_LOG_FILE_BYTES / 2)) {
                String newFileName = filename.replace(".log", "_" + count + ".log");
                file = new File(logDirectory, newFileName);
                //判断文件是否存在，如果不存在则新建文件
                if (!file.exists()) {
                    file.createNewFile();
                }
                count++;
            }
            //不覆盖源文件
            fileWriter = new FileWriter(file, true);
            bufferedWriter = new BufferedWriter(fileWriter, 2048);

            for (LogEntry logEntry : list) {
                // Each line is the time prefix "[yyyy-MM-dd HH:mm:ss.SSS]: ", then the message,
                // then any stack trace on the next line, ending with CRLF.
                String timeString = TIME_FORMAT.format(logEntry.time);
                bufferedWriter.write(timeString);

                bufferedWriter.write(logEntry.message);

                if (logEntry.throwable != null) {
                    bufferedWriter.write("\r\n");
                    String errorInfo = "Throwable info: " + Log.getStackTraceString(logEntry.throwable);
                    bufferedWriter.write(errorInfo);
                }

                bufferedWriter.write("\r\n");

            }
            bufferedWriter.flush();
        } catch (Exception e) {
            // An I/O failure stops writing this batch; its entries are not kept for another try.
            e.printStackTrace();
        } finally {
            // The buffered writer is closed first so its buffer is flushed before the underlying
            // file writer closes.
            FileUtil.closeQuietly(bufferedWriter);
            FileUtil.closeQuietly(fileWriter);
        }
    }


    /**
     * 缓存最大buffer
     */
    private static class LogBuffer extends LinkedList<LogEntry> {

        private synchronized boolean append(LogEntry entry) {

            if (size() >= MAX_QUEUE_SIZE) {
                removeFirst();
            }

            return add(entry);
        }
    }

    /**
     * 缓存实体
     */
    private static class LogEntry {

        final Date time;
        final LogLevel level;
        public final Throwable throwable;
        public final String message;

        public LogEntry(LogLevel level, String message, Throwable t) {
            this.level = level;
            this.throwable = t;
            // log() creates entries inside the posted task, so the time records when the log
            // thread ran it, not when log() was called.
            this.time = new Date(System.currentTimeMillis());
            // A null message is stored as the text "null", so writing never meets a null.
            if (message == null) {
                message = "null";
            }
            this.message = message;
        }
    }


    private static final int BUFFER_SIZE = 2048;

    private static File logDirectory = null;

    /**
     * Shared format instances; every use of them shown here runs on the log thread.
     */
    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("[yyyy-MM-dd HH:mm:ss.SSS]: ", Locale.getDefault());
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());


    /**
     * One HandlerThread named LogIoTask runs each posted task in order. The holder class creates
     * it on the first getInstance call.
     */
    private static class LogIoExecutor {
        private HandlerThread thread;
        private Handler handler;

        private LogIoExecutor() {
            thread = new HandlerThread("LogIoTask");
            thread.start();
            handler = new Handler(thread.getLooper());
        }

        public static LogIoExecutor getInstance() {
            return SingletonHolder.INSTANCE;
        }

        public void post(Runnable runnable) {
            handler.post(runnable);
        }

        public void postDelayed(Runnable runnable, long time) {
            handler.postDelayed(runnable, time);
        }

        public void quit() {
            thread.quit();
        }

        private static class SingletonHolder {
            public static final LogIoExecutor INSTANCE = new LogIoExecutor();
        }
    }

    /**
     * Writes the given batch on the log thread, after any tasks already queued.
     */
    private static void saveToFileAsync(List<LogEntry> tempList) {
        final List<LogEntry> list = tempList;
        LogIoExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                saveToFile(list);
            }
        });
    }


    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        flushPendingLogs();
        LogIoExecutor.getInstance().quit();
    }
}

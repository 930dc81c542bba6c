/*
 * Buffers log messages in memory and appends them in batches to daily text files in the app's
 * external files directory, and removes files older than a few days. Every write and deletion is
 * posted to one background HandlerThread, so batches reach disk in posting order. log() appends to
 * mLogList on that thread and, once isNeedSync allows, hands the list to saveToFile;
 * flushPendingLogs forces the same hand-off. saveToFile picks a file by date and size, and
 * deleteExpiredLogFiles compares the date in each file name against a cutoff.
 */
package com.sina.snlogman.utils;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import app.logman.facade.LogFacade;
import app.util.FileUtil;
import app.util.SnBaseLib;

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

public class LocalLogUtils {

    /**
     * Caps LogQueue at 99 entries; the oldest is dropped before each add beyond that.
     */
    private static final int MAX_QUEUE_SIZE = 99;

    public static String TAG = "__d__";
    /**
     * saveToFile rotates at half of this, 512 KB (524288 bytes).
     */
    private static final long MAX_FILE_SIZE = 1 * 1024 * 1024;
    private static final int EXPIRE_DAYS = 5;
    private static final long SYNC_INTERVAL_MS = 1000 * 10;
    /**
     * isNeedSync flushes once 200 entries are pending or 10 s have passed since the last flush,
     * whichever comes first.
     */
    private static final int MAX_PENDING_LOGS = 200;
    /**
     * Starts at 0, so the first log call after start-up always flushes at once.
     */
    private static long lastSyncTime;
    private static final int BUFFER_SIZE = 2048;
    private static List<LogEntry> mLogList = new LinkedList<>();
    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("[yyyy-MM-dd HH:mm:ss.SSS]: ", Locale.getDefault());
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    private static File mLogDir = null;
    private static LogQueue mLogQueue = new LogQueue();

    private static void addToQueue(final LogLevel level, final String str) {
        LogEntry logEntry = new LogEntry(level, str, null);
        mLogQueue.addLimited(logEntry);
    }

    private static void deleteExpiredLogFiles() {
        Log.d(TAG, "deleteExpiredLogFiles");
        File logDirectory = getLogDirectory();
        if (logDirectory == null || !logDirectory.isDirectory()) {
            Log.e(TAG, "deleteExpiredLogFiles logDirectory is null or not a directory");
            return;
        }
        long cur = System.currentTimeMillis();
        Date today = new Date(cur);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(today);
        // The lenient Calendar rolls a day below 1 into the previous month: on day 3, subtracting
        // 5 gives day -2, the third-last day of the previous month.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - EXPIRE_DAYS);
        String sExpiredDate = DATE_FORMAT.format(calendar.getTime());
        File[] listFiles = logDirectory.listFiles();
        if (null == listFiles || listFiles.length == 0) {
            return;
        }
        // listFiles returns every entry in the directory, not only log files; names are checked
        // only in isLogExpired.
        for (File file : listFiles) {
            boolean expired = isLogExpired(file, sExpiredDate);
            if (expired) {
                Log.d(TAG,"deleteExpiredLogFiles "+file+" delete");
                file.delete();
            }
        }
    }

    public static void deleteExpiredLogFilesAsync() {
        IoTaskThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                deleteExpiredLogFiles();
            }
        });

    }

    /**
     * Swaps in a fresh list and hands the old one to the IO thread, so entries collected since the
     * last flush are written even if neither threshold has been reached.
     */
    public static void flushPendingLogs() {
        List<LogEntry> pending = mLogList;
        mLogList = new ArrayList<>();
        writeLogsAsync(pending);
    }

    public static File getLogDirectory() {
        if (null == mLogDir) {
            // Double-checked so the directory is resolved once; it stays null, and is tried again
            // on the next call, when storage is not mounted, no context is set or the lookup
            // throws.
            synchronized (LogFacade.class) {
                if (null == mLogDir) {
                    try {
                        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                            Context context = SnBaseLib.getInstance().getContext();
                            if (null != context) {
                                mLogDir = context.getExternalFilesDir(".log");
                            }
                        } else {
                            Log.e(TAG, "sdcard not mounted");
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
        return mLogDir;
    }

    private static boolean isLogExpired(File logFile, String expiredDate) {
        if (logFile == null || !logFile.exists()) {
            return false;
        }
        if (TextUtils.isEmpty(expiredDate)) {
            return false;
        }

        try {
            String fileName = logFile.getName();
            // Skips the four-character "log_" prefix, then takes as many characters as the cutoff
            // has, which is the yyyy-MM-dd part.
            int startIndex = 4;
            String logDate = fileName.substring(startIndex, startIndex + expiredDate.length());
            Log.d(TAG, "isExpired logTime = " + logDate);
            // Fixed-width, zero-padded dates order the same as text, so a plain string comparison
            // works, and a file dated on the cutoff day itself is kept. Names too short for the
            // substring throw and fall through to return true, so such files count as expired.
            return logDate.compareTo(expiredDate) < 0;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    private static boolean isNeedSync() {
        long cur = System.currentTimeMillis();
        long delayTime = cur - lastSyncTime;
        Log.d(TAG, "isNeedSync mLogList.size() = " + mLogList.size() + ";delayTime = " + delayTime);
        // Checked only when a new entry arrives, so a lone entry can wait past the 10 s interval
        // until the next log call or flushPendingLogs.
        if (mLogList.size() < MAX_PENDING_LOGS && delayTime < SYNC_INTERVAL_MS) {
            return false;
        }
        lastSyncTime = cur;
        return true;
    }

    public static synchronized void log(final LogLevel level, final Throwable t, final String str) {

        IoTaskThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // The entry is built on the IO thread, so its timestamp is when the task runs, not
                // when log() was called.
                LogEntry logEntry = new LogEntry(level, str, t);
                mLogList.add(logEntry);
                if (!isNeedSync()) {
                    return;
                }
                // mLogList is replaced rather than cleared, so the batch passed to saveToFile
                // stays separate from entries added later.
                List<LogEntry> temp = mLogList;
                mLogList = new ArrayList<>();
                saveToFile(temp);
            }
        });
    }

    private static void saveToFile(List<LogEntry> list) {

        if (null == list || list.isEmpty()) {
            return;
        }
        File logDirectory = getLogDirectory();
        if (logDirectory == null) {
            Log.e(TAG, "saveToFile logDirectory is null");
            FileUtil.closeQuietly(null);
            FileUtil.closeQuietly(null);
            return;
        }
        // The time of the write names the file; each line carries its own LogEntry.time.
        Date date = new Date(System.currentTimeMillis());
        File logFile = null;
        // The file is named by the write time, so a batch buffered before midnight and written
        // after it lands in the new day's file.
        String FILE_NAME = "log_" + DATE_FORMAT.format(date) + ".log";
        FileWriter fw = null;
        BufferedWriter bw = null;
        try {
            logFile = new File(logDirectory, FILE_NAME);
            if (!logFile.exists()) {
                logFile.createNewFile();
            }
            int i = 1;
            // Once a file passes 512 KB, log_<date>_1.log, _2 and so on are tried until one is at
            // or below that size; the whole batch is then appended, so a file can end up larger
            // than the bound.
            while (FileUtil.fileSize(logFile) > MAX_FILE_SIZE / 2) {
                logFile = new File(logDirectory, FILE_NAME.replace(".log", "_" + i++ + ".log"));
                if (!logFile.exists()) {
                    logFile.createNewFile();
                }
            }
            fw = new FileWriter(logFile, true);
            bw = new BufferedWriter(fw, BUFFER_SIZE);
            String str = null;
            for (LogEntry log : list) {
                // Each line starts with the entry's own timestamp, and a throwable adds its stack
                // trace on the following lines; lines end in CRLF.
                bw.write(TIME_FORMAT.format(log.time));
                bw.write(log.message);
                if (null != log.throwable) {
                    bw.write("\r\n");
                    str = "Throwable info: " + Log.getStackTraceString(log.throwable);
                    bw.write(str);
                }
                bw.write("\r\n");
            }
            bw.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            FileUtil.closeQuietly(bw);
            FileUtil.closeQuietly(fw);
        }

    }

    private static void writeLogsAsync(final List<LogEntry> logs) {
        IoTaskThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                saveToFile(logs);
            }
        });
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Runs only if an instance of this class is collected; it hands pending entries to the IO
        // thread and then quits that shared thread.
        flushPendingLogs();
        IoTaskThread.getInstance().quit();
    }

    /**
     * ***************************************************************************************************
     * LogLevel
     * ***************************************************************************************************
     */
    public enum LogLevel {

        v("VERBOSE"),
        d("DEBUG"),
        i("INFO"),
        w("WARN"),
        e("ERROR");

        private String logLevel;

        private LogLevel(String level) {
            this.logLevel = level;
        }

        public String getLogLevel() {
            return logLevel;
        }
    }

    private static class LogQueue extends LinkedList<LogEntry> {

        /**
         * Synchronized on the queue, so concurrent adds keep its size at or below 99.
         */
        private synchronized boolean addLimited(LogEntry entry) {
            if (this.size() >= MAX_QUEUE_SIZE) {
                this.removeFirst();
            }
            return this.add(entry);
        }
    }

    private static class LogEntry {
        final LogLevel level;
        final Date time;

        public final Throwable throwable;
        public final String message;

        /**
         * A null message is stored as the text "null", and the time is taken at construction.
         */
        public LogEntry(LogLevel level, String str, Throwable tr) {
            this.level = level;
            this.throwable = tr;
            this.time = new Date(System.currentTimeMillis());
            if (str == null) {
                this.message = "null";
            } else {
                this.message = str;
            }
        }
    }

    private static class IoTaskThread {

        /**
         * One named thread whose looper runs all posted tasks one after another.
         */
        private HandlerThread handlerThread = new HandlerThread("LogIoTask");
        private Handler handler;

        /**
         * The holder class creates the instance, and so starts the thread, on first use and only
         * once, by class initialization rules.
         */
        public static IoTaskThread getInstance() {
            return LocalLogUtils.IoTaskThread.InstanceHolder.INSTANCE;
        }

        public void post(Runnable runnable) {
            handler.post(runnable);
        }

        public void postDelayed(Runnable runnable, long delayMill) {
            handler.postDelayed(runnable, delayMill);
        }

        public void quit() {
            handlerThread.quit();
        }

        private IoTaskThread() {
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
        }

        private static class InstanceHolder {

            public final static LocalLogUtils.IoTaskThread INSTANCE = new LocalLogUtils.IoTaskThread();
        }
    }

}

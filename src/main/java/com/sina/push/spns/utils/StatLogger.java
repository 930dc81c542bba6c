/*
 * Keeps event lines in memory only, in one list guarded by its own lock. addEvent and its aliases
 * append to it, checkLogEvent trims it and uploadLogEvent swaps it out. Nothing is written to
 * disk, so lines not yet uploaded end with the process.
 */
package com.sina.push.spns.utils;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The push service's event log: each step of the connection (type codes as the callers give
 * them, e.g. 3 connect, 4 auth, 5 login, 6 data, 7 message, 14 error) becomes a line
 * "time|type|fields". Lines are kept for the periodic check (alarm 3), which drops the oldest past
 * {@link #MAX_EVENTS}, and the upload (alarm 4), which hands the batch to the push log and starts
 * a new one.
 */
public class StatLogger {

    static final int MAX_EVENTS = 200;

    private static StatLogger instance;

    private final List<String> events = new ArrayList<String>();

    /**
     * The context is not kept; the first caller's context creates the only instance.
     */
    private StatLogger(Context context) {
    }

    public static synchronized StatLogger getInstance(Context context) {
        if (instance == null) {
            instance = new StatLogger(context);
        }
        return instance;
    }

    public void addEvent(String... fields) {
        // For example, addEvent("3", "host") gives "<millis>|3|host", and no fields gives
        // "<millis>|".
        String line = System.currentTimeMillis() + "|" + TextUtils.join("|", fields);
        synchronized (events) {
            events.add(line);
        }
        PushLog.debug("event " + line);
    }

    public void recordEvent(String... fields) {
        addEvent(fields);
    }

    public void record(String... fields) {
        addEvent(fields);
    }

    public void log(String... fields) {
        addEvent(fields);
    }

    public void recordException(String... fields) {
        addEvent(fields);
    }

    public void addException(Exception e, String where) {
        addEvent(String.valueOf(14), where, String.valueOf(e));
    }

    public void recordIoError(Exception e, String where) {
        addException(e, where);
    }

    public void checkLogEvent() {
        synchronized (events) {
            // Removes from the front one line at a time, so 230 lines leave the newest 200.
            while (events.size() > MAX_EVENTS) {
                events.remove(0);
            }
        }
    }

    public void uploadLogEvent() {
        List<String> batch;
        synchronized (events) {
            // Copies and then clears under the lock, so adds made while printing go into the next
            // batch. Lines go to PushLog.info, which prints only while printing is on; the list is
            // cleared either way.
            batch = new ArrayList<String>(events);
            events.clear();
        }
        for (String line : batch) {
            PushLog.info("stat " + line);
        }
    }
}

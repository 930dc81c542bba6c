/*
 * Each constant carries a fixed android.util.Log priority in a public final field.
 */
package com.sina.snbaselib.log.utils;

import android.util.Log;

/**
 * The levels of AppLogger, with the device-log priority each one prints at; crash prints as an
 * error.
 */
public enum SinaLogLevel {
    /**
     * Declaration order sets ordinal() and compareTo, so reordering changes them.
     */
    v(Log.VERBOSE), d(Log.DEBUG), i(Log.INFO), w(Log.WARN), e(Log.ERROR), wtf(Log.ASSERT), crash(Log.ERROR);

    public final int priority;

    SinaLogLevel(int priority) {
        this.priority = priority;
    }
}

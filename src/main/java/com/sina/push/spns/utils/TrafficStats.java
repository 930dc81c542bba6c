/*
 * Accumulates four byte counters in SharedPreferences, one key each; the public methods only
 * choose the key.
 */
package com.sina.push.spns.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Bytes the push SDK moved, in the SDK's prefs: socket bytes sent and received, HTTP bytes up and
 * down.
 */
public class TrafficStats {

    private static TrafficStats instance;

    private final SharedPreferences prefs;

    private TrafficStats(Context context) {
        prefs = context.getSharedPreferences(PushConfig.PREF_FILE, Context.MODE_PRIVATE);
    }

    public static synchronized TrafficStats getInstance(Context context) {
        if (instance == null) {
            instance = new TrafficStats(context);
        }
        return instance;
    }

    /**
     * synchronized makes the read and the write one step, so concurrent adds are not lost. apply()
     * updates the in-memory prefs at once and writes the file later. Example: 100 stored plus 50
     * gives 150.
     */
    private synchronized void add(String key, long bytes) {
        prefs.edit().putLong(key, prefs.getLong(key, 0) + bytes).apply();
    }

    public void addSent(long bytes) {
        add("key.traffic.socket.sent", bytes);
    }

    public void addReceived(long bytes) {
        add("key.traffic.socket.received", bytes);
    }

    public void addUploadBytes(long bytes) {
        add("key.traffic.http.up", bytes);
    }

    public void addDownloadBytes(long bytes) {
        add("key.traffic.http.down", bytes);
    }
}

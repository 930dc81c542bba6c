/*
 * One shared instance checks a preferences object each time watch is called, but only when
 * WatchdogManager is enabled at that moment. It only logs a warning and never changes the
 * preferences.
 */
package com.sina.snbaselib.watchdog;

import android.content.SharedPreferences;
import android.util.Log;

/**
 * Watches the preference files in use: with the watchdog on, logs a file that has grown past
 * MAX_ENTRIES entries, since each is read whole into memory.
 */
public class SharedPreferencesWatchdog {

    private static final int MAX_ENTRIES = 500;

    private static final SharedPreferencesWatchdog instance = new SharedPreferencesWatchdog();

    public static SharedPreferencesWatchdog getInstance() {
        return instance;
    }

    public void watch(String name, SharedPreferences prefs) {
        if (WatchdogManager.getInstance().isEnabled() && prefs != null) {
            // The test is strictly greater: 501 entries logs a warning, exactly 500 does not; a
            // null prefs is skipped.
            int size = prefs.getAll().size();
            if (size > MAX_ENTRIES) {
                Log.w("SNWatchdog", "preferences " + name + " hold " + size + " entries");
            }
        }
    }
}

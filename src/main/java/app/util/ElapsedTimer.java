/*
 * start is volatile, so a reset on one thread is seen by getElapsed on another thread.
 */
package app.util;

import android.os.SystemClock;

/**
 * Milliseconds since it was made or last reset, on the clock that does not jump.
 */
public class ElapsedTimer {

    private volatile long start = SystemClock.elapsedRealtime();

    public long getElapsed() {
        return SystemClock.elapsedRealtime() - start;
    }

    public void reset() {
        start = SystemClock.elapsedRealtime();
    }
}

/*
 * Keeps one session flag and id behind the object's lock. start installs the listener, and the
 * lifecycle hooks go through startSession and endSession, which call the listener only on a real
 * change. Without a listener, every hook does nothing.
 */
package com.sina.simasdk.core.session;

import android.app.Activity;
import android.os.SystemClock;

import java.util.UUID;

/**
 * Tracks the usage session: one starts when monitoring starts and when the app comes back after
 * the session has ended; it ends when the app goes to the background, or when no activity has
 * been resumed for SESSION_TIMEOUT_MS after the last pause.
 */
public class SNSessionMonitor {

    public interface SNSessionListener {
        void onSessionStart();

        void onSessionEnd();
    }

    private static final long SESSION_TIMEOUT_MS = 30 * 1000;

    private static final SNSessionMonitor instance = new SNSessionMonitor();

    private SNSessionListener listener;
    /**
     * Keeps the last id after the session ends, until the next start replaces it.
     */
    private String sessionId = "";
    private boolean inSession;
    private long pausedAt;

    public static SNSessionMonitor getInstance() {
        return instance;
    }

    public synchronized void start(SNSessionListener listener) {
        this.listener = listener;
        startSession();
    }

    public synchronized void stop() {
        // Ends the session before clearing the listener, so the listener still receives
        // onSessionEnd.
        endSession();
        listener = null;
    }

    public synchronized String getSessionId() {
        return sessionId;
    }

    public synchronized void onResume(Activity activity) {
        // The timeout is checked only here. Paused at 100000 ms and resumed at 131000 ms, the
        // session ends and a new one starts with a fresh id; resumed at 129000 ms, the session is
        // kept.
        if (inSession && pausedAt > 0 && SystemClock.elapsedRealtime() - pausedAt > SESSION_TIMEOUT_MS) {
            endSession();
        }
        pausedAt = 0;
        startSession();
    }

    public synchronized void onPause(Activity activity) {
        pausedAt = SystemClock.elapsedRealtime();
    }

    public synchronized void appEnterForeground() {
        startSession();
    }

    public synchronized void appEnterBackground() {
        endSession();
    }

    private void startSession() {
        if (inSession || listener == null) {
            return;
        }
        inSession = true;
        sessionId = UUID.randomUUID().toString();
        // The listener runs while the monitor lock is held.
        listener.onSessionStart();
    }

    private void endSession() {
        if (!inSession || listener == null) {
            return;
        }
        inSession = false;
        listener.onSessionEnd();
    }
}

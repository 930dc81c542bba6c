/*
 * Forwards app-wide foreground and background transitions to the session id manager and exposes
 * the tracker's background flag.
 */
package app.lifecycle;

import android.app.Activity;

import app.session.SessionIdManager;

public class LifecycleDispatcher {

    public static boolean isInBackground() {
        return LifecycleTracker.isInBackground();
    }
    public static void onForeground(Activity activity) {
        SessionIdManager.getInstance().onAppResumed();
    }

    public static void onBackground(Activity activity) {
        SessionIdManager.getInstance().onAppGotoBackground();
    }
}

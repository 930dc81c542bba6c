/*
 * Turns per-activity lifecycle callbacks into app-wide foreground and background events. A static
 * counter tracks started minus stopped activities, and a static volatile flag records whether the
 * app is in the background. Each transition logs a debug line and is then passed on to
 * LifecycleDispatcher.
 */
package app.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import app.log.AppLogger;

import java.util.concurrent.atomic.AtomicInteger;

public class LifecycleTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * Starts true, so the first activity resumed after the process starts reports a foreground
     * event.
     */
    private static volatile boolean inBackground = true;
    private static AtomicInteger activeActivities = new AtomicInteger(0);

    public static boolean isInBackground() {
        return inBackground;
    }

        @Override
    public void onActivityPaused(Activity activity) {}

    @Override
    public void onActivityStopped(Activity activity) {
        // the last started activity stopping means the app went to the background
        if (activeActivities.decrementAndGet() == 0) {
            // Example: A starts (count 1), then B starts (2), then A stops (1), then B stops (0).
            // Only the last stop sets the flag, so switching between activities raises no
            // background event.
            inBackground = true;
            notifyBackground(activity);
        }
    }
    @Override
    public void onActivityResumed(Activity activity) {
        // Checked on resume rather than on start. Because the flag is cleared here, only the first
        // resume after a background period fires.
        if (inBackground) {
            inBackground = false;
            notifyForeground(activity);
        }
    }
    @Override
    public void onActivityStarted(Activity activity) {
        activeActivities.incrementAndGet();
    }
    @Override
    public void onActivityDestroyed(Activity activity) {}
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    private void notifyForeground(Activity activity) {
        AppLogger.debugLegacy("NoDelayActivityLifeCycleCallback: onAppComesFromBackground");
        LifecycleDispatcher.onForeground(activity);
    }

    private void notifyBackground(Activity activity) {
        AppLogger.debugLegacy("NoDelayActivityLifeCycleCallback: onAppGoesToBackground");
        LifecycleDispatcher.onBackground(activity);
    }
}

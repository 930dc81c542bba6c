/*
 * Holds process-wide state for the app: the application context, a handler, the debug flag, a
 * callback config, a timer, a foreground-activity count and a lazily started location source.
 * `init` must run first. Until then `getContext` and `getMainHandler` return null, and the
 * location getters would pass a null context to LocationHelper.
 */
package app.util;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.config.FeatureConfig;
import app.util.DebugFlags;

import java.util.concurrent.atomic.AtomicInteger;

public class SnBaseLib {

    public static final String TAG = "SNBaseLib";

    /**
     * The JVM initializes this holder class once, on the first `getInstance` call, so the
     * singleton is created lazily and only once.
     */
    private static class InstanceHolder {
        @SuppressLint("StaticFieldLeak")
        private static SnBaseLib INSTANCE = new SnBaseLib();
    }

    private Handler mainHandler = null;
    private Application application;
    private Context appContext;
    private FeatureConfig callback;
    private ElapsedTimer timer = new ElapsedTimer();
    /**
     * Each `onActivityStarted` increments this count and each `onActivityStopped` decrements it.
     * `isBackground` reads it as an atomic value so concurrent updates are not lost.
     */
    private AtomicInteger foregroundCount = new AtomicInteger(0);
    private final Object lock = new Object();
    private LocationHelper locationHelper;

    public static SnBaseLib getInstance() {
        return InstanceHolder.INSTANCE;
    }


    public void checkAndFix() {
        // Only on API 23 and below, and only when `CompatFix` reports it is needed.
        if(Build.VERSION.SDK_INT <= 23) {
            if(CompatFix.isNeeded())
                CompatFix.apply();
        }
    }


    public boolean isDebug() {
        return DebugFlags.enabled;
    }


    public void onActivityStopped() {
        foregroundCount.decrementAndGet();
    }

    public FeatureConfig getCallback() {
        return callback;
    }

    @Nullable
    public Context getContext() {
        return appContext;
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    /**
     * The first call builds the LocationHelper inside the lock, which starts updates. The re-check
     * inside the lock stops two racing callers from creating two helpers. The value returned right
     * after creation is 0.0 unless a fix has already arrived.
     */
    public double getLatitude(){
        if(null == locationHelper){
            synchronized (lock){
                if(null == locationHelper){
                    locationHelper = new LocationHelper(appContext);
                }
            }
        }
        return locationHelper.getLatitude();
    }

    public double getLongitude(){
        if(null == locationHelper){
            synchronized (lock){
                if(null == locationHelper){
                    locationHelper = new LocationHelper(appContext);
                }
            }
        }
        return locationHelper.getLongitude();
    }



    public long getElapsedTime() {
        return timer.getElapsed();
    }


    public void onActivityStarted() {
        foregroundCount.incrementAndGet();
    }


    /**
     * `new Handler()` binds to the calling thread's looper, so calling `init` on the main thread
     * is what makes `mainHandler` a main-thread handler. `application` is set only when the given
     * context is itself an Application.
     */
    public void init(@NonNull Context context, boolean isDebug) {
        appContext = context.getApplicationContext();
        if (context instanceof Application) {
            application = (Application)context;
        }
        mainHandler = new Handler();
        // `setCallback` writes the same flag, so whichever of the two runs last decides `isDebug`.
        DebugFlags.enabled = isDebug;
    }


    /**
     * For example, two starts and one stop leave the count at 1, so the app is not reported as
     * background.
     */
    public boolean isBackground() {
        return foregroundCount.get() == 0;
    }

    public void resetTimer() {
        timer.reset();
    }

    public void setCallback(FeatureConfig config, boolean debug) {
        this.callback = config;
        DebugFlags.enabled = debug;
    }

}

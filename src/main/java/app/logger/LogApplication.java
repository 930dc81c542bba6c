/*
 * Base Application that installs the crash handler at startup and holds one static exit listener.
 * notifyExit calls that listener if one is set, and the crash handler calls notifyExit.
 */
package app.logger;

import android.app.Application;

import app.logger.crash.CrashHandler;

public abstract class LogApplication extends Application {

    private static ExitListener exitListener;

    public interface ExitListener {
        void onExit();
    }

    public static void setExitListener(ExitListener listener) {
        exitListener = listener;
    }

    public static void notifyExit() {
        ExitListener listener = exitListener;
        if (listener != null) {
            listener.onExit();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        CrashHandler.getInstance().init(this);
    }
}

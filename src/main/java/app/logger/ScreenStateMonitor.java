/*
 * Reports screen on and off to one listener. start stores the listener, registers a receiver for
 * the two screen broadcasts, and then reports the current state at once. That state is read from
 * PowerManager through a reflected isScreenOn method. stop unregisters the receiver, so it needs a
 * prior start.
 */
package app.logger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

import java.lang.reflect.Method;

public class ScreenStateMonitor {

    private Context context;
    private ScreenReceiver receiver;
    /**
     * Static, so every monitor rebinds it on construction; it stays null when the method is
     * absent.
     */
    private static Method isScreenOnMethod;

    private ScreenListener listener;

    public interface ScreenListener {
        void onScreenOn();

        void onScreenOff();
    }

    private class ScreenReceiver extends BroadcastReceiver {

        private String action = null;

        @Override
        public void onReceive(Context context, Intent intent) {
            // Other actions are ignored; the filter only asks for these two.
            action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                listener.onScreenOn();
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                listener.onScreenOff();
            }
        }

    }

    public ScreenStateMonitor(Context context) {
        this.context = context;
        receiver = new ScreenReceiver();
        try {
            isScreenOnMethod = PowerManager.class.getMethod("isScreenOn");
        } catch (NoSuchMethodException ignored) {
        }
    }

    private void updateState() {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (isScreenOn(pm)) {
            if (listener != null) {
                listener.onScreenOn();
            }
        } else {
            if (listener != null) {
                listener.onScreenOff();
            }
        }
    }

    /**
     * Returns false on any failure, including a null method, so the monitor then reports the
     * screen as off.
     */
    private static boolean isScreenOn(PowerManager powerManager) {
        boolean result = false;
        try {
            result = (boolean)isScreenOnMethod.invoke(powerManager);
        } catch (Exception ignored) {
        }
        return result;
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        context.registerReceiver(receiver, filter);
    }

    public void start(ScreenListener screenListener) {
        listener = screenListener;
        registerReceiver();
        // Runs after registration, so the listener learns the starting state without waiting for a
        // broadcast.
        updateState();
    }

    public void stop() {
        context.unregisterReceiver(receiver);
    }
}

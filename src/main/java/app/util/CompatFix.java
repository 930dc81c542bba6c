/*
 * isNeeded reports whether the watchdog class exists. apply reads that class's static INSTANCE by
 * reflection and calls stop on it; stop is declared on the superclass, which is why apply looks it
 * up there.
 */
package app.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * The fix that SnBaseLib.checkAndFix applies on old systems (API 23 and below): the finalizer
 * watchdog there kills the process with a TimeoutException when a finalize() runs long; the fix
 * stops that watchdog.
 */
public class CompatFix {

    private static final String WATCHDOG = "java.lang.Daemons$FinalizerWatchdogDaemon";

    public static boolean isNeeded() {
        try {
            Class.forName(WATCHDOG);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    public static void apply() {
        try {
            Class<?> clazz = Class.forName(WATCHDOG);
            Field instance = clazz.getDeclaredField("INSTANCE");
            instance.setAccessible(true);
            Object watchdog = instance.get(null);
            Method stop = clazz.getSuperclass().getDeclaredMethod("stop");
            stop.setAccessible(true);
            stop.invoke(watchdog);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}

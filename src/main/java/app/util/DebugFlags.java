/*
 * Both flags are volatile, so a write on one thread is seen on every other thread without locking.
 */
package app.util;

/**
 * Process-wide debug switches: enabled (SnBaseLib.init and setCallback set it) and whether the
 * logger looks up the calling class and line for each message.
 */
public class DebugFlags {

    public static volatile boolean enabled;

    public static volatile boolean captureCallerInfo;
}

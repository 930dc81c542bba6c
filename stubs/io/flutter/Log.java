// Stand-in for the Flutter embedding (io.flutter, not served by any registry). No Flutter engine runs here:
// the embedding's log, handed on to android.util.Log.
package io.flutter;

public final class Log {
    private Log() {
    }

    public static void d(String tag, String message) {
        android.util.Log.d(tag, message);
    }

    public static void e(String tag, String message) {
        android.util.Log.e(tag, message);
    }
}

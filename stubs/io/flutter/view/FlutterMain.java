// Stand-in for the Flutter embedding (io.flutter, not served by any registry). No Flutter engine runs here:
// there is no engine library to load, so initialization does nothing.
package io.flutter.view;

import android.content.Context;

public final class FlutterMain {
    private FlutterMain() {
    }

    public static void startInitialization(Context applicationContext) {
    }
}

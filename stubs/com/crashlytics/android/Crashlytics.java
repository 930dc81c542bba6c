// Stand-in for Crashlytics (Fabric; com.crashlytics.sdk.android is not served by any registry). No crash
// report goes anywhere from here: core.log writes to the device log.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    private static final Crashlytics INSTANCE = new Crashlytics();

    public final Core core = new Core();

    public static Crashlytics getInstance() {
        return INSTANCE;
    }

    public static class Core {
        public void log(String message) {
            Log.i("Crashlytics", message);
        }
    }
}

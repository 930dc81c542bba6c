// Stand-in for the Flutter embedding (io.flutter, not served by any registry). No Flutter engine runs here:
// the v1 plugin registrar.
package io.flutter.plugin.common;

import android.content.Context;

public interface PluginRegistry {
    interface Registrar {
        Context context();

        BinaryMessenger messenger();
    }
}

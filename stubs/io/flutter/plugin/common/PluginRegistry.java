// Stand-in for the Flutter embedding (io.flutter, not served by any registry). No Flutter engine runs here:
// the v1 plugin registrar.
package io.flutter.plugin.common;

public interface PluginRegistry {
    interface Registrar {
        BinaryMessenger messenger();
    }
}

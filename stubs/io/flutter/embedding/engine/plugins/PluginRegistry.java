// Stand-in for the Flutter embedding (io.flutter, not served by any registry). No Flutter engine runs here:
// the engine's plugin registry, which attaches each plugin added to it.
package io.flutter.embedding.engine.plugins;

public interface PluginRegistry {
    void add(FlutterPlugin plugin);
}

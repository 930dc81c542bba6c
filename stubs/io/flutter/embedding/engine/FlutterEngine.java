// Stand-in for the Flutter embedding (io.flutter, not served by any registry). No Flutter engine runs here:
// the engine handle and its Dart executor.
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;

public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();
    private final Context context;
    private final PluginRegistry plugins = new PluginRegistry() {
        @Override
        public void add(FlutterPlugin plugin) {
            // Attaches on every add; Flutter's registry skips, with a warning, a plugin whose
            // class it already holds.
            plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(context, FlutterEngine.this));
        }
    };

    public FlutterEngine(Context context) {
        this.context = context.getApplicationContext();
    }

    public PluginRegistry getPlugins() {
        return plugins;
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }
}

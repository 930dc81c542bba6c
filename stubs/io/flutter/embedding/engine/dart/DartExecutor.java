// Stand-in for the Flutter embedding (io.flutter, not served by any registry). No Flutter engine runs here:
// the messenger to the Dart side.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;

public class DartExecutor implements BinaryMessenger {
}

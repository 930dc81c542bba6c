// Stand-in for the Flutter embedding (io.flutter, not served by any registry). No Flutter engine runs here:
// the channel transport to the Dart side.
package io.flutter.plugin.common;

public interface BinaryMessenger {
}

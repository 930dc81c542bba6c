// Stand-in for the Flutter embedding (io.flutter, not served by any registry). No Flutter engine runs here:
// the channel transport to the Dart side, which hands the calls that come on a channel to its handler
// (uncoded: there is no Dart side to encode them).
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /**
     * Flutter's takes a BinaryMessageHandler of encoded bytes, not a MethodCallHandler.
     */
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);
}

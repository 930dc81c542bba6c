// Stand-in for the Flutter embedding (io.flutter, not served by any registry). No Flutter engine runs here:
// the codec that hands call arguments over as JSON objects.
package io.flutter.plugin.common;

public final class JSONMethodCodec implements MethodCodec {
    public static final JSONMethodCodec INSTANCE = new JSONMethodCodec();

    private JSONMethodCodec() {
    }
}

// Stand-in for the Flutter embedding (io.flutter, not served by any registry). No Flutter engine runs here:
// only the render modes that a container is configured with.
package io.flutter.embedding.android;

public class FlutterView {
    public enum RenderMode {
        surface, texture
    }
}

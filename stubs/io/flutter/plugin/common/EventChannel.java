// Stand-in for the Flutter embedding (io.flutter, not served by any registry). No Flutter engine runs here:
// an event stream to Dart; with no Dart side nobody listens.
package io.flutter.plugin.common;

public final class EventChannel {
    private final BinaryMessenger messenger;
    private final String name;
    private StreamHandler handler;

    public EventChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setStreamHandler(StreamHandler handler) {
        // Only stored; Flutter registers it on the messenger. onListen never runs.
        this.handler = handler;
    }

    public interface StreamHandler {
        void onListen(Object arguments, EventSink events);

        void onCancel(Object arguments);
    }

    public interface EventSink {
    }
}

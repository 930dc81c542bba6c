// Stand-in for the Flutter embedding (io.flutter, not served by any registry). No Flutter engine runs here:
// a call from Dart: method name and arguments (a Map, or a JSONObject under JSONMethodCodec).
package io.flutter.plugin.common;

import org.json.JSONObject;

import java.util.Map;

public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        if (arguments instanceof Map) {
            return (T) ((Map<?, ?>) arguments).get(key);
        }
        if (arguments instanceof JSONObject) {
            return (T) ((JSONObject) arguments).opt(key);
        }
        // Flutter's throws ClassCastException for other non-null arguments; this returns null.
        return null;
    }
}

// Stand-in for the Flutter embedding (io.flutter, not served by any registry). No Flutter engine runs here:
// how a channel encodes its calls.
package io.flutter.plugin.common;

/**
 * Empty; Flutter's declares encode and decode methods.
 */
public interface MethodCodec {
}

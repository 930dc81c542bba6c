// Stand-in for the Flutter embedding (io.flutter, not served by any registry). No Flutter engine runs here:
// the application base that would start the engine's loader.
package io.flutter.app;

import android.app.Application;

/**
 * Unlike Flutter's, whose onCreate starts the engine's loader, this adds nothing to Application.
 */
public class FlutterApplication extends Application {
}

/*
 * Gives Dart device IDs, an elapsed-time value and a latitude and longitude from SnBaseLib and
 * DeviceId over the "sn_flutter_baselib" method channel. Both registration paths build a channel
 * and attach a fresh handler, and onMethodCall matches the method name against fixed strings. Only
 * onAttachedToEngine initialises SnBaseLib, and it does so once per process, guarded by the static
 * appContext.
 */
package flutter.base;

import android.content.Context;

import androidx.annotation.NonNull;

import app.util.DeviceId;
import app.util.SnBaseLib;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

public class FlutterBaseLibPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    /**
     * Static, so it is shared by every handler instance; once it is set, later engine attachments
     * skip SnBaseLib.init. registerWith never sets it.
     */
    private static Context appContext;
    /**
     * Plugin registration.
     */
    public static void registerWith(PluginRegistry.Registrar registrar) {
        final MethodChannel channel = new MethodChannel(registrar.messenger(), "sn_flutter_baselib");
        channel.setMethodCallHandler(new FlutterBaseLibPlugin());
    }

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
        if (appContext == null) {
            this.appContext = flutterPluginBinding.getApplicationContext();
            // Runs only on the first attachment, before this engine's channel starts taking calls.
            SnBaseLib.getInstance().init(appContext, false);
        }
        final MethodChannel mChannel = new MethodChannel(flutterPluginBinding.getFlutterEngine().getDartExecutor(), "sn_flutter_baselib");
        // The handler has no instance state, so a new instance answers the same as this one.
        mChannel.setMethodCallHandler(new FlutterBaseLibPlugin());
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        // Method names must match exactly, prefix included; any other name falls through to
        // notImplemented.
        if (call.method.equals("/Base/getServerTime")) {
            result.success(SnBaseLib.getInstance().getElapsedTime());
        } else if (call.method.equals("/Base/getDid")) {
            result.success(DeviceId.getDeviceIdV1());
        } else if (call.method.equals("/Base/getLdid")) {
            result.success(DeviceId.getDeviceId());
        } else if (call.method.equals("/Base/getLatitude")) {
            result.success(SnBaseLib.getInstance().getLatitude());
        } else if (call.method.equals("/Base/getLongitude")) {
            result.success(SnBaseLib.getInstance().getLongitude());
        } else {
            result.notImplemented();
        }
    }

    /**
     * Nothing is released on detach; SnBaseLib stays initialised and appContext stays set.
     */
    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
    }
}

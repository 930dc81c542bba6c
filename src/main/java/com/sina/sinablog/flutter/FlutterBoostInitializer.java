/*
 * Configures and starts FlutterBoost for the application. initialize starts Flutter's native
 * initialization when the Application is not a FlutterApplication. It then builds a config with a
 * router that forwards Flutter requests for native pages to PageRouter.openPage, debug mode on,
 * texture rendering and a lifecycle listener. When the engine is created, that listener attaches
 * the app's channels and plugins to it.
 */
package com.sina.sinablog.flutter;

import android.app.Application;
import android.util.Log;

import com.idlefish.flutterboost.FlutterBoost;
import com.idlefish.flutterboost.interfaces.INativeRouter;

import flutter.base.FlutterBaseLibPlugin;
import flutter.mqtt.MqttFlutterPlugin;
import io.flutter.app.FlutterApplication;
import io.flutter.embedding.android.FlutterView;
import io.flutter.view.FlutterMain;

public class FlutterBoostInitializer {

    /**
     * requestCode and extras from Flutter are not passed on; only context, url and params reach
     * PageRouter.
     */
    private static INativeRouter pageRouter = (context, url, params, requestCode, extras) -> {
        // 在有些时候我们从Android端打开一个Flutter页面， Flutter 端又需要打开一个新的Android页面。
        // 这里实现打开新页面的逻辑。
        PageRouter.openPage(context, url, params);
    };

    public static void initialize(Application application) {

        if (!(application instanceof FlutterApplication)) {
            // 当 application 不是 FlutterApplication 时需要手动执行 FlutterMain.startInitialization(application);
            FlutterMain.startInitialization(application);
        }

        FlutterBoost.ConfigBuilder builder =
                new FlutterBoost.ConfigBuilder(application, pageRouter)
                        .isDebug(true)
                        .renderMode(FlutterView.RenderMode.texture)
                        .lifecycleListener(new FlutterBoost.BoostLifecycleListener() {
                            @Override
                            public void onEngineDestroy() {
                                Log.i(FlutterLogTags.TAG, "onEngineDestroy");
                            }

                            @Override
                            public void onPluginsRegistered() {
                                Log.i(FlutterLogTags.TAG, "onPluginsRegistered");
                            }

                            @Override
                            public void onEngineCreated() {
                                // Registration happens in this callback because it needs the
                                // created engine's Dart executor and plugin list from
                                // engineProvider().
                                Log.i(FlutterLogTags.TAG, "onEngineCreated");


                                // 注册插件
                                SinaBasicLibPlugin.setupChannels(FlutterBoost.instance().engineProvider().getDartExecutor());
                                // Binds its channels to the same Dart executor as
                                // SinaBasicLibPlugin; the two plugins after it are added to the
                                // engine's plugin list instead.
                                BlogUseTimePlugin.register(FlutterBoost.instance().engineProvider().getDartExecutor());
                                FlutterBoost.instance().engineProvider().getPlugins().add(new MqttFlutterPlugin());
                                FlutterBoost.instance().engineProvider().getPlugins().add(new FlutterBaseLibPlugin());

                            }

                            @Override
                            public void beforeCreateEngine() {
                                Log.i(FlutterLogTags.TAG, "beforeCreateEngine");
                            }
                        });

        // Ties the start of the engine to the creation of any activity rather than to this init
        // call.
        builder.whenEngineStart(FlutterBoost.ConfigBuilder.ANY_ACTIVITY_CREATED);
        FlutterBoost.instance().init(builder.build());
    }
}

package com.sina.sinablog.flutter;

import android.app.Application;
import android.util.Log;

import io.flutter.app.FlutterApplication;
import io.flutter.embedding.android.FlutterView;
import io.flutter.view.FlutterMain;

public class FlutterBoostInitializer {

    /**
     * Runs when Flutter asks Android to open a page. Only context, url and params are passed on to
     * PageRouter.
     */
    private static f.i.a.s.d_2 pageRouter = (context, url, params, requestCode, extras) -> {
        // 在有些时候我们从Android端打开一个Flutter页面， Flutter 端又需要打开一个新的Android页面。
        // 这里实现打开新页面的逻辑。
        PageRouter.openPage(context, url, params);
    };

    public static void initialize(Application application) {

        if (!(application instanceof FlutterApplication)) {
            // 当 application 不是 FlutterApplication 时需要手动执行 FlutterMain.startInitialization(application);
            FlutterMain.startInitialization(application);
        }

        f.i.a.f_2.c builder =
                new f.i.a.f_2.c(application, pageRouter)
                        .k(true)
                        .m(FlutterView.RenderMode.texture)
                        .l(new f.i.a.f_2.b() {
                            @Override
                            public void a() {
                                Log.i(FlutterLogTags.TAG, "onEngineDestroy");
                            }

                            @Override
                            public void b() {
                                Log.i(FlutterLogTags.TAG, "onPluginsRegistered");
                            }

                            @Override
                            public void c() {
                                Log.i(FlutterLogTags.TAG, "onEngineCreated");


                                // 注册插件
                                SinaBasicLibPlugin.setupChannels(f.i.a.f_2.q().m().getDartExecutor());
                                // Both plugins register on the same Dart executor inside the
                                // callback that logs onEngineCreated. The time plugin's register
                                // also invokes "foo" at once.
                                BlogUseTimePlugin.register(f.i.a.f_2.q().m().getDartExecutor());

                            }

                            @Override
                            public void d() {
                                Log.i(FlutterLogTags.TAG, "beforeCreateEngine");
                            }
                        });

        builder.n(f.i.a.f_2.c.n);
        f.i.a.f_2.q().p(builder.h());
    }
}

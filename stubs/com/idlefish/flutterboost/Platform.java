// Stand-in for FlutterBoost 1.x (com.idlefish.flutterboost, a Flutter plugin no registry serves): the
// configuration that ConfigBuilder builds.
package com.idlefish.flutterboost;

import android.app.Application;

import com.idlefish.flutterboost.interfaces.INativeRouter;

import io.flutter.embedding.android.FlutterView;

public class Platform {
    Application application;
    INativeRouter router;
    boolean debug;
    FlutterView.RenderMode renderMode;
    FlutterBoost.BoostLifecycleListener lifecycleListener;
    int whenEngineStart;
}

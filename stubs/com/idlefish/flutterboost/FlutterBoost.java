// Stand-in for FlutterBoost 1.x (com.idlefish.flutterboost, a Flutter plugin no registry serves). No Flutter
// engine runs here: init keeps the configuration; the first container that opens creates the stand-in engine
// (no Dart runs) and tells the lifecycle listener, which registers the plugins; containers are tracked as they
// are created.
package com.idlefish.flutterboost;

import android.app.Application;

import com.idlefish.flutterboost.interfaces.IContainerManager;
import com.idlefish.flutterboost.interfaces.INativeRouter;

import io.flutter.embedding.android.FlutterView;
import io.flutter.embedding.engine.FlutterEngine;

public class FlutterBoost {
    private static final FlutterBoost INSTANCE = new FlutterBoost();

    private final ContainerManager containerManager = new ContainerManager();
    private Platform platform;
    private FlutterEngine engine;

    public static FlutterBoost instance() {
        return INSTANCE;
    }

    public void init(Platform platform) {
        this.platform = platform;
        engine = null;
    }

    public FlutterEngine engineProvider() {
        return engine;
    }

    /** Creates the engine once, between the listener's beforeCreateEngine and onEngineCreated. */
    public void doInitialFlutter() {
        if (engine != null) {
            return;
        }
        platform.lifecycleListener.beforeCreateEngine();
        engine = new FlutterEngine(platform.application);
        platform.lifecycleListener.onEngineCreated();
        platform.lifecycleListener.onPluginsRegistered();
    }

    public IContainerManager containerManager() {
        return containerManager;
    }

    public interface BoostLifecycleListener {
        void beforeCreateEngine();

        void onEngineCreated();

        void onPluginsRegistered();

        void onEngineDestroy();
    }

    public static class ConfigBuilder {
        public static final int IMMEDIATELY = 0;
        public static final int ANY_ACTIVITY_CREATED = 1;

        private final Platform platform = new Platform();

        public ConfigBuilder(Application application, INativeRouter router) {
            platform.application = application;
            platform.router = router;
        }

        public ConfigBuilder isDebug(boolean debug) {
            platform.debug = debug;
            return this;
        }

        public ConfigBuilder renderMode(FlutterView.RenderMode renderMode) {
            platform.renderMode = renderMode;
            return this;
        }

        public ConfigBuilder lifecycleListener(BoostLifecycleListener listener) {
            platform.lifecycleListener = listener;
            return this;
        }

        /**
         * Nothing in this stub reads whenEngineStart, so the engine starts only when a container
         * calls doInitialFlutter. In FlutterBoost 1.x, IMMEDIATELY starts the engine during init.
         */
        public ConfigBuilder whenEngineStart(int whenEngineStart) {
            platform.whenEngineStart = whenEngineStart;
            return this;
        }

        public Platform build() {
            return platform;
        }
    }
}

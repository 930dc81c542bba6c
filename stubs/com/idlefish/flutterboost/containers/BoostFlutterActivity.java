// Stand-in for FlutterBoost 1.x (com.idlefish.flutterboost, a Flutter plugin no registry serves). No Flutter
// engine runs here, so the container starts the stand-in engine, registers itself and shows no Flutter page.
package com.idlefish.flutterboost.containers;

import android.app.Activity;
import android.os.Bundle;

import com.idlefish.flutterboost.ContainerManager;
import com.idlefish.flutterboost.FlutterBoost;
import com.idlefish.flutterboost.interfaces.IContainerRecord;
import com.idlefish.flutterboost.interfaces.IFlutterViewContainer;

import java.util.Map;

import io.flutter.embedding.engine.FlutterEngine;

public class BoostFlutterActivity extends Activity implements IFlutterViewContainer {
    private IContainerRecord record;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FlutterBoost.instance().doInitialFlutter();
        record = ((ContainerManager) FlutterBoost.instance().containerManager()).recordCreate(this);
    }

    @Override
    protected void onDestroy() {
        ((ContainerManager) FlutterBoost.instance().containerManager()).recordDestroy(record);
        super.onDestroy();
    }

    @Override
    public String getContainerUrl() {
        return getIntent().getStringExtra("url");
    }

    @Override
    public Map getContainerUrlParams() {
        return (Map) getIntent().getSerializableExtra("params");
    }

    public FlutterEngine getFlutterEngine() {
        return FlutterBoost.instance().engineProvider();
    }
}

package com.sina.sinablog.fb;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class UseTimeFlutterPageActivity extends com.idlefish.flutterboost.containers.BoostFlutterActivity {

    // Intent extras handed to the Flutter page as its parameters
    private HashMap intentExtras = new HashMap();

    @Override
    protected void onCreate( Bundle bundle ) {
        Bundle extras = getIntent().getExtras();
        Set<String> keys = extras.keySet();
        // Copies each extra into the map under its own key.
        for (String key : keys) {
           Object value = extras.get(key);
           intentExtras.put(key,value);
        }
        super.onCreate(bundle) ;
        // Follows super.onCreate, after the base activity's own setup.
        com.sina.sinablog.flutter.BlogUseTimePlugin.register(getFlutterEngine().getDartExecutor()) ;
    }

    @Override
    public String getContainerUrl() {
        return "flutter://useTime";
    }

    @Override
    public Map getContainerUrlParams() {
        // Returns the map itself rather than a copy.
        return intentExtras;
    }
}

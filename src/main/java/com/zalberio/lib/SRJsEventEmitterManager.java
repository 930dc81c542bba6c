/*
 * React Native bridge module that passes events in both directions. It exposes event names and
 * navigation type numbers to JavaScript as constants. It forwards events from JavaScript to
 * SRMsgCenter on the UI thread, and it emits app events back to JavaScript through
 * RCTNativeAppEventEmitter.
 */
package com.zalberio.lib;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.modules.core.RCTNativeAppEventEmitter;

import java.util.Map;

public class SRJsEventEmitterManager extends ReactContextBaseJavaModule {

    public SRJsEventEmitterManager(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "SRJsEventEmitterManager";
    }

    @Override
    public Map<String, Object> getConstants() {
        // The navigation type numbers 0 to 3 are the same values that naviToModule in
        // SRModuleViewActivity compares against the "naviType" it reads from JS.
        final Map<String, Object> constants = MapBuilder.newHashMap();
        constants.put("SRJsEventTest","SRJsEventTest");
        constants.put("SRJsEventNavi","SRJsEventNavi");
        constants.put("SRAppEventTest","SRAppEventTest");
        constants.put("SRJsEventClose","SRJsEventClose");
        constants.put("SRJsEventPop","SRJsEventPop");
        constants.put("SRAppEventWebViewBundleLinkClick","SRAppEventWebViewBundleLinkClick");
        constants.put("SRJsEventNaviType_None",0);
        constants.put("SRJsEventNaviType_Default",1);
        constants.put("SRJsEventNaviType_Replace",2);
        constants.put("SRJsEventNaviType_Modal",3);
        return constants;
    }

    @ReactMethod
    public void sendJsEventToApp(final String eventName, String moduleID, final ReadableMap data) {

        // An empty moduleID from JS becomes null before it is forwarded. A null moduleID also
        // stays null, because "".equals(null) is false.
        String moduleId = null;
        if (!"".equals(moduleID)) {
            moduleId = moduleID;
        }
        // The value is copied into a final local so the anonymous Runnable can capture it.
        final String finalModuleId = moduleId;
        // Bridge methods are not called on the main thread, so the dispatch is posted to the
        // UI thread, where receivers may touch views.
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SRMsgCenter.getInstance().receiveNotificationFromJs(eventName, finalModuleId, data);
            }
        });
    }

    /**
     * The event is emitted on the React context this module was constructed with, not on an
     * activity's current context.
     */
    public void sendAppEventToJs(String eventName, Object data) {

        getReactApplicationContext().getJSModule(RCTNativeAppEventEmitter.class)
                .emit(eventName, data);
    }
}

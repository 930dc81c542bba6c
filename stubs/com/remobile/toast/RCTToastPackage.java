// Stand-in for the React Native toast package of @remobile/react-native-toast (an npm package whose Java
// no Maven registry serves): registers the native module "RCTToast", whose show({message, duration})
// hands on to android.widget.Toast.
package com.remobile.toast;

import android.widget.Toast;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * Registers only the RCTToast module. Its show reads message and duration ("long" gives a long
 * toast, anything else a short one) and ignores position, which the remobile module uses to place
 * the toast.
 */
public class RCTToastPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.<NativeModule>singletonList(new ToastModule(reactContext));
    }

    @Override
    public List<Class<? extends JavaScriptModule>> createJSModules() {
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    static class ToastModule extends ReactContextBaseJavaModule {
        ToastModule(ReactApplicationContext reactContext) {
            super(reactContext);
        }

        @Override
        public String getName() {
            return "RCTToast";
        }

        @ReactMethod
        public void show(ReadableMap options) {
            final String message = options.getString("message");
            final int duration = options.hasKey("duration") && "long".equals(options.getString("duration"))
                    ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
            final ReactApplicationContext context = getReactApplicationContext();
            context.runOnUiQueueThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, message, duration).show();
                }
            });
        }
    }
}

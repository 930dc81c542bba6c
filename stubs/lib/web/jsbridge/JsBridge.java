// Stand-in for the JsBridge WebView library that the code names lib.web.jsbridge (its origin is not
// identified, so no registry serves it): a WebView whose pages and the app call each other's named
// handlers. Messages are JSON: {handlerName, data, callbackId} for a call and {responseId, responseData}
// for its answer; the page sends through the "JsBridgeNative" interface, the app through
// window.JsBridge._handleMessageFromNative, which BridgeWebViewClient installs on each page.
package lib.web.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class JsBridge extends WebView {
    static final String NATIVE_INTERFACE = "JsBridgeNative";
    private static final String TAG = "JsBridge";

    private final Map<String, JsHandler> handlers = new HashMap<>();
    private final Map<String, JsCallback> callbacks = new HashMap<>();
    private int lastCallbackId;

    public JsBridge(Context context) {
        super(context);
        init();
    }

    public JsBridge(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public JsBridge(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void send(final String message) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        receive(message);
                    }
                });
            }
        }, NATIVE_INTERFACE);
        setWebViewClient(new BridgeWebViewClient(this));
    }

    public void registerHandler(String handlerName, JsHandler handler) {
        handlers.put(handlerName, handler);
    }

    public void callHandler(String handlerName) {
        callHandler(handlerName, null, null);
    }

    public void callHandler(String handlerName, JSONObject data) {
        callHandler(handlerName, data, null);
    }

    public void callHandler(String handlerName, JSONObject data, JsCallback callback) {
        JSONObject message = new JSONObject();
        try {
            message.put("handlerName", handlerName);
            message.putOpt("data", data);
            if (callback != null) {
                String callbackId = "java_cb_" + (++lastCallbackId);
                callbacks.put(callbackId, callback);
                message.put("callbackId", callbackId);
            }
        } catch (JSONException e) {
            Log.w(TAG, "callHandler " + handlerName, e);
            return;
        }
        dispatch(message);
    }

    void dispatch(JSONObject message) {
        evaluateJavascript("window.JsBridge&&JsBridge._handleMessageFromNative("
                + JSONObject.quote(message.toString()) + ")", null);
    }

    /** Handles one message from the page: an answer to an app call, or a call of a registered handler. */
    void receive(String json) {
        final JSONObject message;
        try {
            message = new JSONObject(json);
        } catch (JSONException e) {
            Log.w(TAG, "bad message " + json, e);
            return;
        }
        if (message.has("responseId")) {
            JsCallback callback = callbacks.remove(message.optString("responseId"));
            if (callback != null) {
                callback.onCallback(message.opt("responseData"));
            }
            return;
        }
        JsHandler handler = handlers.get(message.optString("handlerName"));
        if (handler == null) {
            return;
        }
        final String callbackId = message.has("callbackId") ? message.optString("callbackId") : null;
        handler.handle(message.opt("data"), new JsCallback() {
            @Override
            public void onCallback(Object data) {
                if (callbackId == null) {
                    return;
                }
                JSONObject response = new JSONObject();
                try {
                    response.put("responseId", callbackId);
                    response.putOpt("responseData", data);
                } catch (JSONException e) {
                    Log.w(TAG, "answer " + callbackId, e);
                    return;
                }
                dispatch(response);
            }
        });
    }

    public interface JsHandler {
        void handle(Object data, JsCallback callback);
    }

    public interface JsCallback {
        void onCallback(Object data);
    }
}

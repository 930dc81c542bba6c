// Stand-in for the JsBridge WebView library that the code names lib.web.jsbridge (not identified, so no
// registry serves it): the client that installs the page side of the bridge, window.JsBridge, when a
// page has loaded (see JsBridge for the messages).
package lib.web.jsbridge;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class BridgeWebViewClient extends WebViewClient {
    static final String BRIDGE_SCRIPT = "(function(){if(window.JsBridge)return;var h={},c={},n=0;"
            + "function s(m){" + JsBridge.NATIVE_INTERFACE + ".send(JSON.stringify(m));}"
            + "window.JsBridge={registerHandler:function(k,f){h[k]=f;},"
            + "callHandler:function(k,d,f){var m={handlerName:k,data:d};"
            + "if(f){var i='js_cb_'+(++n);c[i]=f;m.callbackId=i;}s(m);},"
            + "_handleMessageFromNative:function(j){var m=JSON.parse(j),f;"
            + "if(m.responseId){f=c[m.responseId];delete c[m.responseId];if(f)f(m.responseData);return;}"
            + "f=h[m.handlerName];if(f)f(m.data,function(r){if(m.callbackId)s({responseId:m.callbackId,responseData:r});});}};"
            + "document.dispatchEvent(new Event('JsBridgeReady'));})();";

    private final JsBridge webView;

    public BridgeWebViewClient(JsBridge webView) {
        this.webView = webView;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        webView.evaluateJavascript(BRIDGE_SCRIPT, null);
    }
}

/*
 * Exposes methods that page script in a WebView calls with string arguments. Each report method
 * calls b(url) on a new record, fills the record from the parsed strings and passes it to
 * HarvestSima.send; logDebug and logInfo only pass text to ALog. Script values arrive as text,
 * often "undefined", so every number is parsed here. Each method catches its own Exceptions, so
 * none is thrown back into the page.
 */
package com.calridex.agent.android.instrumentation;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.calridex.agent.android.harvest.HarvestSima;
import com.calridex.agent.android.instrumentation.webview.JSAction;
import com.calridex.agent.android.instrumentation.webview.JSActionAjax;
import com.calridex.agent.android.instrumentation.webview.WUtil;
import com.calridex.agent.android.instrumentation.webview.WebViewTransaction;
import com.calridex.agent.android.logging.ALog;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class SNJavaScriptBridge {

    private HashMap<String, Object> jExtraData;
    public SNJavaScriptBridge(){
        jExtraData = new HashMap<>(1);
        jExtraData.put("webview", true);
    }

    /**
     * Returns an empty map for null, "undefined" or input of 4 characters or fewer, such as "{}"
     * or "null". A parse error keeps the keys read before it.
     */
    private static synchronized HashMap<String, Object> JsonStringToExtraData(String jExtraDataInfo){
        // A capacity of 2 is only the starting size; the map grows to hold any number of keys.
        HashMap<String, Object> map = new HashMap<>(2);
        if (jExtraDataInfo != null && jExtraDataInfo.length() > 4 && !jExtraDataInfo.equals("undefined")) {
            try{
                JSONObject jObject = new JSONObject(jExtraDataInfo);
                Iterator<String> iterator  = jObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    // Values are stored as JSONObject.get returns them, so nested objects and
                    // arrays stay JSON types rather than becoming maps or lists.
                    Object value = jObject.get(key);
                    map.put(key, value);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return map;
    }

    /**
     * -1 marks a missing timing: "undefined", "", "12.5" or values beyond int range all give -1.
     */
    private int getResonableInt(String data){
        try{
            // For example, "250" gives 250 and "-3" gives -3; negative values pass through
            // unchanged.
            return Integer.parseInt(data);
        }catch (Exception e){
            return -1;
        }
    }

    /**
     * Only screens empty and "undefined"; input like "abc" still reaches parseInt, which throws
     * and drops the whole report.
     */
    private boolean ifCanTurnNum(String str){
        if (TextUtils.isEmpty(str) || str.equals("undefined"))
            return false;
        return true;
    }

    @JavascriptInterface
    public void javascriptError(String url, String view, String msg
            ,String lineNumber, String columnNumber, String stacktrace, String type
            ,String level){
        // Any exception here drops the report without logging.
        try {
            // Zero or negative positions are sent as 0.
            int lineNumber_int = 0;
            int columnNumber_int = 0;
            // "undefined" and "" skip parsing and leave 0.
            if (ifCanTurnNum(lineNumber)) {
                // The value is parsed twice, once to test it and once to keep it. "-5" or "0" fail
                // the test and leave 0, while "12" gives 12.
                if (Integer.parseInt(lineNumber) > 0) {
                    lineNumber_int = Integer.parseInt(lineNumber);
                }
            }
            if (ifCanTurnNum(columnNumber)) {
                if (Integer.parseInt(columnNumber) > 0) {
                    columnNumber_int = Integer.parseInt(columnNumber);
                }
            }

            JSAction jsa = new JSAction();
            // The result of b(url) is used here only as a null check.
            String msgLevel = jsa.b(url);
            // view is passed through WUtil.f, and the result is set on jsa.
            jsa.a(WUtil.f(view));
            // Even when b(url) returns null the error is still sent; only the two WUtil calls are
            // skipped.
            if (msgLevel == null) {
                ALog.e("logJsError-->url is unSanitize, continue collect");
            } else {
                WUtil.a(jsa);
                WUtil.b(jsa);
            }
            // Line and column are already 0 or more; msg, url, level and type are passed on as
            // strings.
            jsa.a(msg, lineNumber_int, columnNumber_int, url, level, type);
            // Every call that gets this far reaches HarvestSima.send; this method applies no limit
            // of its own.
            HarvestSima.send(jsa);
        } catch (Exception e) {
        }
    }

    @JavascriptInterface
    public void logDebug(String msg){
        // Only logs; nothing is sent.
        ALog.d("logDebug-->"+ msg);
    }

    @JavascriptInterface
    public void logInfo(String msg){
        ALog.i("logInfo->"+ msg);
    }

    @JavascriptInterface
    public void logNetwork(String jExtraDataInfo, String url, String method, long navision_start, String sent, String loading, String responseDataSize,
                           String httpCode, String view) {
        // Logged before any check, so calls that are rejected later still leave a log line.
        ALog.webview("logNetwork-->method:" + method + ",path:" + jExtraDataInfo + ",url:" + url + ",latency:" + sent + ",httpstatuscode:" + httpCode + ",responseDataSize:" + responseDataSize + ",sent:" + loading + ",start:" + navision_start + ".");
        try {
            // A url without "://" gets jExtraDataInfo joined in front of it, for example a base of
            // "B" and a url of "/list" give "B/list". A url that already contains "://" stays as
            // it is.
            if (!TextUtils.isEmpty(jExtraDataInfo) && !url.equals("undefined") && !jExtraDataInfo.equals("undefined") && !url.contains("://")) {
                url = jExtraDataInfo + url;
                ALog.webview("merge path and url,new url is :" + url);
            }
            JSActionAjax jsac = new JSActionAjax();
            String msgLevel = jsac.b(url);
            // Unlike javascriptError, a null result from b(url) drops the whole report here.
            if (msgLevel == null) {
                ALog.webview("logNetwork-->url is unSanitize, stop collect");
                return;
            }
            WUtil.a(jsac);
            WUtil.b(jsac);
            // method is passed through WUtil.f before it is set on the record.
            jsac.a(WUtil.f(method));
            // The first field that fails to parse stops the remaining setters.
            jsac.a(Long.parseLong(loading));
            jsac.b(Long.parseLong(responseDataSize));
            // httpCode is handed to WUtil.a together with the record instead of being set on it
            // directly.
            WUtil.a(jsac, Integer.parseInt(httpCode));
            jsac.a(Long.valueOf(navision_start));
            // sent is parsed as an int, so a value such as "12.5", or one above the int range,
            // throws and the report is dropped.
            jsac.a(Integer.parseInt(sent));
            HarvestSima.send(jsac);
        } catch (Exception e) {
            // Any Exception from parsing or from the record calls is only logged; nothing reaches
            // the page.
            ALog.webview("create new AjaxTransaction occur an Error,", e);
        }
    }

   @JavascriptInterface
   public void logView(String url, String refer_url, String time_block_zero, String time_doc_loading, String time_doc_ready, String time_doc_loaded,
                       String time_dom_loading, String time_dom_loaded, String time_first_paint, String time_doc_appcache, String time_doc_unload,
                       String time_load, String time_domcontentload, String time_connect, String time_redirect, String time_domain_lookup,
                       String time_fetchstart, String data2, String view, String time_extra) {
       WebViewTransaction wvt;
       try {
           wvt = new WebViewTransaction();
           // A null result stops the collection before any timing is parsed.
           String msgLevel = wvt.b(url);
           if (msgLevel == null) {
               ALog.i("logView-->url is unSanitize, stop collect");
               return;
           }
           // Catches Throwable so that Errors raised while building the transaction are logged as
           // well.
           try {
               WUtil.a(wvt);
               WUtil.b(wvt);
               wvt.a(WUtil.f(refer_url));

               // Every timing goes through getResonableInt, so unlike in logNetwork a bad value
               // becomes -1 instead of dropping the report. view is passed as the raw string,
               // without WUtil.f.
               wvt.a(url, getResonableInt(time_block_zero), getResonableInt(time_doc_loading), getResonableInt(time_doc_ready),
                       getResonableInt(time_doc_loaded), getResonableInt(time_dom_loading), getResonableInt(time_dom_loaded),
                       getResonableInt(time_first_paint), getResonableInt(time_doc_appcache), getResonableInt(time_doc_unload),
                       getResonableInt(time_load), getResonableInt(time_domcontentload), getResonableInt(time_connect),
                       getResonableInt(time_redirect), getResonableInt(time_domain_lookup), getResonableInt(time_fetchstart),
                       getResonableInt(data2), view, getResonableInt(time_extra));

               // The report is sent before the debug line, so a failure inside toJsonString is
               // caught after the send has already happened.
               HarvestSima.send(wvt);
               ALog.webview("logView--->create new webViewTransaction:" + wvt.toJsonString());
           } catch (Throwable e) {
               ALog.webview("logView-->create new webViewTransaction occur an Error,", e);
           }
       } catch (Exception e) {
       }
    }
}

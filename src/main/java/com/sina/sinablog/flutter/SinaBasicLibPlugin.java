/*
 * Native side of the "sina_basic_lib" Flutter method channel, handling HTTP requests, page-scoped
 * cancellation, SIMA analytics events and a platform-version query. An HTTP call stores its
 * Flutter Result and FlutterRequest in two static maps keyed by the caller's tId. Either the
 * request callback answers and removes both entries, or a pageCancel whose scope prefixes the tId
 * removes them, dispatches the request and answers with a "cancel" error. setupChannels or
 * registerWith must run before Flutter can reach the handler; whichever runs first creates the
 * single static channel.
 */
package com.sina.sinablog.flutter;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sina.simasdk.event.SIMACommonEvent;
import com.sina.sinablog.models.jsondata.DataCommonFlutter;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.network.FlutterRequest;
import com.sina.sinablog.reactNative.BlogRNUtils;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.JSONMethodCodec;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;
import io.flutter.plugin.common.PluginRegistry.Registrar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** SinaBasicLibPlugin */
public class SinaBasicLibPlugin implements MethodCallHandler {

  static String TAG = "SinaBasicLibPlugin";

  /**
   * Both maps are static, so they are shared by every handler instance.
   */
  static Map<String, MethodChannel.Result> pendingResults = new HashMap<>();
  static Map<String, FlutterRequest> pendingCalls = new HashMap<>();

  /**
   * Created once; later calls to setupChannels or registerWith reuse it.
   */
  private static MethodChannel channel = null;

  public static MethodChannel getChannel() {
    return channel;
  }

  private void handleHttpRequest(@NonNull MethodCall call, Result result) {
    // The cast holds because the channel uses JSONMethodCodec, which decodes map arguments into
    // JSONObject.
    JSONObject req = (JSONObject) call.arguments;

    JSONObject params = req.optJSONObject(ChannelArgKeys.PARAMS);
    JSONObject headers = req.optJSONObject(ChannelArgKeys.HEADER);
    String method = req.optString(ChannelArgKeys.METHOD);
    String url = req.optString(ChannelArgKeys.URL);
    String tId = req.optString(ChannelArgKeys.T_ID);
    String scope = req.optString(ChannelArgKeys.PG);

    // A tId like "pageA;7" yields scope "pageA", overriding the "pg" argument. A tId without ';'
    // keeps the pg value.
    if (tId.contains(";")) {
      scope = tId.split(";")[0];
    }

    // Each value is stringified, e.g. 5 becomes "5" and true becomes "true"; keys whose opt
    // returns null are skipped.
    Iterator<String> keys = params.keys();
    Map<String, Object> paramsMap = new HashMap<>();
    while (keys.hasNext()) {

      String key = keys.next();

      Object obj = params.opt(key);

      if (obj != null) {
        paramsMap.put(key, String.valueOf(obj));
      }
    }

    // headersMap stays null when Flutter sends no header object.
    Map<String, String> headersMap = null;
    if (headers != null) {
      headersMap = new HashMap<>();
      BlogRNUtils.appendJson2Map(headers, headersMap);
    }

    // 记录请求对应的 Result，回调时取用
    if (!pendingResults.containsKey(tId)) {
      pendingResults.put(tId, result);
    }

    FlutterRequest request = new FlutterRequest(url, method, paramsMap, headersMap);
    // The callbacks look up both maps by getTag(), which relies on it returning the tId passed to
    // this constructor.
    request.execute(new FlutterRequest.FlutterCallback(tId, scope) {
      @Override
      public void onRequestFail(ResponseResult<DataCommonFlutter> response) {
        // The response detail becomes the Flutter error code and the response tag becomes its
        // message.
        pendingResults.get(getTag()).error(response.getDetail(), response.getTag(), null);

        // 归还Result
        pendingResults.remove(getTag());
        pendingCalls.remove(getTag());
      }

      @Override
      public void onRequestSucc(Object data) {
        DataCommonFlutter entity = (DataCommonFlutter) data;
        Result result = pendingResults.get(getTag());
        try {
          // On a non-success response, the body's "code" and "msg" become the error, e.g.
          // {"code":"1001","msg":"x"} gives error("1001","x"). Unparseable data gives code "-1".
          JSONObject resultJson = new JSONObject(entity.getOriginData());

          if (entity.isSucc()) {
            result.success(resultJson);
          } else {
            result.error((String) resultJson.get("code"), (String) resultJson.get("msg"), null);
          }
        } catch (JSONException e) {
          // TODO 结构解析异常要谨慎处理
          result.error("-1", "json 解析失败", null);
        } finally {
          // 归还Result
          pendingResults.remove(getTag());
          pendingCalls.remove(getTag());
        }
      }
    });

    // Stored after execute so handlePageCancel can find the request and dispatch it.
    if (!pendingCalls.containsKey(tId)) {
      pendingCalls.put(tId, request);
    }
  }

  private void handlePageCancel(@NonNull MethodCall call, Result result) {
    JSONObject req = (JSONObject) call.arguments;

    String scope = req.optString(ChannelArgKeys.PG);

    Log.d(TAG, "handlerPageCancel: " + scope);

    if (!TextUtils.isEmpty(scope)) {
      List<String> cancelRet = new ArrayList<>();
      // The match is a plain prefix test: scope "pageA" selects "pageA;1" and also "pageAB;1".
      for (String tId : pendingResults.keySet()) {
        if (tId.startsWith(scope)) {
          cancelRet.add(tId);
        }
      }

      // Ids are collected first because removing entries while iterating keySet would throw
      // ConcurrentModificationException.
      if (!cancelRet.isEmpty()) {
        for (String tId : cancelRet) {
          Log.d(TAG, "handlerPageCancel: " + tId);
          Result r = pendingResults.remove(tId);
          FlutterRequest c = pendingCalls.remove(tId);
          c.dispatch(tId);
          // The cancelled Flutter call is answered here, since the removed entries are no longer
          // reachable by the request callbacks.
          r.error("cancel", "page cancelled", null);
        }
      }
    }
    // The pageCancel call itself succeeds with null; an empty scope cancels nothing.
    result.success(null);
  }

  private void handleSimaEvent(@NonNull MethodCall call, Result result) {
    JSONObject req = (JSONObject) call.arguments;

    String eventType = req.optString(ChannelArgKeys.EVENT_TYPE);
    String eventKey = req.optString(ChannelArgKeys.EVENT_KEY);
    String eventMethod = req.optString(ChannelArgKeys.EVENT_METHOD);
    String eventRef = req.optString(ChannelArgKeys.EVENT_REF);
    String eventSrc = req.optString(ChannelArgKeys.EVENT_SRC);
    String eventChannel = req.optString(ChannelArgKeys.EVENT_CHANNEL);
    JSONObject eventAttribute = req.optJSONObject(ChannelArgKeys.EVENT_ATTRIBUTE);

    // Attribute values are passed unchanged, unlike handleHttpRequest, which stringifies its
    // params.
    Map<String, Object> eventAttributeMap = new HashMap<>();
    Iterator<String> keys = eventAttribute.keys();
    while (keys.hasNext()) {

      String key = keys.next();

      Object obj = eventAttribute.opt(key);

      eventAttributeMap.put(key, obj);
    }

    SIMACommonEvent simaEvent = new SIMACommonEvent(eventKey, eventType);

    simaEvent.setEventChannel(eventChannel);
    simaEvent.setEventMethod(eventMethod);
    simaEvent.setEventRef(eventRef);
    simaEvent.setEventSrc(eventSrc);
    simaEvent.setCustomAttributes(eventAttributeMap);

    simaEvent.sendtoAll();

    result.success(null);
  }

  @Override
  public void onMethodCall(@NonNull MethodCall call, @NonNull Result result) {
    // The reply is "Android " followed by the OS release string, e.g. "Android 13".
    if (call.method.equals("getPlatformVersion")) {
      result.success("Android " + Build.VERSION.RELEASE);
    } else if (call.method.equals(ChannelMethodNames.HTTP_REQUEST)) {
      handleHttpRequest(call, result);
    } else if (call.method.equals(ChannelMethodNames.PAGE_CANCEL)) {
      handlePageCancel(call, result);
    } else if (call.method.equals(ChannelMethodNames.SIMA)) {
      handleSimaEvent(call, result);
    } else {
      result.notImplemented();
    }
  }

  /**
   * The channel is created only on the first call. The event channel is rebuilt on every call with
   * no-op handlers, so nothing is streamed. The method then invokes "foo" on the Dart side and
   * logs a successful reply, while errors and missing handlers are ignored.
   */
  public static void setupChannels(BinaryMessenger messenger) {
    // 只有第一次
    if (channel == null) {
      channel = new MethodChannel(messenger, "sina_basic_lib", JSONMethodCodec.INSTANCE);

      channel.setMethodCallHandler(new SinaBasicLibPlugin());
    }

    EventChannel event = new EventChannel(messenger, "sina_basic_lib_event");
    event.setStreamHandler(new EventChannel.StreamHandler() {
      @Override
      public void onListen(Object arguments, EventChannel.EventSink events) {

      }

      @Override
      public void onCancel(Object arguments) {

      }
    });

    channel.invokeMethod("foo", null, new Result() {
      @Override
      public void success(@Nullable Object result) {
        Log.d(TAG, "success: " + (String) result);
      }

      @Override
      public void error(String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails) {

      }

      @Override
      public void notImplemented() {

      }
    });
  }

  /**
   * Performs the same one-time channel creation as setupChannels through the registrar's
   * messenger, but creates no event channel and sends no "foo" call.
   */
  public static void registerWith(Registrar registrar) {

    // 只有第一次
    if (channel == null) {
      channel = new MethodChannel(registrar.messenger(), "sina_basic_lib", JSONMethodCodec.INSTANCE);

      channel.setMethodCallHandler(new SinaBasicLibPlugin());
    }
  }

  /**
   * Keys read from the JSON argument object of incoming calls.
   */
  interface ChannelArgKeys {
    String PARAMS = "params";
    String REQ = "req";
    String HEADER = "header";
    String METHOD = "method";
    String URL = "url";
    String T_ID = "tId";
    String PG = "pg";

    // sima event
    String EVENT_TYPE = "eventType";
    String EVENT_KEY = "eventKey";
    String EVENT_METHOD = "eventMethod";
    String EVENT_REF = "eventRef";
    String EVENT_SRC = "eventSrc";
    String EVENT_CHANNEL = "eventChannel";
    String EVENT_ATTRIBUTE = "eventAttribute";
  }

  /**
   * Method names that onMethodCall dispatches on; any other name except "getPlatformVersion" gets
   * notImplemented.
   */
  interface ChannelMethodNames {
    String HTTP_REQUEST = "httpRequest";
    String PAGE_CANCEL = "pageCancel";
    String SIMA = "sima";
  }
}

/*
 * Serves the "blog_use_time" method channel, answering Flutter calls with the platform version or
 * with the usage-time ranking fetched over the network. Each registration method binds a new
 * handler instance to that channel. register also opens an event channel whose handlers do
 * nothing, and it sends a "foo" call to Dart. onMethodCall dispatches on the method name and
 * answers each call through its Result; the ranking answer arrives later, from the request
 * callbacks.
 */
package com.sina.sinablog.flutter;

import android.os.Build;
import android.util.Log;

import com.sina.sinablog.models.jsondata.DataRankList;
import com.sina.sinablog.network.ActiveTimeApi;
import com.sina.sinablog.network.ResponseResult;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

/**
 * 使用时长排行接口的 Flutter 插件.
 */
public class BlogUseTimePlugin implements MethodChannel.MethodCallHandler {
    interface ChannelMethodNames {
        String RANK_LIST_METHOD = "reqRankList";
    }
    private static final String TAG = "BlogUseTimePlugin";

    /**
     * Created on the first ranking request and reused for later requests on this handler instance.
     */
    private ActiveTimeApi rankRequester;

    /**
     * Plugin registration.
     */
    public static void registerWith(PluginRegistry.Registrar registrar) {
        final MethodChannel channel = new MethodChannel(registrar.messenger(), "blog_use_time");
        channel.setMethodCallHandler(new BlogUseTimePlugin());
    }

    /**
     * Plugin registration.
     */
    public static void register(BinaryMessenger messenger) {
        final MethodChannel channel = new MethodChannel(messenger, "blog_use_time");
        channel.setMethodCallHandler(new BlogUseTimePlugin());

        // Both listen and cancel are empty, so a Dart subscriber to this stream never receives
        // events.
        final EventChannel event_channel = new EventChannel(messenger, "blog_use_time_event");
        event_channel.setStreamHandler(new EventChannel.StreamHandler() {
            @Override
            public void onListen(Object o, EventChannel.EventSink eventSink) {
            }

            @Override
            public void onCancel(Object o) {

            }
        });

        // Calls "foo" on the Dart side with no arguments; only a success reply is acted on, and it
        // is logged after a cast to String.
        channel.invokeMethod("foo", null, new MethodChannel.Result() {
            @Override
            public void success(Object o) {
                Log.d("BlogUseTimePlugin", "success: " + ((String)o));
            }

            @Override
            public void error(String s, String s1, Object o) {

            }

            @Override
            public void notImplemented() {

            }
        });

    }

    @Override
    public void onMethodCall(MethodCall call, final MethodChannel.Result result) {
        // Answers with "Android " followed by the device's release string.
        if ( call.method.equals("getPlatformVersion") ) {
            Log.d(TAG, "onMethodCall: getPlatformVersion " + Build.VERSION.RELEASE);
            result.success("Android " + Build.VERSION.RELEASE);
        } else if ( call.method.equals(ChannelMethodNames.RANK_LIST_METHOD) ) {
            if ( rankRequester == null ) {
                rankRequester = new ActiveTimeApi();
            }
            // The Flutter call is answered later from one of these callbacks: a failed request
            // gives an error reply, and a completed one gives either the JSON string or a format
            // error.
            rankRequester.getActiveTimeRankList(new ActiveTimeApi.ActiveTimeRankTask("BlogUseTimePlugin") {
                @Override
                public void onRequestFail(ResponseResult<DataRankList> responseResult) {
                    result.error("请求失败", "--", null);
                }

                @Override
                public void onRequestSucc(Object obj) {
                    // Any result that is not a DataRankList is reported to Dart as a format error
                    // instead of being serialized.
                    if ( obj instanceof DataRankList ) {
                        DataRankList data = ((DataRankList) obj);

                        com.google.gson.Gson gson = new com.google.gson.Gson();
                        // Only the data field is serialized, so Dart receives the JSON of that
                        // field, not of the DataRankList object around it.
                        String rankJson = gson.toJson(data.data);

                        result.success(rankJson);
                    } else {
                        result.error("格式错误", "--", null);
                    }
                }
            });
        }
        else {
            // Any other method name is reported back as not implemented.
            result.notImplemented();
        }
    }
}

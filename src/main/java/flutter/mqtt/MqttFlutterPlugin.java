/*
 * Bridges Dart to MessageChannel over the "snfluttermqtt" method channel. init parses a JSON
 * config into a ClientConfig and initialises MessageChannel, register and unregister add or remove
 * topic subscriptions, and start and stop run or halt the channel. Each message on a subscribed
 * topic is wrapped in a MessageRegisterBean, serialised with Gson and pushed back to Dart on
 * "snfluttermqtt/message" from the handler's thread. appContext and messageChannel are static and
 * shared by every handler, so init and register rely on an engine having attached first.
 */
package flutter.mqtt;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.channel.MessageChannel;
import app.channel.device.DeviceInfo;
import app.channel.topic.MessageListener;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sina.news.snfluttermqtt.bean.MessageRegisterBean;

import io.flutter.Log;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import org.json.JSONException;
import org.json.JSONObject;

public class MqttFlutterPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    /**
     * Static and set only on the first registerWith or onAttachedToEngine. init and
     * register pass it to MessageChannel.
     */
    public static Context appContext;
    /**
     * The no-argument constructor binds to the Looper of the thread that creates this instance,
     * and it throws if that thread has none; posted deliveries run on that thread.
     */
    private Handler mainHandler = new Handler();
    /**
     * Replaced by each engine that attaches. Subscriptions deliver to the channel of the most
     * recently attached engine.
     */
    private static MethodChannel messageChannel;

    private static final String TAG = "SNFlutterMQTT";
    /**
     * String codes sent back to Dart: "0" as the success payload, and the others as error codes.
     * start and stop errors use TAG as the code instead.
     */
    private static final String SUCCESS_CODE = "0";
    private static final String ERROR_EMPTY_JSON = "100";
    private static final String ERROR_INVALID_JSON = "101";
    private static final String ERROR_TOPIC_EMPTY = "102";
    /**
     * 运行flutter代码的入口
     * <p>
     * Plugin registration.
     */
    public static void registerWith(PluginRegistry.Registrar registrar) {
        // Older embedding path, with the same channels and shared statics as onAttachedToEngine.
        final MethodChannel channel = new MethodChannel(registrar.messenger(), "snfluttermqtt");
        channel.setMethodCallHandler(new MqttFlutterPlugin());
        if (appContext == null) {
            appContext = registrar.context().getApplicationContext();
        }
        // Overwrites any earlier message channel, so pending and future deliveries go to this
        // engine.
        messageChannel = new MethodChannel(registrar.messenger(), "snfluttermqtt/message");
    }

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
        if (appContext == null) {
            appContext = flutterPluginBinding.getApplicationContext();
        }
        final MethodChannel mChannel = new MethodChannel(flutterPluginBinding.getFlutterEngine().getDartExecutor(), "snfluttermqtt");
        mChannel.setMethodCallHandler(new MqttFlutterPlugin());
        messageChannel = new MethodChannel(flutterPluginBinding.getFlutterEngine().getDartExecutor(), "snfluttermqtt/message");
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull final MethodChannel.Result result) {
        // A new Gson is built for each call; register's listener captures it to serialise every
        // delivered bean.
        final Gson gson = new GsonBuilder().create();
        final String jsonStr;
        final String topic;
        int qosLevel;
        switch (call.method) {
            case "/MQTT/init":
                // call.argument yields null when the key is absent; TextUtils.isEmpty treats null
                // and "" alike, answering "100" with nothing initialised.
                jsonStr = call.argument("json");
                if (TextUtils.isEmpty(jsonStr)) {
                    result.error(ERROR_EMPTY_JSON, "jsonStr is empty!", "jsonStr is empty!");
                    return;
                }
                try {
                    JSONObject clientConfig = new JSONObject(jsonStr);
                    // Each field falls back to "" when the key is missing or holds JSON null, so
                    // {"deviceId":null} gives deviceId "".
                    String loopChannelUrl = clientConfig.has("loopChannelUrl") && !clientConfig.isNull("loopChannelUrl") ? (String) clientConfig.get("loopChannelUrl") : "";
                    String mqttBrokerUrl = clientConfig.has("mqttBrokerUrl") && !clientConfig.isNull("mqttBrokerUrl") ? (String) clientConfig.get("mqttBrokerUrl") : "";
                    String mqttHistoryUrl = clientConfig.has("mqttHistoryUrl") && !clientConfig.isNull("mqttHistoryUrl") ? (String) clientConfig.get("mqttHistoryUrl") : "";
                    String deviceId = clientConfig.has("deviceId") && !clientConfig.isNull("deviceId") ? (String) clientConfig.get("deviceId") : "";
                    String ldid = clientConfig.has("ldid") && !clientConfig.isNull("ldid") ? (String) clientConfig.get("ldid") : "";
                    String weiboUid = clientConfig.has("weiboUid") && !clientConfig.isNull("weiboUid") ? (String) clientConfig.get("weiboUid") : "";
                    // Unlike the other fields, app defaults to "demoapp" rather than "".
                    String app = clientConfig.has("app") && !clientConfig.isNull("app") ? (String) clientConfig.get("app") : "demoapp";
                    // Argument order here is deviceId, ldid, weiboUid, app, matching the
                    // constructor; swapping them would move values between DeviceInfo getters.
                    ClientConfig clientConfig1 = new ClientConfig(deviceId,ldid,weiboUid,app);
                    MessageChannel.getInstance().initWithDefaultType(appContext, loopChannelUrl, mqttBrokerUrl, mqttHistoryUrl, clientConfig1);
                    // Reports success as soon as initWithDefaultType returns; it does not wait for
                    // a connection.
                    result.success(SUCCESS_CODE);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Malformed JSON text is answered as "101", with the parser message as both
                    // message and details.
                    result.error(ERROR_INVALID_JSON, e.getMessage(), e.getMessage());
                }
                break;
            case "/MQTT/register":
                jsonStr = call.argument("json");
                if (TextUtils.isEmpty(jsonStr)) {
                    result.error(ERROR_EMPTY_JSON, "jsonStr is empty!", "jsonStr is empty!");
                    return;
                }
                try {
                    JSONObject topicJson = new JSONObject(jsonStr);

                    // Only the key's presence is checked; an empty topic string passes on to
                    // subscribe.
                    if (!topicJson.has("topic")) {
                        result.error(ERROR_TOPIC_EMPTY, "ERR_TOPIC_EMPTY", "ERR_TOPIC_EMPTY");
                        return;
                    }
                    topic = topicJson.getString("topic");
                    // QoS 0 is used when qosLevel is absent; a value that can't be read as an int
                    // throws JSONException and is answered as "101".
                    qosLevel = 0;
                    if (topicJson.has("qosLevel")) {
                        qosLevel = topicJson.getInt("qosLevel");
                    }
                    // Each register call adds a listener; nothing here deduplicates repeated
                    // registrations of the same topic.
                    MessageChannel.getInstance().subscribeTopicWithQos(appContext, new MessageListener() {
                        @Override
                        public void onMessage(String userId, String topic, String content) {
                            // Logs the full message content on every delivery.
                            Log.d(TAG, "userId:" + userId + ",topic:" + topic + ",content:" + content);
                            final MessageRegisterBean bean = new MessageRegisterBean();
                            bean.topic = topic;
                            bean.content = content;
                            Log.d(TAG, bean.toString());
                            // Flutter channel calls must run on the platform thread, so delivery
                            // hops to mainHandler's thread whatever thread onMessage arrives on.
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // messageChannel is read when the Runnable runs, so the
                                    // message goes to the most recently attached engine. The
                                    // payload is the bean as a JSON string, and replies are only
                                    // logged.
                                    messageChannel.invokeMethod("/MQTT/message", gson.toJson(bean), new MethodChannel.Result() {
                                        @Override
                                        public void success(Object o) {
                                            Log.e(TAG, "result:" + o);
                                        }

                                        @Override
                                        public void error(String errorCode, String errorMessage, Object errorDetails) {
                                            Log.e(TAG, "errorCode:" + errorCode + "，errorMessage:" + errorMessage);
                                        }

                                        @Override
                                        public void notImplemented() {
                                            Log.e(TAG, "notImplemented");
                                        }
                                    });
                                }
                            });
                            // Runs right after posting, usually before the Runnable has delivered
                            // the bean.
                            Log.e(TAG, bean.toString());
                        }
                    }, topic, qosLevel);

                    // Success means the subscription request was issued, not that any message has
                    // arrived.
                    result.success(SUCCESS_CODE);
                } catch (JSONException e) {
                    e.printStackTrace();
                    result.error(ERROR_INVALID_JSON, e.getMessage(), e.getMessage());
                }
                break;
            case "/MQTT/unregister":
                jsonStr = call.argument("json");
                if (TextUtils.isEmpty(jsonStr)) {
                    result.error(ERROR_EMPTY_JSON, "jsonStr is empty!", "jsonStr is empty!");
                    return;
                }
                try {
                    JSONObject topicJson = new JSONObject(jsonStr);

                    if (!topicJson.has("topic")) {
                        result.error(ERROR_TOPIC_EMPTY, "ERR_TOPIC_EMPTY", "ERR_TOPIC_EMPTY");
                        return;
                    }
                    topic = topicJson.getString("topic");
                    // Removes by topic name alone; QoS plays no part in unsubscribe.
                    MessageChannel.getInstance().removeTopic(topic);

                    result.success(SUCCESS_CODE);
                } catch (JSONException e) {
                    e.printStackTrace();
                    result.error(ERROR_INVALID_JSON, e.getMessage(), e.getMessage());
                }
                break;
            // Any exception from start or stop is printed and answered as an error.
            case "/MQTT/start":
                try {
                    MessageChannel.getInstance().startChannel();
                    result.success(SUCCESS_CODE);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Unlike the JSON cases, the error code here is TAG rather than a numeric
                    // string.
                    result.error(TAG, e.getMessage(), e.getMessage());
                }
                break;
            case "/MQTT/stop":
                try {
                    MessageChannel.getInstance().stopCurrentChannel();
                    result.success(SUCCESS_CODE);
                } catch (Exception e) {
                    e.printStackTrace();
                    result.error(TAG, e.getMessage(), e.getMessage());
                }
                break;
            default:
                // Any unmatched method name, including a case-different one, ends here.
                result.notImplemented();
                break;
        }

    }
    /**
     * A DeviceInfo built from the init JSON. deviceId is returned by getDeviceModel, ldid by
     * getGroup, weiboUid by getSize and app by getMsgId4WeiboUid. Every other getter returns a
     * fixed null, false or true.
     */
    public static class ClientConfig implements DeviceInfo {

        final String deviceId;
        final String ldid;
        final String app;

        /**
         * Stores the values as given, without validation; "" from a missing key is kept as "".
         */
        public ClientConfig(String deviceId, String ldid, String weiboUid, String app) {
            this.deviceId = deviceId;
            this.ldid = ldid;
            this.weiboUid = weiboUid;
            this.app = app;
        }

        @Override
        public String getLdid() {
            // Returns null even though ldid is stored; consumers of DeviceInfo get ldid only
            // through getGroup.
            return null;
        }

        @Override
        public String getFrom() {
            return null;
        }

        @Override
        public String getMsgId() {
            return null;
        }

        @Override
        public String getMsgId4DeviceId() {
            return null;
        }

        @Override
        public String getMsgId4WeiboUid() {
            // Consumers asking for this ID receive the app name, which is "demoapp" unless init
            // supplied one.
            return app;
        }

        @Override
        public boolean isDebug() {
            // Always true, independent of BuildInfo.DEBUG.
            return true;
        }

        @Override
        public String getWeiboUid() {
            return null;
        }

        @Override
        public String getWeiboSuid() {
            return null;
        }

        @Override
        public String getImei() {
            return null;
        }

        @Override
        public String getOsVersion() {
            return null;
        }

        @Override
        public String getDeviceModel() {
            return deviceId;
        }

        @Override
        public String getTopic() {
            return null;
        }

        @Override
        public String getAppVersion() {
            return null;
        }

        @Override
        public String getMsgId4AuthUid() {
            return null;
        }

        @Override
        public String getGroup() {
            return ldid;
        }

        @Override
        public boolean isDirection() {
            return false;
        }

        @Override
        public String getSize() {
            return weiboUid;
        }

        @Override
        public String getOrder() {
            return null;
        }

        /**
         * Declared after the getters, but like the other fields it is final and set once in the
         * constructor.
         */
        final String weiboUid;
    }
}

/*
 * Manages a single Paho MQTT connection for push delivery, built from the broker that
 * BrokerRequester fetched and from device information. start creates the connection on demand and
 * connects. Status changes arrive in propertyChange, which on connect subscribes every configured
 * topic and loads its history, and after an unexpected drop schedules a retry. onSuccess and
 * onError take ActionListener actions or failures and report them to MessageChannel. The flags
 * connected, wantConnected and manualStop, together with two Handler runnables, coordinate
 * reconnects; start and stop share a lock.
 */
package app.push.mqtt;

import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.sina.messagechannel.bean.BrokerBean;
import com.sina.messagechannel.bean.TopicConfigBean;
import com.sina.messagechannel.channel.mqtt.provider.ActionListener;
import com.sina.messagechannel.channel.mqtt.provider.Connection;
import com.sina.messagechannel.channel.mqtt.provider.MqttCallbackHandler;
import com.sina.messagechannel.channel.mqtt.provider.MqttTraceCallback;

import app.channel.MessageChannel;
import app.channel.device.DeviceInfo;
import app.channel.topic.TopicManager;
import app.history.HistoryManager;
import app.push.Channel;
import app.push.loop.LoopChannel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;

/**
 * SDK 数据整合 方便调用
 */
public class MqttChannel implements Channel, PropertyChangeListener {

    private static MqttChannel instance;


    private static final String CLIENT_ID = "PUSH_CLIENT_TAG";

    /**
     * Connect timeout and keep-alive are in seconds, as MqttConnectOptions expects.
     */
    private static final int CONNECT_TIMEOUT = 30;
    private static final int KEEP_ALIVE_DEFAULT = 60;
    private static final int RETRY_DELAY_MILLIS = 3000; //毫秒
    private static final int MAX_CONNECT_RETRIES = 3;
    private static final int MAX_RETRY_COUNT = 3;

    private BrokerBean brokerBean;
    private Connection connection;
    private MqttConnectOptions mqttOptions;
    private String brokerUrl;
    /**
     * The no-argument Handler binds to the current thread's Looper, so getInstance must first be
     * called on a thread that has one.
     */
    private Handler handler = new Handler();

    /**
     * connected follows the last status event; wantConnected is set by start and cleared by stop
     * and disconnect; manualStop blocks automatic retries after a deliberate disconnect.
     */
    private boolean connected = false;
    private boolean wantConnected = false;
    private boolean manualStop = false;
    private long connectStartTime;
    private final Object lock = new Object();


    /**
     * Posted by refreshBroker. It calls start only while a connection exists, is wanted and is
     * disconnected, then reposts itself every RETRY_DELAY_MILLIS until disconnect removes it, so
     * it keeps firing even while connected.
     */
    private Runnable reconnectTask = new Runnable() {
        @Override
        public void run() {
            if (wantConnected &&
                    connection != null &&
                    connection.isDisconnected()) {
                start();
            }
            handler.postDelayed(this, RETRY_DELAY_MILLIS);
        }
    };

    /**
     * One-shot retry posted after an unexpected drop. With a positive limit N from MessageChannel,
     * start runs while retryCount is at most N; a limit of zero or less leaves retries unlimited.
     * Example with limit 2: counts 0, 1 and 2 retry, and count 3 returns.
     */
    private Runnable retryTask = new Runnable() {
        @Override
        public void run() {
            if (manualStop) {
                return;
            }
            if (connection.isConnecting() || connection.isConnected()) {
                return;
            }
            // 支持设置最大的重连次数
            if (retryCount.get() > MessageChannel.getInstance().getRetryCount()) {
                if (MessageChannel.getInstance().getRetryCount() > 0) {
                    return;
                }

            }
            start();
            retryCount.incrementAndGet();
        }
    };


    private static final String LOG_TAG = "MQTTSDK";

    private static final String PARAM_EQUALS = "=";
    private static final String PARAM_SEPARATOR = "&";
    private static final String URL_PATH = "/mqtt?";
    /**
     * Set to 1 by the first connect failure after a success and reset to 0 on the next successful
     * connect, so only the first failure in a run is reported.
     */
    private AtomicInteger failCount = new AtomicInteger();
    private DeviceInfo deviceInfo;
    /**
     * Retries since the last successful connection; it picks the delay in getRetryDelay and is
     * checked against the limit in retryTask.
     */
    private AtomicInteger retryCount;


    /**
     * deviceInfo may still be null here; createConnection looks it up again before building the
     * URL.
     */
    private MqttChannel() {
        retryCount = new AtomicInteger(0);
        deviceInfo = MessageChannel.getInstance().getDeviceInfo();
    }


    /**
     * Appends key=value& with both parts URI-encoded; null or empty values are skipped, so a
     * missing device field leaves no key at all.
     */
    private void appendParam(StringBuilder param, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            param.append(Uri.encode(key)).append(PARAM_EQUALS)
                    .append(Uri.encode(value)).append(PARAM_SEPARATOR);
        }
    }

    /**
     * Builds the connection only when none exists. On failure it resets to null, so the next start
     * tries again. The status listener, Paho callbacks and connect options are attached before any
     * connect.
     */
    private void createConnection() {
        if (connection != null) {
            return;
        }
        if (deviceInfo == null) {
            deviceInfo = MessageChannel.getInstance().getDeviceInfo();
        }
        try {
            connection = Connection.createWithUri(CLIENT_ID, deviceInfo.getDeviceModel(),
                    buildUrl(), MessageChannel
                            .getInstance().getContext());
            connection.addPropertyChangeListener(this);
            connection.getClient().setCallback(new
                    MqttCallbackHandler(MessageChannel
                    .getInstance().getContext(),
                    connection));
            connection.getClient().setTraceCallback(new MqttTraceCallback());
            configureOptions();
            connection.setCallback(mqttOptions);
            MessageChannel.getInstance().notifyTopicUnsubscribed(LOG_TAG, "create connection");
        } catch (Exception e) {
            connection = null;
            MessageChannel.getInstance().notifyError(LOG_TAG, e);
            e.printStackTrace();
        }

    }

    private String buildUrl() {
        if (brokerBean == null) {
            return "";
        }

        StringBuilder url = new StringBuilder();

        String protocol = brokerBean.getData().getProtocol();
        if (TextUtils.isEmpty(protocol)) {
            protocol = "ws";
        }
        url.append(protocol).append("://").append(brokerBean.getData().getBroker())
                .append(URL_PATH);

        StringBuilder param = new StringBuilder();

        appendParam(param, "deviceId", deviceInfo.getDeviceModel());
        appendParam(param, "ldid", deviceInfo.getGroup());
        appendParam(param, "deviceModel", deviceInfo.getOrder());
        appendParam(param, "from", deviceInfo.getLdid());
        appendParam(param, "imei", deviceInfo.getWeiboUid());
        appendParam(param, "osVersion", deviceInfo.getMsgId4DeviceId());
        appendParam(param, "weiboSuid", deviceInfo.getWeiboSuid());
        appendParam(param, "weiboUid", deviceInfo.getSize());
        appendParam(param, "group", deviceInfo.getTopic());
        appendParam(param, "chwm", deviceInfo.getMsgId());
        appendParam(param, "ct", deviceInfo.getFrom());
        appendParam(param, "city", deviceInfo.getAppVersion());
        appendParam(param, "appVersion", deviceInfo.getOsVersion());
        appendParam(param, "loginType", deviceInfo.getImei());
        appendParam(param, "app", deviceInfo.getMsgId4WeiboUid());

        param.deleteCharAt(param.length() - 1);

        url.append(param.toString());

        brokerUrl = url.toString();

        MessageChannel.getInstance().notifyTopicUnsubscribed(LOG_TAG, brokerUrl);
        return brokerUrl;
    }

    public static MqttChannel getInstance() {
        if (instance == null) {
            synchronized (MqttChannel.class) {
                if (instance == null) {
                    instance = new MqttChannel();
                }
            }
        }
        return instance;
    }


    /**
     * Sets the status to CONNECTING before the asynchronous connect call; true only means the
     * request was issued. If the call throws, the status returns to DISCONNECTED and false is
     * returned.
     */
    private boolean doConnect() {
        if (connection == null) {
            return false;
        }
        MessageChannel.getInstance().setChannelType("MQTT");
        try {

            String[] actionArgs = new String[1];
            actionArgs[0] = MessageChannel.getInstance().getDeviceInfo().getDeviceModel();
            connection.setStatus(Connection.ConnectionStatus.CONNECTING);
            final ActionListener callback = new ActionListener(MessageChannel
                    .getInstance().getContext(),
                    ActionListener.Action.CONNECT, connection, actionArgs);


            // Start time for the connect duration that onSuccess and onError report.
            connectStartTime = System.currentTimeMillis();
            connection.getClient().connect(mqttOptions, null, callback);
            MessageChannel.getInstance().notifyTopicUnsubscribed(LOG_TAG, "restart");

            return true;

        } catch (Exception e) {
            connection.setStatus(Connection.ConnectionStatus.DISCONNECTED);
            MessageChannel.getInstance().notifyError(LOG_TAG, e);
        }
        return false;
    }

    /**
     * disconnect the connection
     *
     * @param manual whether disconnect manually
     * @return true, if disconnect successfully, otherwise false
     */
    private boolean disconnect(boolean manual) {
        // Pending retry and reconnect runnables are removed first so they cannot restart the
        // connection after this call.
        wantConnected = false;
        try {
            if (handler != null) {
                handler.removeCallbacks(retryTask);
                handler.removeCallbacks(reconnectTask);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (connection == null) {
            connected = false;
            return false;
        }
        try {
            final MqttAndroidClient client = connection.getClient();
            if (client != null) {
                // Set before disconnecting, so when manual is true the status event this
                // disconnect produces does not schedule retryTask in propertyChange.
                manualStop = manual;
                client.disconnect();
            }
            connected = false;
            MessageChannel.getInstance().notifyTopicUnsubscribed(LOG_TAG, "stop mqtt");
        } catch (Exception e) {
            // On failure, connected is read back from the connection rather than assumed false.
            connected = connection.isConnected();
            e.printStackTrace();
            MessageChannel.getInstance().notifyError(LOG_TAG, e);
            return false;
        }
        return true;
    }

    private String getStackTraceString() {
        StackTraceElement[] ste = Thread.currentThread().getStackTrace();

        StringBuilder sb = new StringBuilder();

        for (StackTraceElement st : ste) {
            sb.append(st.toString() + "\n");
        }
        return sb.toString();
    }

    @Override
    public boolean isActive() {
        return connected;
    }

    /**
     * Expects an ActionListener.ActionFailure; any other type throws ClassCastException, which is
     * caught and reported. A connect failure, or any failure while not connected, reports status 3
     * once per run of failures. Subscribe and unsubscribe failures also report the topic key set
     * with result "0".
     */
    @Override
    public void onError(Object actionData) {
        try {
            ActionListener.ActionFailure connectException = (ActionListener.ActionFailure) actionData;
            ActionListener.Action action = connectException.getAction();
            if (ActionListener.Action.CONNECT.equals(action) || !connection
                    .isConnected()) {
                if (failCount.get() == 0) {
                    MessageChannel.getInstance().notifyMessageReceived(connectStartTime, System
                                    .currentTimeMillis(),
                            brokerUrl, 3, connectException.getException() == null ? "" : connectException.getException()
                                    .toString(), failCount
                                    .incrementAndGet());
                }
            }
            if (ActionListener.Action.SUBSCRIBE.equals(action)) {
                MessageChannel.getInstance().notifySent(TopicManager.getInstance()
                        .getTopicConfigs().keySet().toString(), "0", connectException.getException().getMessage());
            } else if (ActionListener.Action.UNSUBSCRIBE.equals(action)) {
                MessageChannel.getInstance().notifyAckReceived(TopicManager.getInstance()
                        .getTopicConfigs().keySet().toString(), "0", null);
            }
            MessageChannel.getInstance().notifyEvent(LOG_TAG, action.name() + (connectException
                    .getException() == null ? "" : connectException
                    .getException().toString()), null);

        } catch (Exception e) {
            e.printStackTrace();
            MessageChannel.getInstance().notifyError(LOG_TAG, e);

        }
    }


    /**
     * Does nothing in polling mode; otherwise it stops MQTT and starts the loop channel at its
     * current interval.
     */
    @Override
    public void reconnect() {
        if (MessageChannel.getInstance().isPollingConnection()) {
            return;
        }
        stop();
        LoopChannel.getInstance().start();
    }

    /**
     * The fetch is asynchronous; reconnectTask, posted after RETRY_DELAY_MILLIS, later calls start
     * once a connection exists, is wanted and is disconnected.
     */
    public void refreshBroker() {
        BrokerRequester.getInstance().fetchBroker();
        handler.postDelayed(reconnectTask, RETRY_DELAY_MILLIS);
    }

    /**
     * Configure for the connection parameter
     * 设置相关的连接参数
     */
    public void configureOptions() {
        // Rebuilt for each new connection, with Paho automatic reconnect on. Keep-alive takes the
        // broker's value in seconds unless it parses to 0: "30" gives 30, and "0" keeps 60. A
        // non-numeric value throws NumberFormatException. Clean session follows
        // deviceInfo.isDirection(), or true without device info.
        mqttOptions = new MqttConnectOptions();
        mqttOptions.setAutomaticReconnect(true);
        mqttOptions.setConnectionTimeout(CONNECT_TIMEOUT);
        int keepAliveInterval = KEEP_ALIVE_DEFAULT;
        if (brokerBean != null && Integer
                .parseInt(brokerBean.getData().getKeepAliveInterval()) != 0) {
            keepAliveInterval = Integer
                    .parseInt(brokerBean.getData().getKeepAliveInterval());
        }
        mqttOptions.setKeepAliveInterval(keepAliveInterval);
        if (deviceInfo != null) {
            mqttOptions.setCleanSession(deviceInfo.isDirection());
        } else {
            mqttOptions.setCleanSession(true);
        }
    }

    /**
     * Expects an ActionListener.Action. A CONNECT success clears manualStop and reports status 2
     * with the duration and failCount (0 or 1), then resets failCount; subscribe and unsubscribe
     * report result "1".
     */
    @Override
    public void onSuccess(Object actionData) {

        try {
            ActionListener.Action action = (ActionListener.Action) actionData;
            if (ActionListener.Action.CONNECT.equals(action)) {
                manualStop = false;
                MessageChannel.getInstance().notifyMessageReceived(connectStartTime, System
                        .currentTimeMillis(), brokerUrl, 2, null, failCount.get());
                failCount.set(0);
            }
            if (ActionListener.Action.SUBSCRIBE.equals(action)) {
                MessageChannel.getInstance().notifySent(TopicManager.getInstance()
                        .getTopicConfigs().keySet().toString(), "1", null);
            } else if (ActionListener.Action.UNSUBSCRIBE.equals(action)) {
                MessageChannel.getInstance().notifyAckReceived(TopicManager.getInstance()
                        .getTopicConfigs().keySet().toString(), "1", null);
            }

            MessageChannel.getInstance().notifyTopicUnsubscribed(LOG_TAG, action.name());

        } catch (Exception e) {
            e.printStackTrace();
            MessageChannel.getInstance().notifyError(LOG_TAG, e);
        }
    }

    /**
     * True while a BrokerBean is stored; ChannelUtils and LoopChannel use it to prefer MQTT over
     * polling.
     */
    public boolean hasBroker(){
        return brokerBean != null;
    }

    /**
     * Only CONNECTION_STATUS_PROPERTY events change state. On CONNECTED, retries reset and every
     * configured topic is subscribed with its QoS (0 for a null config) and has its history
     * loaded. Topics that use history and consume all are first marked not ready to push. A change
     * from CONNECTED to DISCONNECTED that was not a manual stop schedules a retry.
     */
    @Override
    public void propertyChange(PropertyChangeEvent event) {
        MessageChannel.getInstance().notifyTopicUnsubscribed(LOG_TAG, "propertyChange:" +
                "new -" + event.getNewValue() + ":old-" + event.getOldValue());
        //判断 event 状态 从中做操作
        if (event.getPropertyName().equals(
                "CONNECTION_STATUS_PROPERTY")) {
            connected = (Connection.ConnectionStatus.CONNECTED
                    .equals(event.getNewValue()));
            if (connected) {
                retryCount.set(0);
                //订阅一些topic
                for (Map.Entry<String, TopicConfigBean> topicEntry : TopicManager.getInstance()
                        .getTopicConfigs().entrySet()) {

                    if (topicEntry.getValue() != null && topicEntry.getValue().isUseHistory
                            () && topicEntry.getValue().isAllConsume()) {
                        topicEntry.getValue().setReadyToPush(false);
                    }
                    registerTopic(topicEntry.getKey(), topicEntry.getValue() == null ? 0 : topicEntry.getValue().getQosLevel());
                    //加载历史记录的消息
                    HistoryManager.getInstance().loadTopicHistory(topicEntry.getValue());
                }

            }
            if (Connection.ConnectionStatus.CONNECTED.equals(event.getOldValue()) &&
                    Connection.ConnectionStatus.DISCONNECTED.equals(event.getNewValue())) {
                if (!manualStop) {
                    // disconnect(false) clears wantConnected and the pending runnables but leaves
                    // manualStop false, so the retryTask posted next can still call start.
                    disconnect(false);
                    handler.postDelayed(retryTask, getRetryDelay());

                }
            }
        }
    }


    /**
     * 发送指定topic信息
     */
    public boolean publish(String topic, String payload, int qos) {
        // Publishes without the retain flag and only while connected; false means this call sent
        // nothing, either because the connection is down or because an exception occurred.
        try {
            if (connection != null && connection.isConnected()) {
                connection.publishWithOptions(topic, payload, qos, false);
                MessageChannel.getInstance().notifyTopicUnsubscribed(LOG_TAG, "publish" + topic);
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            MessageChannel.getInstance().notifyError(LOG_TAG, e);
            return false;
        }
    }

    /**
     * Subscribe to a Topic
     * 订阅新topic
     */
    public void registerTopic(String topic, int qosLevel) {
        // Subscribes only while connected; a topic that is in TopicManager's configs is subscribed
        // again by propertyChange on the next connect.
        try {
            if (connection != null && connection.isConnected()) {
                connection.subscribe(topic, qosLevel);
                MessageChannel.getInstance().notifyTopicUnsubscribed(LOG_TAG, "registerTopic: " + topic + " qosLevel: " + qosLevel);
            }

        } catch (Exception e) {
            MessageChannel.getInstance().notifyError(LOG_TAG, e);
        }
    }

    /**
     * Acts only while connected: a successful stop drops the connection object, so start builds a
     * new one with the current broker URL and options.
     */
    public void restartConnection() {
        if (connected) {
            if (stop()) {
                connection = null;
                start();
            }
        }
    }

    /**
     * Sets wantConnected even when already connected or connecting, in which case it returns true
     * without a new connect; otherwise it creates the connection if missing and connects.
     */
    @Override
    public boolean start() {
        synchronized (lock) {
            MessageChannel.getInstance().notifyTopicUnsubscribed("mqtt mqtt", "start");

            wantConnected = true;
            if (connection != null && (connection.isConnected() || connection.isConnecting())) {
                return true;
            }
            createConnection();
            return doConnect();
        }
    }

    /**
     * Always a manual disconnect, so no drop-retry is scheduled afterwards.
     */
    @Override
    public boolean stop() {
        synchronized (lock) {
            wantConnected = false;
            return disconnect(true);
        }
    }

    /**
     * Delay in milliseconds grows with retryCount: 300 for the first retry, 5300 for the second,
     * 10300 from the third on.
     */
    private int getRetryDelay() {
        if (retryCount.get() == 0) {
            return 0 + 300;
        } else if (retryCount.get() == 1) {
            return 5000 + 300;
        } else {
            return 10000 + 300;
        }
    }

    /**
     * Only replaces the stored bean; an existing connection keeps its URL until restartConnection
     * or a later connection is built.
     */
    public void setBroker(BrokerBean brokerBean) {
        this.brokerBean = brokerBean;
    }

    /**
     * Un-subscribe to a Topic
     * 取消订阅新topic
     */
    public void unregisterTopic(String topic) {
        // Unlike registerTopic, this needs only an existing connection, not an active one.
        try {

            if (connection != null) {
                connection.unsubscribe(topic);
                MessageChannel.getInstance().notifyTopicUnsubscribed(LOG_TAG, "unregisterTopic" + topic);
            }
        } catch (Exception e) {
            MessageChannel.getInstance().notifyError(LOG_TAG, e);
        }
    }
}

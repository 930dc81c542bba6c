/*
 * Wraps one Paho MqttAndroidClient together with its identifiers, a connection status and a
 * topic-keyed subscription map, and routes incoming messages into the message cache. The factory
 * methods build the client and the URI it uses. subscribe, unsubscribe and publish issue
 * asynchronous client calls that carry an ActionListener, and the map is updated as soon as each
 * subscribe or unsubscribe call is issued. setStatus replaces the status and synchronously
 * notifies registered PropertyChangeListeners. handleMessage parses each payload into a
 * MessageItemBean and may cache it depending on TopicManager and the topic's local max id.
 * updateConfig swaps in a fresh client and empties the map, so topics must go through subscribe
 * again to be tracked.
 */
package com.sina.messagechannel.channel.mqtt.provider;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.sina.messagechannel.bean.MessageItemBean;
import com.sina.messagechannel.channel.mqtt.provider.bean.Subscription;

import app.channel.MessageChannel;
import app.channel.R;
import app.history.cache.MessageCache;
import app.channel.topic.TopicManager;
import app.validation.ModeValidator;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * 对已连接mqtt连接的对象化封装.
 */
public class Connection {
    private static final String TAG = "mqtt connection";
    public static final int DEFAULT_QOS = 1;
    public static final String HISTORY_PROPERTY = "HISTORY_PROPERTY";
    public static final String CONNECTION_STATUS_PROPERTY = "CONNECTION_STATUS_PROPERTY";

    private String connectionId = null;
    private String clientId = null;
    private String serverUri = null;
    /**
     * Starts as NONE and changes only through setStatus; the is* methods and toString read it.
     */
    private ConnectionStatus status = ConnectionStatus.NONE;
    // MQTT 客户端对象.
    private MqttAndroidClient client = null;
    /**
     * Notified in insertion order by firePropertyChange; duplicates are not filtered, so a
     * listener added twice is called twice per event.
     */
    private final ArrayList<PropertyChangeListener> listeners = new ArrayList<>();
    private Context context = null;
    /**
     * Holds whatever MqttConnectOptions was passed to setCallback; within this class it is only
     * stored and returned by getCallback.
     */
    private MqttConnectOptions callback;
    private boolean cleanSession = true;
    // 维持一份当前有效订阅列表.
    private final Map<String, Subscription> subscriptions = new HashMap<>();

    public enum ConnectionStatus {
        CONNECTING,
        CONNECTED,
        DISCONNECTING,
        DISCONNECTED,
        ERROR,
        NONE
    }

    /**
     * This class represents a MQTT Connection.
     * The client handle is used only internally to distinguish between different clients.
     */
    private Connection(String clientHandle, String clientId, String serverURI, Context context
            , MqttAndroidClient client, boolean cleanSession) {
        this.connectionId = clientHandle;
        this.clientId = clientId;
        this.serverUri = serverURI;
        this.context = context;
        this.client = client;
        this.cleanSession = cleanSession;

        log("Client: " + clientId + " created");
    }

    /**
     * 移除订阅.
     */
    private void removeSubscription(Subscription subscription)
            throws MqttException {
        // Uses the unsubscribe overload with no listener; the map entry is dropped only if that
        // call returns without throwing.
        if (subscriptions.containsKey(subscription.getTopic())) {
            getClient().unsubscribe(subscription.getTopic());
            subscriptions.remove(subscription.getTopic());
        }
    }

    /**
     * 添加订阅，已经订阅过的topic被忽略.
     */
    private void addSubscription(Subscription subscription)
            throws MqttException {
        // A topic already in the map is ignored even when the new qos differs.
        if (!subscriptions.containsKey(subscription.getTopic())) {
            try {
                String[] subs = new String[1];
                subs[0] = subscription.getTopic();
                ActionListener callback = new ActionListener(context,
                        ActionListener.Action.SUBSCRIBE, this, subs);
                // The ActionListener receives the topic so the asynchronous SUBSCRIBE result can
                // be reported; the entry is stored as soon as the request is issued, before any
                // acknowledgement, and a throwing call leaves the map unchanged because the catch
                // skips the put.
                getClient().subscribe(subscription.getTopic(),
                        subscription.getQos(), null, callback);
                subscriptions.put(subscription.getTopic(), subscription);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static Connection createWithHostPort(String clientHandle
            , String clientId, String serverURI, int port
            , Context context, boolean cleanSession) {
        // 组装mqtt 连接用uri地址(tcp/ssl).
        if (cleanSession) {
            serverURI = "ssl://" + serverURI + ":" + port;
        }else{
            serverURI = "tcp://" + serverURI + ":" + port;
        }
        // MQTT 客户端对象创建.
        MqttAndroidClient client =
                new MqttAndroidClient(context, serverURI, clientId);
        // MQTT 连接对象创建.
        return new Connection(clientHandle, clientId, serverURI, context, client, cleanSession);
    }

    public static Connection createWithUri(String clientHandle, String clientId, String serverURI, Context context) {
        MqttAndroidClient client =
                new MqttAndroidClient(context, serverURI, clientId);
        // The URI is used as given and the clean-session flag is fixed to false.
        return new Connection(clientHandle, clientId, serverURI, context, client, false);
    }

    // iterates through each observer and notifies them of
    // the property changing. Exceptions are only printed.
    private void firePropertyChange(PropertyChangeEvent event) {
        try {
            // A listener that throws ends the loop, so listeners after it miss that event.
            for (PropertyChangeListener listener:listeners) {
                listener.propertyChange(event);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static <T> T fromJson(byte[] bytes, Class<T> clazz) {
        if (bytes != null) {
            try {
                // Bytes are decoded as UTF-8; null input, malformed JSON or any other failure all
                // yield null, with only the JSON syntax error printed.
                String json = new String(bytes, "utf-8");
                return new Gson().fromJson(json, clazz);
            } catch (JsonSyntaxException e) {
                System.out.println(e.toString());
            } catch (Exception e) {

            }
        }
        return null;
    }

    public void updateConfig(String clientId, String serverURI,
                                boolean cleanSession) {
        // Only the identifiers and the flag change here; status, listeners and the stored
        // MqttConnectOptions are kept as they were.
        this.clientId = clientId;
        this.serverUri = serverURI;
        this.cleanSession = cleanSession;
        // The old client object is replaced here and the subscriptions map is emptied.
        subscriptions.clear();
        client =
                new MqttAndroidClient(context, serverURI, clientId);
    }

    public void setCallback(MqttConnectOptions callback) {
        this.callback = callback;
    }

    public void setStatus(ConnectionStatus status) {
        ConnectionStatus oldValue = this.status;
        this.status = status;
        // The event fires even when the new status equals the old one, because listeners are
        // called directly rather than through a helper that filters equal values.
        firePropertyChange(new PropertyChangeEvent(this, CONNECTION_STATUS_PROPERTY, oldValue, status));
    }

    @Override
    public boolean equals(Object otherConnection) {
        if (!(otherConnection instanceof Connection)) {
            return false;
        }
        Connection otherConnectionConnection = (Connection) otherConnection;
        // Equality rests only on connectionId, so two connections with the same handle compare
        // equal whatever their client or URI.
        return connectionId.equals(otherConnectionConnection.connectionId);
    }

    public MqttAndroidClient getClient() {
        return client;
    }

    public MqttConnectOptions getCallback() {
        return callback;
    }

    public String getServerUri() {
        return serverUri;
    }

    public String getClientId() {
        return clientId;
    }

    public ArrayList<Subscription> getSubscriptions() {
        // Returns a fresh list, so callers can change it without touching the map; its order
        // follows HashMap iteration.
        ArrayList<Subscription> subList = new ArrayList<Subscription>();
        subList.addAll(subscriptions.values());
        return subList;
    }

    public String getConnectionId() {
        return connectionId;
    }

    public boolean isConnected() {
        return status == Connection.ConnectionStatus.CONNECTED;
    }

    public boolean isConnecting() {
        return status == Connection.ConnectionStatus.CONNECTING;
    }

    public boolean isDisconnected() {
        return status == Connection.ConnectionStatus.DISCONNECTED;
    }

    public boolean isDisconnecting() {
        return status == Connection.ConnectionStatus.DISCONNECTING;
    }

    public boolean isError() {
        return status == Connection.ConnectionStatus.ERROR;
    }

    public int getCleanSessionFlag() {
        // Encodes the flag as 1 or 0, e.g. a connection from createWithUri yields 0.
        return cleanSession ? 1 : 0;
    }

    /**
     * 接收到订阅消息
     *
     * @param topic   订阅地址
     * @param message 数据内容
     */
    public void handleMessage(String topic, MqttMessage message) {
        try {
            // The raw payload is stored as the subscription's last message before parsing, so it
            // is recorded even when parsing later fails.
            if (subscriptions.containsKey(topic)) {
                subscriptions.get(topic).setLastMessage(new String(message.getPayload()));
            }

            MessageItemBean messageItemBean = fromJson(message.getPayload(), MessageItemBean.class);
            // A payload that parsed to null or a topic with no entry in TopicManager's configs
            // throws into the catch below, and the message is dropped uncached.
            String localMaxMsgId = TopicManager.getInstance().getTopicConfigs().get(topic).getMaxId();
            // Caching is skipped entirely while TopicManager says this topic should reconnect.
            if (!TopicManager.getInstance().shouldReconnect(topic)) {
                // msgId values are compared by length first, then as strings, so "10" sorts
                // above "9". An empty local max id means nothing is cached.
                if (!TextUtils.isEmpty(localMaxMsgId) && MessageCache.isAfter(messageItemBean.getMsgId(), localMaxMsgId)) {
                    //确认未放行的消息msgId大于本地配置时，即可放行该消息
                    MessageCache.getInstance().cacheMessage(topic, messageItemBean);
                }
            }
            // Runs for every parsed message, cached or not, reporting topic, msgId and the local
            // max id through notifyTopicUnsubscribed.
            MessageChannel.getInstance().notifyTopicUnsubscribed(TAG, "topic: " + topic + " msgId : " + messageItemBean.getMsgId() + "  maxMsgId : " + localMaxMsgId);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        // Builds "<clientId>\n <status text> <serverUri>" with the status text taken from string
        // resources, so context must be non-null.
        StringBuffer buff = new StringBuffer();
        buff.append(clientId);
        buff.append("\n ");
        switch (status) {
            case CONNECTED:
                buff.append(context.getString(R.string.connection_connected_to));
                break;
            case DISCONNECTED:
                buff.append(context.getString(R.string.connection_disconnected_from));
                break;
            case NONE:
                buff.append(context.getString(R.string.connection_unknown_status));
                break;
            case CONNECTING:
                buff.append(context.getString(R.string.connection_connecting_to));
                break;
            case DISCONNECTING:
                buff.append(context.getString(R.string.connection_disconnecting_from));
                break;
            case ERROR:
                buff.append(context.getString(R.string.connection_error_connecting_to));
                break;
        }
        buff.append(" ");
        buff.append(serverUri);
        return buff.toString();
    }

    public void log(String log) {
    }

    // 发布信息到Mqtt
    public void publish(String topic, String payload) {
        // Uses QoS 1 and a non-retained message.
        publishWithOptions(topic, payload, DEFAULT_QOS, false);
    }

    public void publishWithOptions(String topic, String payload, int qos, boolean retained) {
        try {
            // The listener gets the payload first, then the topic.
            String[] pub = new String[2];
            pub[0] = payload;
            pub[1] = topic;

            ActionListener callback = new ActionListener(context,
                    ActionListener.Action.PUBLISH, this, pub);
            // 发布方法
            this.client.publish(topic, payload.getBytes(), qos, retained,
                    null, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        listeners.add(listener);

    }

    public void subscribe(String topic, int qos) {
        // 以_private开头的topic不处理订阅
        if(topic.startsWith("_private")){

            return;
        }
        if (!ModeValidator.isValidMode(qos)){
            return;
        }
        try {
            addSubscription(new Subscription(topic, qos));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void unsubscribe(String topic) {
        try {
            // Topics not in the map are ignored without contacting the client.
            if (subscriptions.containsKey(topic)) {
                String[] subs = new String[1];
                subs[0] = topic;
                ActionListener callback = new ActionListener(context,
                        ActionListener.Action.UNSUBSCRIBE, this, subs);
                getClient().unsubscribe(
                        topic, null, callback);
                // The entry is removed right after the request is issued, before the broker
                // acknowledges it.
                subscriptions.remove(topic);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

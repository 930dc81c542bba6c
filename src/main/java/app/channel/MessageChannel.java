/*
 * Holds, as a process-wide singleton, the connection settings and the single app callback, and
 * puts one front on the push transports and the topic registry. Call configure or init before
 * startChannel. startChannel maps connectionType to a name through ChannelUtils, stops any other
 * transport that was started, and starts the named one via ChannelFactory. Subscriptions and
 * filters go to TopicManager, and each subscribe method stores an application context first
 * because TopicManager's constructor reads it. Other components report events through the notify
 * methods, and each one reaches the callback only when a callback is set.
 */
package app.channel;

import android.content.Context;
import android.text.TextUtils;

import app.channel.device.DeviceInfo;
import app.push.ChannelFactory;
import app.push.ChannelUtils;
import app.push.loop.LoopChannel;
import app.push.mqtt.MqttChannel;
import app.channel.topic.MessageListener;
import app.channel.topic.TopicManager;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class MessageChannel {
    /**
     * volatile, so that the double-checked lazy creation in getInstance makes a fully built
     * instance visible to other threads.
     */
    private static volatile MessageChannel instance;
    private String appKey;
    private String uid;
    private String deviceTag;
    private Context context;//应用的上下文信息
    //所有外部传入的参数
    private DeviceInfo deviceInfo;//设备信息
    /**
     * Numeric mode that ChannelUtils turns into a name such as "LOOP" or "MQTT". It decides which
     * transport startChannel starts and whether sendMessageWithQos publishes at all.
     */
    private int connectionType;
    private MessageCallback listener;
    /**
     * Name of the transport last started by startChannel. Stopping never clears it, so
     * notifyBrokerReady still restarts once anything has been started.
     */
    private String channelType;// LOOP MQTT
    /**
     * Starts as true, but init always passes false. TopicManager.shouldReconnect returns this
     * value.
     */
    private boolean autoReconnect = true;
    /**
     * Only stored and returned in this class.
     */
    private int retryCount = 5;

    private MessageChannel() {
    }

    /**
     * 单例
     *
     * @return
     */
    public static MessageChannel getInstance() {
        if (instance == null) {
            synchronized (MessageChannel.class) {
                // The second check inside the lock stops two threads that both saw null from each
                // creating an instance.
                if (instance == null) {
                    instance = new MessageChannel();
                }
            }
        }
        return instance;
    }

    /**
     * 发送数据
     */
    public boolean sendMessage(String topic, String data) {
        // Delegates with QoS 0, so the same MQTT-only rule applies.
        return sendMessageWithQos(topic, data, 0);
    }

    /**
     * 发送数据
     *
     * @param topic 消息主题
     * @param data  消息体
     * @param qos   qos等级
     */
    public boolean sendMessageWithQos(String topic, String data, int qos) {
        // Only the MQTT mode publishes. In any other mode, including one whose name is null,
        // nothing is sent and false is returned.
        if ("MQTT".equals(getConnectionTypeName())) {
            return MqttChannel.getInstance().publish(topic, data, qos);
        }

        return false;
    }

    /**
     * 订阅主题
     *
     * @param context
     * @param listener 对于主题的监听
     * @param topic    多个主题列表
     */
    public void subscribeTopicsWithQos(Context context, MessageListener listener, int qos, String... topic) {
        // 单例中保存一个context 正常情况不会是null
        if (getInstance().getContext() == null) {
            // Stored before TopicManager.getInstance runs, because the first construction of
            // TopicManager reads this context to open SharedPreferences. The application context
            // is kept, so an Activity passed in is not held.
            getInstance().setContext(context.getApplicationContext());
        }
        TopicManager.getInstance().subscribeWithQos(listener, qos, topic);
    }

    /**
     * 订阅主题
     *
     * @param context
     * @param listener 对于主题的监听
     * @param topic    qos模式默认是0
     */
    public void subscribeTopic(Context context, MessageListener listener, String topic) {
        subscribeTopicWithQos(context, listener, topic, 0);
    }

    /**
     * 订阅主题
     *
     * @param context
     * @param listener 对于主题的监听
     * @param topic    订阅的主题
     */
    public void subscribeTopicWithQos(Context context, MessageListener listener, String topic, int qos) {
        // 单例中保存一个context 正常情况不会是null
        if (getInstance().getContext() == null) {
            // The same ordering as in subscribeTopicsWithQos: the context must be stored before
            // TopicManager is first created.
            getInstance().setContext(context.getApplicationContext());
        }
        TopicManager.getInstance().subscribeTopic(listener, topic, qos);
    }

    /**
     * 订阅主题
     *
     * @param context
     * @param listener 对于主题的监听
     * @param topic    多个主题列表
     */
    public void subscribeTopics(Context context, MessageListener listener, String... topic) {
        subscribeTopicsWithQos(context, listener, 0, topic);
    }

    /**
     * 订阅主题,并且获取该主题的历史消息
     *
     * @param context
     * @param listener 对于主题的监听
     * @param topic    订阅的主题
     */
    public void subscribeWithHistory(Context context, MessageListener listener, String topic) {
        // 单例中保存一个context 正常情况不会是null
        if (getInstance().getContext() == null) {
            // The same context ordering as the other subscribe methods applies here.
            getInstance().setContext(context.getApplicationContext());
        }
        // QoS is fixed at 0 on this path, and TopicManager creates a history-enabled config for
        // the topic.
        TopicManager.getInstance().subscribeWithHistory(listener, topic, 0);
    }

    //主动断开mqtt连接
    public void disconnect() {
        // Always targets the MQTT transport, whatever channelType holds, and leaves channelType
        // unchanged.
        stopChannel("MQTT");
    }

    //更新消息过滤的队列 该队列中的消息不会被分发给业务
    public void updateTopicFilter(List<String> filter) {
        // Replaces the whole filter list. After that, dispatch skips any topic that is in it.
        TopicManager.getInstance().setTopicFilter(filter);
    }

    /**
     * 设置连接方式 需要在startChannel之前调用
     *
     * @param connectionType
     */
    public void setConnectionType(int connectionType) {
        this.connectionType = connectionType;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setChannelType(String channelType) {
        this.channelType = channelType;
    }

    //设置消息回调 只能有一个
    public void setListener(MessageCallback listener) {
        this.listener = listener;
    }

    //设置通道参数
    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    //设置通道参数
    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    /**
     * 直接使用init的数据启动长链方式
     */
    public void startChannel() {
        // Null when ChannelUtils knows no name for connectionType. A switch on a null String would
        // throw, hence the early return.
        String connectionTypeName = getConnectionTypeName();
        //模式不正确 不启动
        if (connectionTypeName == null) {
            return;
        }
        switch (connectionTypeName) {
            case "LOOP":
            case "MQTT":
                //两种模式不相同的时候需要停掉当前模式的长链
                if (!connectionTypeName.equals(channelType)) {
                    // channelType is null on the first start, and stopChannel ignores null or
                    // empty names.
                    stopChannel(channelType);
                }
                // Example: channelType is "LOOP" and the mode names "MQTT". LOOP is stopped,
                // channelType becomes "MQTT", and the MQTT product of ChannelFactory is started.
                // When the name is the same, the stop is skipped and start is called again.
                channelType = connectionTypeName;
                ChannelFactory.create(connectionTypeName).start();
                break;
            // Any other name leaves channelType and the running transport as they are.
            default:
                break;
        }
    }

    /**
     * The broker of the MQTT channel is known: a channel that was started moves to MQTT, which
     * startChannel now picks.
     */
    public void notifyBrokerReady() {
        // channelType stays empty until startChannel has run once, so a broker notice before any
        // start does nothing.
        if (!TextUtils.isEmpty(channelType)) {
            startChannel();
        }
    }

    //停止当前使用的channel
    public void stopCurrentChannel() {
        if (TextUtils.isEmpty(channelType)) {
            return;
        }
        // channelType is not cleared after the stop.
        ChannelFactory.create(channelType).stop();
    }

    //停止channel
    public void stopChannel(String channelType) {
        // The parameter hides the field of the same name, and the field is not touched here.
        if (TextUtils.isEmpty(channelType)) {
            return;
        }
        ChannelFactory.create(channelType).stop();
    }

    public void unsubscribe(String topic, MessageListener listener) {
        // Removes one listener. The topic is dropped and unregistered from MQTT only when no
        // listener is left.
        TopicManager.getInstance().unsubscribeListener(topic, listener);
    }

    public void removeTopic(String topic) {
        // Drops the topic's local config and all of its listeners without any MqttChannel call.
        TopicManager.getInstance().removeTopic(topic);
    }

    public void notifyLog(String message, String optr, Map<String, Object> extra) {
        // Every notify method drops the event silently when no callback has been set.
        if (listener != null) {
            listener.onLog(message, optr, extra);
        }
    }

    public void notifyError(String message, Exception e) {
        if (listener != null) {
            listener.onError(message, e);
        }
    }

    public void notifyEvent(String event, String content, Map<String, Object> extra) {
        if (listener != null) {
            listener.onEvent(event, content, extra);
        }
    }

    public int getRetryCount() {
        return retryCount;
    }

    public String getConnectionTypeName() {
        // Recomputed on each call from the numeric mode, so setConnectionType or configure takes
        // effect at once.
        return ChannelUtils.getChannelName(connectionType);
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public Context getContext() {
        return context;
    }

    public String getChannelType() {
        return channelType;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getUid() {
        return uid;
    }

    public String getDeviceTag() {
        // Never returns null: an unset tag reads as an empty string.
        return deviceTag == null ? "" : deviceTag;
    }

    /**
     * 配置
     *
     * @param appKey
     * @param uid
     * @param channelType
     * @param context
     */
    public void init(Context context, String appKey, String uid, String deviceTag, int channelType, DeviceInfo deviceInfo) {
        // The same as configure with autoReconnect forced to false.
        configure(context, appKey, uid, deviceTag, channelType, false, deviceInfo);
    }

    /**
     * 配置
     *
     * @param appKey
     * @param uid
     * @param channelType
     * @param context
     */
    public void configure(Context context, String appKey, String uid, String deviceTag, int channelType, boolean autoReconnect, DeviceInfo deviceInfo) {
        this.appKey = appKey;
        this.uid = uid;
        this.deviceTag = deviceTag;
        this.deviceInfo = deviceInfo;
        this.context = context;
        this.connectionType = channelType;
        this.autoReconnect = autoReconnect;
        // Polling mode asks MqttChannel to refresh its broker, and fallback mode starts the loop
        // transport directly. Other modes start nothing here, and this path never sets
        // channelType.
        if (ChannelUtils.isPolling(connectionType)) {
            MqttChannel.getInstance().refreshBroker();
        } else if (ChannelUtils.isFallback(this.connectionType)) {
            LoopChannel.getInstance().start();
        }
    }

    public void initWithDefaultType(Context context, String appKey, String uid, String deviceTag, DeviceInfo deviceInfo) {
        // Reuses whatever connectionType already holds, which is 0 unless it was set earlier.
        // autoReconnect still ends up false through init.
        init(context, appKey, uid, deviceTag, connectionType, deviceInfo);
    }

    public boolean isAutoReconnect() {
        return autoReconnect;
    }

    public boolean isLoopConnection() {
        return ChannelUtils.isFallback(connectionType);
    }

    public boolean isPollingConnection() {
        return ChannelUtils.isMqtt(connectionType);
    }

    //消息数据入库事件
    public void notifyMessageStored(long messageCount, long timestamp, int qos, String payload, int msgId) {
        if (listener != null) {
            listener.onMessageStored(messageCount, timestamp, uid, qos, payload, msgId);
        }
    }

    //数据加载完成
    public void notifyHistoryLoaded(long messageCount, long timestamp, String topic) {
        if (listener != null) {
            listener.onHistoryLoaded(messageCount, timestamp, topic);
        }
    }

    public void notifyTopicsSubscribed(long messageCount, long timestamp, int qos, String payload) {
        if (listener != null) {
            // Passes a live key-set view of TopicManager's topic map, not a copy, so it reflects
            // later subscribe and unsubscribe calls.
            listener.onTopicsSubscribed(messageCount, timestamp,TopicManager.getInstance().getTopicConfigs().keySet(), qos, payload);
        }
    }

    public void notifyConnectionChanged(String cur, String old) {
        if (listener != null) {
            listener.onConnectionChanged(cur, old);
        }
    }

    //消息到来 拆包完成
    public void notifyMessageReceived(long messageCount, long timestamp, String topic, int qos, String payload, int msgId) {
        if (listener != null) {
            listener.onMessageReceived(messageCount, timestamp, topic, qos, payload, msgId);
        }
    }

    //消息发出
    public void notifySent(String topic, String uuid, String data) {
        if (listener != null) {
            listener.onSent(topic, uuid, data);
        }
    }

    //收到服务器已收到消息的回执
    public void notifyAckReceived(String topic, String uuid, String data) {
        if (listener != null) {
            listener.onAckReceived(topic, uuid, data);
        }
    }

    //移除主题通知
    public void notifyTopicUnsubscribed(String topic, String uuid) {
        if (listener != null) {
            listener.onTopicUnsubscribed(topic, uuid);
        }
    }

    /**
     * 消息回调
     */
    public interface MessageCallback {
        //收到ack回执
        void onAckReceived(String topic, String uuid, String data);

        /**
         * Reached through notifyConnectionChanged.
         */
        void onConnectionChanged(String old, String cur);

        /**
         * Reached through notifyError.
         */
        void onError(String optr, Exception e);

        //加载完订阅的所有主题
        void onTopicsSubscribed(long messageCount, long timestamp, Set<String> topic, int qos, String payload);

        //拉取的历史数据完成
        void onHistoryLoaded(long messageCount, long timestamp, String payload);

        //消息收到
        void onMessageReceived(long messageCount, long timestamp, String topic, int qos, String payload, int msgId);

        //消息收到 数据入库通知
        void onMessageStored(long messageCount, long timestamp, String topic, int qos, String payload, int msgId);

        /**
         * Reached through notifyLog.
         */
        void onLog(String optr, String msg, Map<String, Object> extra);

        // 消息发出
        void onSent(String topic, String uuid, String data);

        /**
         * Reached through notifyEvent.
         */
        void onEvent(String optr, String message, Map<String, Object> extra);

        // 取消订阅主题
        void onTopicUnsubscribed(String topic, String uuid);
    }
}

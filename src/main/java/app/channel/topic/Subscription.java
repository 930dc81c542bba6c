package app.channel.topic;

/**
 * A topic, a QoS level and a listener. QoS is checked by TopicManager, not here.
 */
public class Subscription {
    private int qosLevel;                 // QoS等级 0最多一次 1至少一次 2只有一次
    private String topic;                 // 订阅的主题
    private MessageListener listener;     // 订阅监听器，用于处理订阅消息

    /**
     * 构造函数，初始化订阅对象
     *
     * @param topic    订阅的主题
     * @param listener 订阅监听器
     */
    public Subscription(String topic, MessageListener listener) {
        this.topic = topic;
        // Without an explicit level, the QoS defaults to 0.
        this.qosLevel = 0;
        this.listener = listener;
    }

    /**
     * 获取当前订阅的监听器
     *
     * @return MessageListener 监听器对象
     */
    public MessageListener getListener() {
        // TopicManager removes and de-duplicates listeners with equals, so the same listener
        // instance must be passed to unsubscribe.
        return listener;
    }

    /**
     * 获取当前订阅的QoS级别
     *
     * @return int QoS级别
     */
    public int getQosLevel() {
        return qosLevel;
    }

    /**
     * 获取当前订阅的主题
     *
     * @return String 主题名称
     */
    public String getTopic() {
        return topic;
    }

    /**
     * 设置当前订阅的监听器
     * @param listener
     */
    public void setListener(MessageListener listener) {
        this.listener = listener;
    }

    /**
     * 设置当前订阅的QoS级别
     * @param qosLevel
     */
    public void setQosLevel(int qosLevel) {
        this.qosLevel = qosLevel;
    }

    /**
     * 设置当前订阅的主题
     *
     * @param topic
     */
    public void setTopic(String topic) {
        this.topic = topic;
    }


    /**
     * 构造函数，初始化订阅对象，并指定QoS级别
     *
     * @param topic    订阅的主题
     * @param qosLevel QoS级别
     * @param listener 订阅监听器
     */
    public Subscription(String topic, int qosLevel, MessageListener listener) {
        // The value is stored as given. TopicManager drops subscriptions whose level ModeValidator
        // rejects.
        this.qosLevel = qosLevel;
        this.topic = topic;
        this.listener = listener;
    }
}

/*
 * Keeps the registry of subscribed topics. Each topic maps to a config that holds its listeners,
 * QoS, last message id and history flags, and a read-write lock guards the map. Subscribing adds a
 * listener, registers the topic with MqttChannel and, for history-enabled configs, asks
 * HistoryManager to load past messages. dispatch looks up the topic of an incoming message and,
 * under the read lock, calls each listener unless the topic is filtered. Last message ids are read
 * from and written to a private SharedPreferences file, so MessageChannel's context must be set
 * before the first getInstance call.
 */
package app.channel.topic;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.channel.MessageChannel;
import app.history.HistoryManager;
import app.push.mqtt.MqttChannel;
import app.validation.ModeValidator;

import com.sina.messagechannel.bean.MessageItemBean;
import com.sina.messagechannel.bean.TopicConfigBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 消息分发 实现了TopicRouter用于客户端拉取到的数据分发和管理
 */
public class TopicManager implements TopicRouter {
    /**
     * The single entry for all private messages. dispatch splits it by message type into
     * sub-topics.
     */
    public static final String PRIVATE_TOPIC = "_private";
    /**
     * The max id used when no id is stored for a topic.
     */
    public static final String DEFAULT_MAX_ID = "0";
    // 单例实例
    private static volatile TopicManager instance;
    // 存储订阅的主题与其配置(包含观察者)的映射
    private HashMap<String, TopicConfigBean> topicConfigs = new HashMap<>();
    // 用于管理读写锁的锁，用于同步topicConfigs的读写操作
    private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    // 用于存储最大ID的SharedPreferences
    private SharedPreferences maxIdStore;
    //被过滤的主题列表 其中的主题不会分发给观察者
    private ArrayList<String> topicFilter = new ArrayList<>();

    /**
     * 构造函数，初始化TopicManager实例
     * 它在创建时创建一个默认的私有主题配置，并尝试从SharedPreferences中加载最大的ID
     * 如果没有保存的最大ID，它将设置默认的最大ID为"0"
     */
    private TopicManager() {
        // 创建一个默认的私有主题配置
        TopicConfigBean config = new TopicConfigBean(PRIVATE_TOPIC);
        // If MessageChannel's context is still null, this throws and the trace is printed. The
        // finally block still adds the private config, but without a max id read here.
        try {
            // 尝试从SharedPreferences中获取最大ID
            maxIdStore = MessageChannel.getInstance().getContext().getSharedPreferences("Message_Channel_Max_MsgId", Context.MODE_PRIVATE);
            if (!maxIdStore.getAll().containsKey(PRIVATE_TOPIC)) {
                config.setMaxId(DEFAULT_MAX_ID);
            } else {
                config.setMaxId((String) maxIdStore.getAll().get(PRIVATE_TOPIC));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // 将配置添加到主题映射中
            topicConfigs.put(PRIVATE_TOPIC, config);
        }
    }

    /**
     * 获取TopicManager的单例实例
     * 使用双重检查锁定确保多线程环境下的单例安全
     *
     * @return TopicManager实例
     */
    public static TopicManager getInstance() {
        if (instance == null) {
            synchronized (TopicManager.class) {
                if (instance == null) {
                    // The second check under the class lock keeps racing first callers from
                    // building two instances.
                    instance = new TopicManager();
                }
            }
        }
        return instance;
    }

    /**
     * 消息分发实现 用于分发从mqtt收到的数据
     */
    @Override
    public void dispatch(MessageItemBean message) {
        if (message == null) {
            return;
        }
        String mTopic = message.getTopic();

        //没有主题的消息不分发
        if (TextUtils.isEmpty(mTopic)) {
            return;
        }

        //私有主题的全部消息入口都是一样的  所以在内部做拆分
        if (PRIVATE_TOPIC.equals(mTopic)) {
            // Example: topic "_private" with type t becomes "_private/t". Listeners therefore
            // subscribe to the sub-topic, not to "_private" itself.
            mTopic = mTopic + "/" + message.getType();
        }

        try {
            // 加锁以保证多线程安全
            lock.readLock().lock();
            // An unknown topic yields null here and the next call throws. The catch prints it and
            // the message is dropped, while finally still releases the read lock.
            TopicConfigBean current = topicConfigs.get(mTopic);
            // 获取该主题的一系列观察者
            List<MessageListener> observers = current.getObserverList();

            if (observers != null && observers.size() > 0) {
                // 遍历观察者并通知它们
                for (MessageListener observer : observers) {
                    // The filter is checked for each listener, so a filtered topic reaches no
                    // listener. A listener that throws is logged, and the rest still run.
                    if (observer != null && !topicFilter.contains(mTopic)) {
                        try {
                            observer.onMessage(message.getUuid(), mTopic, message.getContent());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * 订阅方法
     *
     * @param subscription 订阅的主题
     */
    @Override
    public void subscribe(Subscription subscription) {
        subscribeInternal(subscription, null);
    }

    /**
     * 取消订阅方法
     *
     * @param subscription 订阅的主题
     */
    @Override
    public void unsubscribe(Subscription subscription) {
        // Needs a topic and a listener. QoS is never read, which is why unsubscribeListener can
        // build a Subscription without one.
        if (subscription == null || TextUtils.isEmpty(subscription.getTopic()) || subscription.getListener() == null) {
            return;
        }
        try {
            // 加锁以保证多线程安全
            lock.writeLock().lock();

            TopicConfigBean current = topicConfigs.get(subscription.getTopic());
            // 获取订阅主题的观察者列表
            List<MessageListener> observers = current.getObserverList();
            // 观察者列表不为空时才做移除
            if (observers != null && observers.size() > 0) {
                // 移除观察者
                observers.remove(subscription.getListener());
            }

            //没有人订阅该主题 从mqtt中移除订阅
            if (observers == null || observers.size() == 0) {
                // Also runs when the list was already empty. The topic then leaves both the local
                // map and the MQTT subscription.
                topicConfigs.remove(subscription.getTopic());
                MqttChannel.getInstance().unregisterTopic(subscription.getTopic());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * 返回主题配置的映射
     *
     * @return 当前主题配置
     */
    public HashMap<String, TopicConfigBean> getTopicConfigs() {
        // Returns the live map itself, so callers read it outside the lock.
        return topicConfigs;
    }

    public boolean shouldReconnect(String topic) {
        // The topic argument is not consulted. The answer is the global auto-reconnect setting.
        return MessageChannel.getInstance().isAutoReconnect();
    }

    public void subscribeWithQos(MessageListener listener, int qos, String... topics) {
        // An invalid QoS rejects the whole call. Otherwise each topic becomes its own Subscription
        // at the same QoS, and empty names are dropped later by subscribeInternal.
        if (listener == null || topics == null || topics.length == 0 || !ModeValidator.isValidMode(qos)) {
            return;
        }
        for (String topic : topics) {
            subscribe(new Subscription(topic, qos, listener));
        }
    }

    public void subscribeTopic(MessageListener listener, String topic, int qos) {
        if (TextUtils.isEmpty(topic) || listener == null || !ModeValidator.isValidMode(qos)) {
            return;
        }
        subscribe(new Subscription(topic, qos, listener));
    }

    /**
     * 订阅主题的内部实现方法
     *
     * @param subscription 订阅的主题
     * @param config       主题的配置信息，如果为null，则创建一个新的配置
     */
    public void subscribeInternal(Subscription subscription, TopicConfigBean config) {
        // Rejects a missing topic or listener and any QoS that ModeValidator refuses, before the
        // lock is taken.
        if (subscription == null || TextUtils.isEmpty(subscription.getTopic()) || subscription.getListener() == null || !ModeValidator.isValidMode(subscription.getQosLevel())) {
            return;
        }

        try {
            lock.writeLock().lock();
            // First subscription to a topic: the supplied config, or a new one, gets the stored
            // max id (or "0") and this listener, then goes into the map.
            if (!topicConfigs.containsKey(subscription.getTopic())) {
                if (config == null) {
                    config = new TopicConfigBean(subscription.getTopic());
                }
                // 从SharedPreferences中获取最大ID
                String maxId = (String) maxIdStore.getAll().get(subscription.getTopic());
                config.setMaxId(maxId == null ? DEFAULT_MAX_ID : maxId);
                config.getObserverList().add(subscription.getListener());
                topicConfigs.put(subscription.getTopic(), config);
            }

            // Example: a first subscribe to "news" at QoS 1 creates the config with one listener.
            // The empty-list branch is skipped, contains stops a second add, and
            // registerTopic("news", 1) runs.
            TopicConfigBean temp2 = topicConfigs.get(subscription.getTopic());
            // 获取订阅者列表
            List<MessageListener> observers = temp2.getObserverList();

            // 更新配置的最大ID
            if (observers == null || observers.size() == 0) {
                if (observers == null) {
                    observers = new ArrayList<>();
                }
                temp2.setQosLevel(subscription.getQosLevel());
                //非私有主题
                if (!subscription.getTopic().startsWith(PRIVATE_TOPIC)) {
                    // 从SharedPreferences中获取最大ID，如果不存在，则设置为"0"
                    String maxId = (String) maxIdStore.getAll().get(subscription.getTopic());
                    temp2.setMaxId(maxId == null ? DEFAULT_MAX_ID : maxId);
                }
            }
            // 确保订阅者未重复添加
            if (!observers.contains(subscription.getListener())) {
                observers.add(subscription.getListener());
            }
            //无论如何都需要创建订阅
            MqttChannel.getInstance().registerTopic(subscription.getTopic(), subscription.getQosLevel());

            // Uses the passed config even when the topic already existed and that config was not
            // stored. Plain subscribe passes null, so only subscribeWithHistory gets to history
            // loading.
            if (config != null && config.isUseHistory()) {
                HistoryManager.getInstance().loadTopicHistory(config);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * 以QoS 0订阅主题并获取历史消息
     *
     * @param listener 观察者监听器
     * @param topic    订阅的主题
     */
    public void subscribeDefault(MessageListener listener, String topic) {
        subscribeWithHistory(listener, topic, 0);
    }

    /**
     * 订阅主题，并配置历史记录使用
     *
     * @param listener 观察者监听器
     * @param topic    订阅的主题
     * @param qos      消息的QoS等级
     */
    public void subscribeWithHistory(MessageListener listener, String topic, int qos) {
        // For any topic under "_private", the shared private config is also flagged for history.
        if (topic.startsWith(PRIVATE_TOPIC)) {
            TopicConfigBean config = topicConfigs.get(PRIVATE_TOPIC);
            if (config != null) {
                config.setUseHistory(true);
            }
        }
        // 创建一个新的配置，并启用历史记录使用
        TopicConfigBean config = new TopicConfigBean(topic);
        config.setUseHistory(true);
        // Set only here, and always to false. Nothing in this class reads it.
        config.setReadyToPush(false);
        subscribeInternal(new Subscription(topic, qos, listener), config);
    }

    public void saveMaxId(String topic, String maxId) {
        // The map is updated under the write lock. The value is then persisted with apply, which
        // writes asynchronously, after the lock is released.
        lock.writeLock().lock();
        try {
            TopicConfigBean config = topicConfigs.get(topic);
            // A topic with no config gets one with no listeners, so its max id stays in the map
            // until a subscriber arrives.
            if (config == null) {
                config = new TopicConfigBean(topic);
            }
            config.setMaxId(maxId);
            topicConfigs.put(topic, config);
        } finally {
            lock.writeLock().unlock();
        }

        maxIdStore.edit().putString(topic, maxId).apply();
    }

    public void setTopicFilter(List<String> filter) {
        // Updated in place without the lock, while dispatch reads it for every listener.
        if (topicFilter != null) {
            topicFilter.clear();
            topicFilter.addAll(filter);
        }
    }

    public void removeTopic(String topic) {
        if (TextUtils.isEmpty(topic)) {
            return;
        }
        try {
            // 加锁以保证多线程安全
            lock.writeLock().lock();
            // Only the local entry goes. Unlike unsubscribe, this makes no MqttChannel call.
            topicConfigs.remove(topic);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            lock.writeLock().unlock();
        }
    }

    public void unsubscribeListener(String topic, MessageListener listener) {
        if (TextUtils.isEmpty(topic) || listener == null) {
            return;
        }

        // Uses the two-argument constructor (QoS 0), and unsubscribe never reads the QoS.
        unsubscribe(new Subscription(topic, listener));
    }
}

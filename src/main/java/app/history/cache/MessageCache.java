/*
 * Holds cached messages per topic in TreeMaps keyed by message id and releases them through
 * TopicManager once the topic may push. History pages come in through cacheMessages. Live messages
 * come in through cacheMessage, which then forces a flush on a background task. flushTopic
 * dispatches the qualifying messages in key order, records the max id, moves the saved
 * per-priority cursors forward and finally sets allConsume so HistoryManager may load again. Every
 * access takes the write lock, so all cache operations run one at a time.
 */
package app.history.cache;

import android.text.TextUtils;
import android.util.Log;

import com.sina.messagechannel.bean.MessageItemBean;
import com.sina.messagechannel.bean.TopicConfigBean;

import app.channel.MessageChannel;
import app.channel.topic.TopicManager;
import app.history.config.HistoryConstants;
import app.history.cursor.CursorStore;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class MessageCache {
    private final static String TAG = "mqtt history";
    private static MessageCache instance;
    /**
     * Maps topic to (message id to message). Keys compare as plain strings, so "10" sorts before
     * "9", which differs from the length-first rule of isAfter.
     */
    private HashMap<String, TreeMap<String, MessageItemBean>> topicMessages;
    private ReentrantReadWriteLock lock;
    /**
     * 最多消息队列的缓存大小
     */
    private final static int MAX_CACHE_SIZE = 10000;

    private MessageCache() {
        lock = new ReentrantReadWriteLock();
        topicMessages = new HashMap<>();
    }

    /**
     * Messages whose topic is not "_private" are always cacheable. A "_private" message with type
     * t needs a "_private/t" config with useHistory set. An exception returns false.
     */
    private boolean isCacheable(MessageItemBean messageItemBean) {
        try {
            // _private topic 只有在配置了_private/type才会进入缓存
            if ("_private".equals(messageItemBean.getTopic())) {
                HashMap<String, TopicConfigBean> map = TopicManager.getInstance().getTopicConfigs();
                String topic = messageItemBean.getTopic() + "/" + messageItemBean.getType();
                // An empty config map means a "_private" message is never cacheable.
                if (map.size() > 0) {
                    TopicConfigBean topicConfigBean = map.get(topic);
                    if (topicConfigBean != null && topicConfigBean.isUseHistory()) {
                        return true;
                    }
                }
                // 没有配置对应的type就不会缓存
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Lazy singleton; the inner null check keeps two threads from each building a cache.
     */
    public static MessageCache getInstance() {
        if (instance == null) {
            synchronized (MessageCache.class) {
                if (instance == null) {
                    instance = new MessageCache();
                }
            }
        }
        return instance;
    }

    /**
     * 按消息的优先级，把本地保存的游标前移到该消息
     *
     * @param item 已分发的消息
     */
    private void updateCursor(MessageItemBean item) {

        // Messages with an empty topic or id, and normal-priority messages, do not change any
        // cursor.
        try {
            String lastCursor = "";
            String topic = item.getTopic();
            String msgId = item.getMsgId();
            if (TextUtils.isEmpty(topic) || TextUtils.isEmpty(msgId)) {
                return;
            }
            if (HistoryConstants.PRITYPE_DEVICE.equals(item.getPritype())) {
                lastCursor = CursorStore.getDidCursor(topic);
                // The cursor moves only when msgId comes after the stored value (isAfter).
                // Other priority types leave the cursors untouched.
                if (isAfter(msgId, lastCursor)) {
                    CursorStore.setDidCursor(topic, msgId);
                }
            } else if (HistoryConstants.PRITYPE_WEIBO.equals(item.getPritype())) {
                lastCursor = CursorStore.getWeiboCursor(topic);
                if (isAfter(msgId, lastCursor)) {
                    CursorStore.setWeiboCursor(topic, msgId);
                }
            } else if (HistoryConstants.PRITYPE_AUTHOR.equals(item.getPritype())) {
                lastCursor = CursorStore.getAuthorCursor(topic);
                if (isAfter(msgId, lastCursor)) {
                    CursorStore.setAuthorCursor(topic, msgId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Whether msgId comes after cursor: a longer id is newer, ids of one length compare as strings,
     * and "-1" means nothing came before.
     */
    public static boolean isAfter(String msgId, String cursor) {
        // Examples: cursor "-1" gives true for any id. "100" against "99" is true by length. "120"
        // against "119" is true by string order. "99" against "100" is false.
        return HistoryConstants.NO_CURSOR.equals(cursor) || msgId.length() > cursor.length()
                || msgId.length() == cursor.length() && msgId.compareTo(cursor) > 0;
    }

    /**
     * Dispatches a topic's cached messages once allowed. It returns early while a topic that uses
     * history is still loading. Otherwise it dispatches normal messages, any message when
     * forceFlush is set, and cacheable ones. Messages it skips stay cached for a later flush.
     */
    public void flushTopic(String topic, boolean forceFlush) {
        TopicConfigBean topicConfigBean = null;
        try {
            lock.writeLock().lock();
            // 查询该topic的状态，如果未准备就绪，保存在队列中
            topicConfigBean = TopicManager.getInstance().getTopicConfigs().get(topic);
            // Example: readyToPush false with useHistory true means wait. A topic with useHistory
            // false is flushed at once. A missing config throws here, is caught, and the lock is
            // still released.
            if (!topicConfigBean.isReadyToPush() && topicConfigBean.isUseHistory()) {

                // 未加载完毕，不做任何处理
                return;
            }
            // 已经准备就绪，处理历史消息
            TreeMap<String, MessageItemBean> topicMap = topicMessages.get(topic);
            if (topicMap == null) {
                return;
            }
            MessageChannel.getInstance().notifyTopicUnsubscribed(TAG, "topic:" + topic + "   mapAllSize:" + topicMap.size());
            if (topicMap.size() > 0) {
                Iterator<Map.Entry<String, MessageItemBean>> iterator = topicMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, MessageItemBean> entry = iterator.next();
                    final MessageItemBean item = entry.getValue();
                    if (HistoryConstants.PRITYPE_NORMAL.equals(item.getPritype())
                            || forceFlush
                            || isCacheable(item)) {
                        // Each message is dispatched, its id is saved as the max and the cursor is
                        // advanced before removal. Removing through the iterator lets the loop
                        // delete entries while it walks the map.
                        TopicManager.getInstance().dispatch(item);
                        TopicManager.getInstance().saveMaxId(topic, item.getMsgId());
                        /**
                         * 更新游标
                         */
                        updateCursor(item);
                        iterator.remove();
                    } else {
                        continue;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // allConsume is set only when the topic is ready and uses history. This covers the
            // case of no cached map at all, but not the case of waiting for history.
            if (topicConfigBean != null) {
                if (topicConfigBean.isReadyToPush()
                        && topicConfigBean.isUseHistory()) {
                    topicConfigBean.setAllConsume(true);
                }
            }
            lock.writeLock().unlock();

        }

    }

    /**
     * 缓存一条消息
     *
     * @param topic   消息主题
     * @param message 消息载体
     */
    public void cacheMessage(final String topic, final MessageItemBean message) {
        // Runs on TaskExecutor. The forced flush at the end happens after the lock is released,
        // because flushTopic takes the lock itself.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    lock.writeLock().lock();
                    Log.d("messageid", "msg id:" + message.getMsgId());
                    if (!topicMessages.containsKey(topic)) {
                        topicMessages.put(topic, new TreeMap<String, MessageItemBean>());
                    }
                    TreeMap<String, MessageItemBean> cacheItem = topicMessages.get(topic);
                    if (cacheItem != null) {
                        // 只有这条消息是队列中没有的才需要放到队列中
                        MessageItemBean existItem = cacheItem.get(message.getMsgId());
                        // An id already in the cache keeps its first copy; the new one is dropped.
                        if (existItem == null) {
                            cacheItem.put(message.getMsgId(), message);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    lock.writeLock().unlock();
                }
                // Even a forced flush waits while the topic's history is still loading, because
                // the readiness check comes first.
                flushTopic(topic, true);
            }
        };
        TaskExecutor.getInstance().execute(runnable);
    }

    /**
     * 缓存数据
     *
     * @param topic        消息主题
     * @param messageItems 消息列表
     * @param order        升序还是降序
     */
    public void cacheMessages(String topic, List<MessageItemBean> messageItems, String order) {
        // Caches a history page, keeping only messages that are not already cached and whose topic
        // + "/" + type config has useHistory set. An empty list returns early, and finally still
        // unlocks. An order that is neither "asc" nor "desc" caches nothing.
        try {
            lock.writeLock().lock();
            if (messageItems == null || messageItems.size() <= 0) {
                return;
            }

            // 创建一个topic消息集合空间
            if (!topicMessages.containsKey(topic)) {
                topicMessages.put(topic, new TreeMap<String, MessageItemBean>());
            }

            TreeMap<String, MessageItemBean> cacheItems = topicMessages.get(topic);

            if (order.equals(HistoryConstants.ASC_ORDER)) {
                // 将新拉取到的数据放到内存中
                for (int i = 0, size = messageItems.size(); i < size; i++) {
                    MessageItemBean messageItem = messageItems.get(i);
                    // Example: topic "news" with type "t" looks up "news/t". A history message
                    // without such a config is dropped, which is stricter than isCacheable.
                    final TopicConfigBean topicConfigBean = TopicManager.getInstance().getTopicConfigs().get(messageItem.getTopic() + "/" + messageItem.getType());
                    if (cacheItems.get(messageItem.getMsgId()) == null
                            && topicConfigBean != null
                            && topicConfigBean.isUseHistory()) {
                        cacheItems.put(messageItem.getMsgId(), messageItem);
                    }
                }
            } else if (order.equals(HistoryConstants.DESC_ORDER)) {
                /**
                 * 从最后一个消息开始，因为是降序，所以最后一个消息是最老的那一条
                 */
                for (int i = messageItems.size() - 1; i >= 0; i--) {
                    MessageItemBean bean = messageItems.get(i);
                    final TopicConfigBean topicConfigBean = TopicManager.getInstance().getTopicConfigs().get(bean.getTopic() + "/" + bean.getType());
                    if (cacheItems.get(bean.getMsgId()) == null
                            && topicConfigBean != null
                            && topicConfigBean.isUseHistory()) {
                        cacheItems.put(bean.getMsgId(), bean);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            lock.writeLock().unlock();
        }


    }
}

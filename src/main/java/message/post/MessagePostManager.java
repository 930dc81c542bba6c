/*
 * Caches polled messages away from the caller's thread. postMessage hands each non-null
 * MessageBean to a pooled task. The task walks the bean's polling-info entries and skips topics
 * that TopicManager says should reconnect. It stores in MessageCache the items whose msgId sorts
 * after the topic's stored maxId. One process-wide instance is created lazily with double-checked
 * locking.
 */
package message.post;

import android.text.TextUtils;

import app.channel.topic.TopicManager;
import app.history.cache.MessageCache;

import com.sina.messagechannel.bean.MessageBean;
import com.sina.messagechannel.bean.MessageItemBean;

import util.thread.MessageChannelThreadFactory;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MessagePostManager {
    /**
     * volatile makes the double-checked lock publish a fully built instance to threads that skip
     * the synchronized block.
     */
    private static volatile MessagePostManager instance;
    private ExecutorService executor;


    private MessagePostManager() {
        // The cached pool creates threads on demand and reuses idle ones, so bursts of posts can
        // run concurrently; threads are named MESSAGECHANNEL_MessagePostManager-N.
        executor = Executors.newCachedThreadPool(new MessageChannelThreadFactory("MessagePostManager"));
    }

    public static MessagePostManager getInstance() {
        if (instance == null) {
            synchronized (MessagePostManager.class) {
                if (instance == null) {
                    instance = new MessagePostManager();
                }
            }
        }
        return instance;
    }

    public void postMessage(MessageBean messageBean) {
        if (messageBean != null) {
            // A null bean is dropped without any task or error.
            executor.execute(new PostTask(messageBean));
        }
    }

    private class PostTask implements Runnable {
        private MessageBean message;

        public PostTask(MessageBean message) {
            this.message = message;
        }

        @Override
        public void run() {
            //放入缓存中
            try {
                if (this.message != null && message.getData() != null) {
                    List<MessageBean.DataBean.PollingInfoBean> pollingInfoBeans = this.message.getData().getPollingInfo();

                    // A null or empty polling list ends the task with nothing cached.
                    if (pollingInfoBeans == null || pollingInfoBeans.size() == 0) {
                        return;
                    }
                    for (MessageBean.DataBean.PollingInfoBean pollingInfo : pollingInfoBeans) {
                        if( pollingInfo == null)   continue;
                        List<MessageItemBean> items = pollingInfo.getMessageList();
                        String topic = pollingInfo.getTopic();
                        //如果重新切换topic不缓存
                        if (TopicManager.getInstance().shouldReconnect(topic))
                            continue;
                        if (items == null || items.size() <= 0) {
                            continue;
                        }
                        // Walks items from last to first, so they reach the cache in reverse list
                        // order.
                        for (int i = items.size() - 1; i >= 0; i--) {
                            MessageItemBean item = items.get(i);
                            // Caches an item only if both maxId and msgId are non-empty and msgId
                            // compares greater as a String. The comparison is lexicographic, so
                            // with maxId "10", msgId "9" passes while "100" and "11" also pass.
                            if (!TextUtils.isEmpty(TopicManager.getInstance().getTopicConfigs().get(pollingInfo.getTopic()).getMaxId()) && !TextUtils.isEmpty(item.getMsgId()) && (item.getMsgId().compareTo(TopicManager.getInstance().getTopicConfigs().get(pollingInfo.getTopic()).getMaxId())) > 0) {
                                MessageCache.getInstance().cacheMessage(pollingInfo.getTopic(), item);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception ends the whole task, so later polling entries in the same bean are
                // not cached.
                e.printStackTrace();
            }
        }


    }
}

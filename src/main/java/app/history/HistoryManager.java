/*
 * Loads a topic's message history from the server page by page and hands each page to the message
 * cache. loadTopicHistory reads the three cursors saved by CursorStore into one params object and
 * calls requestPage, which fetches a page through fetchHistory. Each page with messages moves the
 * cursors in that same params object through updateCursors, caches the messages and asks for the
 * next page. Paging stops on an empty or null page, missing history info, a protocol error or an
 * exception, and markTopicReady then lets the topic push and flushes its cache.
 * MessageCache.flushTopic later sets allConsume back to true, which lets a new load start.
 */
package app.history;

import android.text.TextUtils;

import app.channel.MessageChannel;
import app.channel.topic.TopicManager;
import app.history.cache.MessageCache;
import app.history.config.HistoryConstants;
import app.history.cursor.CursorStore;

import com.sina.messagechannel.bean.MessageHistoryBean;
import com.sina.messagechannel.bean.MessageHistoryParams;
import com.sina.messagechannel.bean.MessageItemBean;
import com.sina.messagechannel.bean.TopicConfigBean;
import com.sina.messagechannel.history.exception.ProtocolException;

import java.util.List;

public class HistoryManager {

    private final static String TAG = "mqtt history";

    /**
     * Must be volatile for the double-checked locking in getInstance, so that other threads see a
     * fully built instance.
     */
    private static volatile HistoryManager mHistoryManager;
    private final static int MAX_RETRY = 3;

    /**
     * Creates the shared manager lazily; the second null check inside the lock stops two racing
     * threads from each building one.
     */
    public static HistoryManager getInstance() {

        if (mHistoryManager == null) {
            synchronized (HistoryManager.class) {
                if (mHistoryManager == null) {
                    mHistoryManager = new HistoryManager();
                }
            }
        }
        return mHistoryManager;
    }

    /**
     * Fetches one page using the cursors currently held in params. The success callback calls back
     * in with the same params object, so each page starts where the previous page's updateCursors
     * left the cursors.
     */
    private void requestPage(final MessageHistoryParams params, final int page) {

        MessageChannel.getInstance().notifyTopicUnsubscribed(TAG, "topic：" + params.getTopic()
                + "  requestHistory: deviceIDCursor: " + params.getMsgid4deviceId()
                + "   weiboIDCursor:" + params.getMsgid4weiboUid()
                + "   authoridCursor:" + params.getMsgid4authUid()
        );
        fetchHistory(params, new HistoryCallback() {
            @Override
            public void onHistoryLoaded(MessageHistoryBean messageHistoryBean) {

                if (messageHistoryBean != null) {
                    try {
                        // A null getData() throws here, and the catch below ends loading the same
                        // way as a failure.
                        MessageHistoryBean.HistoryInfo historyInfo = messageHistoryBean.getData().getHistoryInfo();
                        if (historyInfo == null) {
                            markTopicReady(params);
                            return;
                        }
                        List<MessageItemBean> messageItemBeans = historyInfo.getMsgs();
                        // 更新游标
                        updateCursors(messageHistoryBean, params);
                        // Paging continues until the server answers with a page that has no
                        // messages.
                        if (messageItemBeans != null && messageItemBeans.size() > 0) {
                            // 缓存拉取的历史数据
                            MessageCache.getInstance().cacheMessages(historyInfo.getTopic(), messageItemBeans, params.getOrder());
                            // 继续拉取数据
                            requestPage(params, 0);
                        } else {
                            // 标记为已完成
                            markTopicReady(params);
                        }

                    } catch (Exception e) {
                        // Any exception still marks the topic ready, so the topic is not left
                        // waiting on history.
                        e.printStackTrace();
                        markTopicReady(params);
                    }
                } else {
                    markTopicReady(params);
                }
            }

            @Override
            public void onProtocolError() throws ProtocolException {
                // A protocol error ends paging at once; nothing here sends the page again.
                markTopicReady(params);
            }

        });
    }

    /**
     * Sets readyToPush and flushes with forceFlush false, so only _private messages that have no
     * matching config stay cached. If the topic has no config, the exception is caught and no
     * flush happens.
     */
    private void markTopicReady(MessageHistoryParams params) {
        try {
            TopicConfigBean configBean = TopicManager.getInstance().getTopicConfigs().get(params.getTopic());
            configBean.setReadyToPush(true);
            // 处理已经缓存的消息
            MessageCache.getInstance().flushTopic(params.getTopic(), false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks one cursor per priority type (device, weibo, author) from a page, namely the id of the
     * newest message of that type. Example: with "asc" and device ids [a1, a2], the forward scan
     * keeps a2. With "desc" and [d2, d1], the backward scan ends on index 0 and keeps d2.
     */
    private void updateCursors(MessageHistoryBean messageHistoryBean, MessageHistoryParams params) {
        /**
         * 获取参照消息
         */
        String mockCurMsgId = messageHistoryBean.getData().getHistoryInfo().getMockCurrentMsgId();
        List<MessageItemBean> messageItemBeans = messageHistoryBean.getData().getHistoryInfo().getMsgs();
        String didCursor = "";
        String weiboCursor = "";
        String authorCursor = "";
        if (messageItemBeans != null && messageItemBeans.size() > 0) {
            int index = 0;
            if (params.getOrder().equals(HistoryConstants.ASC_ORDER)) {
                index = messageItemBeans.size() - 1;
            } else if (params.getOrder().equals(HistoryConstants.DESC_ORDER)) {
                index = 0;
            }

            // index stays 0 for "desc", for any unknown order, and for an "asc" page of one
            // message. In that last case both loops give the same result.
            if (index == 0) {
                for (int i = messageItemBeans.size() - 1; i >= 0; i--) {
                    if (HistoryConstants.PRITYPE_DEVICE.equals(messageItemBeans.get(i).getPritype())) {
                        didCursor = messageItemBeans.get(i).getMsgId();
                    } else if (HistoryConstants.PRITYPE_WEIBO.equals(messageItemBeans.get(i).getPritype())) {
                        weiboCursor = messageItemBeans.get(i).getMsgId();
                    } else if (HistoryConstants.PRITYPE_AUTHOR.equals(messageItemBeans.get(i).getPritype())) {
                        authorCursor = messageItemBeans.get(i).getMsgId();
                    }
                }
            } else {
                for (MessageItemBean messageItemBean : messageItemBeans) {
                    if (HistoryConstants.PRITYPE_DEVICE.equals(messageItemBean.getPritype())) {
                        didCursor = messageItemBean.getMsgId();
                    } else if (HistoryConstants.PRITYPE_WEIBO.equals(messageItemBean.getPritype())) {
                        weiboCursor = messageItemBean.getMsgId();
                    } else if (HistoryConstants.PRITYPE_AUTHOR.equals(messageItemBean.getPritype())) {
                        authorCursor = messageItemBean.getMsgId();
                    }
                }
            }
        }

        // A page with no device message leaves the previous cursor in place. The exception is when
        // no cursor was ever saved ("-1"): the server's mock current id is then used and saved as
        // the starting point. CursorStore ignores an empty mock id.
        if (!TextUtils.isEmpty(didCursor)) {
            /**
             * 保存游标
             */
            params.setMsgid4deviceId(didCursor);
        } else if (HistoryConstants.NO_CURSOR.equals(CursorStore.getDidCursor(params.getTopic()))) {
            /**
             * 拉取的游标对该优先级无效，使用模拟游标
             */
            params.setMsgid4deviceId(mockCurMsgId);
            /**
             * 保存对初始游标
             */
            CursorStore.setDidCursor(params.getTopic(), mockCurMsgId);
        }
        // Same rule as the device cursor, applied to the weibo priority.
        if (!TextUtils.isEmpty(weiboCursor)) {
            params.setMsgid4weiboUid(weiboCursor);
        } else if (HistoryConstants.NO_CURSOR.equals(CursorStore.getWeiboCursor(params.getTopic()))) {
            /**
             * 拉取的游标对该优先级无效，使用模拟游标
             */
            params.setMsgid4weiboUid(mockCurMsgId);
            /**
             * 保存对初始游标
             */
            CursorStore.setWeiboCursor(params.getTopic(), mockCurMsgId);
        }
        // Same rule again, for the author priority.
        if (!TextUtils.isEmpty(authorCursor)) {
            params.setMsgid4authUid(authorCursor);
        } else if (HistoryConstants.NO_CURSOR.equals(CursorStore.getAuthorCursor(params.getTopic()))) {
            /**
             * 拉取的游标对该优先级无效，使用模拟游标
             */
            params.setMsgid4authUid(mockCurMsgId);
            /**
             * 保存对初始游标
             */
            CursorStore.setAuthorCursor(params.getTopic(), mockCurMsgId);
        }
    }

    /**
     * 向后台请求历史消息
     */
    public void fetchHistory(MessageHistoryParams messageHistoryParams, HistoryCallback historyCallback) {
        // Each call builds a new HistoryRequest because that object keeps its client and request
        // in fields.
        HistoryRequest historyRequest = new HistoryRequest();
        historyRequest.requestHistory(historyCallback, messageHistoryParams);
    }

    /**
     * Starts a load only when the topic uses history and everything from its last load has been
     * dispatched. A null config does nothing.
     */
    public void loadTopicHistory(TopicConfigBean topicConfigBean) {
        if (topicConfigBean == null) {
            return;
        }
        // 这个topic需要使用历史数据并且已经全部消费完了，才需要重新拉取
        if (topicConfigBean.isUseHistory() && topicConfigBean.isAllConsume()) {
            MessageHistoryParams messageHistoryParams = new MessageHistoryParams();
            // 如果topic以_private开头且不是_private就直接返回，这样就不会拉取子topic的历史
            if (topicConfigBean.getTopic().startsWith("_private") && !"_private".equals(topicConfigBean.getTopic())) {
                return;
            }
            messageHistoryParams.setTopic(topicConfigBean.getTopic());
            // A topic with no saved cursor gets NO_CURSOR ("-1") for each of the three priorities.
            messageHistoryParams.setMsgid4deviceId(CursorStore.getDidCursor(topicConfigBean.getTopic()));
            messageHistoryParams.setMsgid4weiboUid(CursorStore.getWeiboCursor(topicConfigBean.getTopic()));
            messageHistoryParams.setMsgid4authUid(CursorStore.getAuthorCursor(topicConfigBean.getTopic()));
            // Clearing allConsume before the request blocks a second load for this topic until
            // flushTopic sets the flag back.
            topicConfigBean.setAllConsume(false);
            requestPage(messageHistoryParams, 0);
        }

    }

}

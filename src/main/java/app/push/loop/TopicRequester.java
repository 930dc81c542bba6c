/*
 * Builds and sends the polling HTTP request. The constructor puts fixed device parameters once
 * into a reused RequestParams. Each fetchTopics call replaces the topic list and user parameters
 * and issues a GET. The result goes to the caller's PollCallback and, with start and end times, to
 * MessageChannel's subscription notification. The class is package-private and reached through its
 * singleton.
 */
package app.push.loop;

import com.sina.messagechannel.bean.MessageBean;
import com.sina.messagechannel.bean.TopicConfigBean;
import com.sina.simplehttp.http.common.HttpCallback;
import com.sina.simplehttp.http.common.HttpMethod;
import com.sina.simplehttp.http.common.params.RequestParams;

import app.channel.MessageChannel;
import app.channel.topic.TopicManager;
import app.push.PollCallback;
import app.core.net.http.HttpFactory;
import app.core.net.http.NetworkClient;

import java.util.Map;

class TopicRequester {


    private static volatile TopicRequester instance;

    private NetworkClient httpClient;
    private RequestParams requestParams;

    /**
     * If any lookup throws, the exception is printed and the fields may stay null or partly
     * filled, but the singleton is still created.
     */
    private TopicRequester() {
        try {
            httpClient = HttpFactory.getClient();
            requestParams = new RequestParams(MessageChannel.getInstance().getAppKey());
            requestParams.addParameter("deviceModel", MessageChannel.getInstance().getDeviceInfo().getOrder());
            requestParams.addParameter("imei", MessageChannel.getInstance().getDeviceInfo().getWeiboUid());
            requestParams.addParameter("deviceId", MessageChannel.getInstance().getDeviceInfo().getDeviceModel());
            requestParams.addParameter("osVersion", MessageChannel.getInstance().getDeviceInfo().getMsgId4DeviceId());
            requestParams.addParameter("ldid", MessageChannel.getInstance().getDeviceInfo().getGroup());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lazy singleton with double-checked locking; the volatile field makes the constructed
     * instance visible to other threads.
     */
    public static TopicRequester getInstance() {
        if (instance == null) {
            synchronized (TopicRequester.class) {
                if (instance == null) {
                    instance = new TopicRequester();
                }
            }
        }
        return instance;
    }

    public void fetchTopics(final PollCallback callback) {
        try {
            // With no configured topics nothing is sent and the callback is never invoked, so
            // neither onResult nor onFailure runs for this poll.
            if (TopicManager.getInstance().getTopicConfigs().keySet().isEmpty()) {
                return;
            }

            StringBuilder topicList = new StringBuilder();
            for (Map.Entry<String, TopicConfigBean> topic : TopicManager.getInstance().getTopicConfigs().entrySet()) {
                // Each topic becomes key:maxId, comma-separated. For example, topics a (maxId 5)
                // and b (maxId 9) give "a:5,b:9" once the trailing comma is removed.
                topicList.append(topic.getKey()).append(":").append(topic.getValue().getMaxId()).append(",");
            }
            if (topicList.length() > 0) {
                topicList.deleteCharAt(topicList.length() - 1);
            }
            // Per-poll values are removed before being added again, because the same RequestParams
            // object is reused for every poll.
            requestParams.removeParameter("topics");
            requestParams.removeParameter("weiboUid");
            requestParams.removeParameter("weiboSuid");
            requestParams.removeParameter("from");
            requestParams.addParameter("topics", topicList.toString());
            requestParams.addParameter("weiboUid", MessageChannel.getInstance().getDeviceInfo().getSize());
            requestParams.addParameter("weiboSuid", MessageChannel.getInstance().getDeviceInfo().getWeiboSuid());
            requestParams.addParameter("from", MessageChannel.getInstance().getDeviceInfo().getLdid());
            final long startTime = System.currentTimeMillis();
            httpClient.request(HttpMethod.GET, requestParams, new HttpCallback<MessageBean>() {
                @Override
                public void onError(Throwable e1, boolean e2) {
                    // The callback runs before the notification; a failure is reported with status
                    // 1 and the error text, or null when there is no throwable.
                    callback.onFailure();
                    MessageChannel.getInstance().notifyTopicsSubscribed(startTime, System.currentTimeMillis(), 1, e1 == null ? null : e1.toString());
                }

                @Override
                public void onSuccess(MessageBean result) {
                    callback.onResult(result);
                    if (result != null && result.getData() != null) {
                        // Success reports status 0 and both intervals joined by a dash, e.g.
                        // "30-300"; the callback has already run even for a null bean.
                        MessageChannel.getInstance().notifyTopicsSubscribed(startTime, System.currentTimeMillis(), 0, result.getData().getNextPollingInterval() + "-" + result.getData().getNextSocketInterval());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}

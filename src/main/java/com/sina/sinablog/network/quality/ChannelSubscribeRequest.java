/*
 * Subscribes to, unsubscribes from or checks a subscription to a kandian channel. orderChannel and
 * cancelOrderChannel each send only channel_id and share SubscribeCallback with its
 * DataQualitySubscribe reply. checkOrderChannel also sends blog_uid and replies through
 * SubscribeCheckCallback. Each method writes its own full endpoint URL onto the callback instead
 * of taking it from getApiUrl, and each one queues the callback with enqueueRefresh.
 */
package com.sina.sinablog.network.quality;

import com.sina.sinablog.config.BlogConfig;

import com.sina.sinablog.models.jsondata.quality.DataQualitySubscribe;
import com.sina.sinablog.models.jsondata.quality.DataQualitySubscribeCheck;
import com.sina.sinablog.network.ApiService;
import com.sina.sinablog.network.RequestCallback;

import java.util.HashMap;

public class ChannelSubscribeRequest extends ApiService {
    @Override
    protected String getApiUrl() {
        return null;
    }

    public void orderChannel(SubscribeCallback callback, String channelId) {
        HashMap<String, String> params = createCommonParams();
        params.put("channel_id", channelId);
        callback.setParams(params);
        // The subscribe endpoint is chosen here, per call; this is the only place that separates
        // ordering from cancelling, since both methods build the same parameters.
        callback.setUrl(BlogConfig.API_URL + "kandian/order_channel.php");
        callback.setRequestTime(System.currentTimeMillis());
        enqueueRefresh(callback);
    }

    /**
     * Unlike the two write calls, this check names the user through blog_uid, so it can ask about
     * a user other than the one in the common parameters.
     */
    public void checkOrderChannel(SubscribeCheckCallback callback, String uid, String channelId) {
        HashMap<String, String> params = createCommonParams();
        params.put("blog_uid", uid);
        params.put("channel_id", channelId);
        callback.setParams(params);
        callback.setUrl(BlogConfig.API_URL + "kandian/check_order_channel.php");
        callback.setRequestTime(System.currentTimeMillis());
        enqueueRefresh(callback);
    }

    /**
     * The parameters match orderChannel exactly, so a callback reused between the two calls gets
     * its URL overwritten here.
     */
    public void cancelOrderChannel(SubscribeCallback callback, String channelId) {
        HashMap<String, String> params = createCommonParams();
        params.put("channel_id", channelId);
        callback.setParams(params);
        callback.setUrl(BlogConfig.API_URL + "kandian/cancel_order_channel.php");
        callback.setRequestTime(System.currentTimeMillis());
        enqueueRefresh(callback);
    }

    public static abstract class SubscribeCallback extends RequestCallback<DataQualitySubscribe> {

        public SubscribeCallback(Object o) {
            super(o);
        }

        @Override
        public Class<DataQualitySubscribe> getClassForJsonData() {
            return DataQualitySubscribe.class;
        }
    }

    /**
     * This is a separate callback type because the check reply parses into
     * DataQualitySubscribeCheck rather than DataQualitySubscribe.
     */
    public static abstract class SubscribeCheckCallback extends RequestCallback<DataQualitySubscribeCheck> {

        public SubscribeCheckCallback(Object o) {
            super(o);
        }

        @Override
        public Class<DataQualitySubscribeCheck> getClassForJsonData() {
            return DataQualitySubscribeCheck.class;
        }
    }
}

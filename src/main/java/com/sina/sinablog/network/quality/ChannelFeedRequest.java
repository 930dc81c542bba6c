/*
 * Loads the kandian channel feed. requestChannelFeed sends the time and size values with the
 * common parameters, and the callback carries the parameters, the URL and the request time into
 * enqueueRefresh. The reply is typed as DataQualityHome.
 */
package com.sina.sinablog.network.quality;

import com.sina.sinablog.config.BlogConfig;

import com.sina.sinablog.models.jsondata.DataQualityHome;
import com.sina.sinablog.network.ApiService;
import com.sina.sinablog.network.RequestCallback;

import java.util.HashMap;

public class ChannelFeedRequest extends ApiService {
    @Override
    protected String getApiUrl() {
        return BlogConfig.API_URL + "kandian/get_channel_feed.php";
    }

    public void requestChannelFeed(ChannelFeedCallback callback, String time, int size) {
        HashMap<String, String> params = createCommonParams();
        params.put("time", time);
        // size goes out as decimal text, so 20 becomes "20", while time passes through as given.
        params.put("size", size + "");
        callback.setParams(params);
        callback.setUrl(getApiUrl());
        callback.setRequestTime(System.currentTimeMillis());
        enqueueRefresh(callback);
    }

    public static abstract class ChannelFeedCallback extends RequestCallback<DataQualityHome> {

        public ChannelFeedCallback(Object o) {

            super(o);
        }

        @Override
        public Class<DataQualityHome> getClassForJsonData() {
            return DataQualityHome.class;
        }
    }
}

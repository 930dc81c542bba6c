/*
 * Fetches the description of one kandian channel, chosen by channel_id. It follows the same
 * pattern: the parameters, the endpoint URL and the current time are set on a ChannelInfoCallback,
 * which is then queued with enqueueRefresh. The reply comes back typed as DataQualityIntroduction.
 */
package com.sina.sinablog.network.quality;

import com.sina.sinablog.config.BlogConfig;

import com.sina.sinablog.models.jsondata.quality.DataQualityIntroduction;
import com.sina.sinablog.network.ApiService;
import com.sina.sinablog.network.RequestCallback;

import java.util.HashMap;

public class ChannelInfoRequest extends ApiService {
    @Override
    protected String getApiUrl() {
        return BlogConfig.API_URL + "kandian/get_channel_info.php";
    }

    /**
     * All three callback fields are set before the call to enqueueRefresh, because the callback is
     * the only thing that gets queued.
     */
    public void requestChannelInfo(ChannelInfoCallback callback, String channelId) {
        HashMap<String, String> params = createCommonParams();
        params.put("channel_id", channelId);
        callback.setParams(params);
        callback.setUrl(getApiUrl());
        callback.setRequestTime(System.currentTimeMillis());
        enqueueRefresh(callback);
    }

    public static abstract class ChannelInfoCallback extends RequestCallback<DataQualityIntroduction> {

        public ChannelInfoCallback(Object o) {
            super(o);
        }

        @Override
        public Class<DataQualityIntroduction> getClassForJsonData() {
            return DataQualityIntroduction.class;
        }
    }
}

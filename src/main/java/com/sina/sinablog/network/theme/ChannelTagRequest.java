/*
 * Requests the channel's second-level tags using only the common parameters. The callback receives
 * them along with the URL and request time and is then passed to enqueueRefresh.
 * ChannelTagCallback pairs the reply with DataGetChannelTag.
 */
package com.sina.sinablog.network.theme;

import com.sina.sinablog.config.BlogConfig;

import com.sina.sinablog.models.jsondata.topic.DataGetChannelTag;
import com.sina.sinablog.network.ApiService;
import com.sina.sinablog.network.RequestCallback;

import java.util.HashMap;

/**
 * 获取频道标题二级标签接口
 */

public class ChannelTagRequest extends ApiService {

    public void requestChannelTag(ChannelTagCallback callback) {

        HashMap<String, String> map = createCommonParams();

        callback.setParams(map);
        callback.setUrl(getApiUrl());
        callback.setRequestTime(System.currentTimeMillis());

        enqueueRefresh(callback);

    }

    @Override
    protected String getApiUrl() {
        return BlogConfig.API_URL + "theme/get_channel_tag.php";
    }

    public static abstract class ChannelTagCallback extends RequestCallback<DataGetChannelTag> {

        public ChannelTagCallback(Object tag) {
            super(tag);
        }

        @Override
        public Class<DataGetChannelTag> getClassForJsonData() {
            return DataGetChannelTag.class;
        }
    }

}

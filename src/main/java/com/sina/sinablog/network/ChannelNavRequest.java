/*
 * Loads the home channel navigation with no fields beyond the common ones: fetchChannelNav stamps
 * the callback and always sends one refresh GET with no paging, whose reply is parsed as
 * DataGetChannelTag.
 */
package com.sina.sinablog.network;

import com.sina.sinablog.config.BlogConfig;

import com.sina.sinablog.models.jsondata.topic.DataGetChannelTag;

import java.util.HashMap;

/**
 * 首页频道导航
 */
public class ChannelNavRequest extends ApiService {

    @Override
    protected String getApiUrl() {
        return BlogConfig.API_URL + "cms/get_channel_nav.php";
    }

    public void fetchChannelNav(ChannelNavCallback callback) {
        HashMap<String, String> params = createCommonParams();
        callback.setParams(params);
        callback.setUrl(getApiUrl());
        callback.setRequestTime(System.currentTimeMillis());
        enqueueRefresh(callback);
    }

    /**
     * Tag-only constructor; the parse type is fixed here, so subclasses only handle the result.
     */
    public static abstract class ChannelNavCallback extends RequestCallback<DataGetChannelTag> {
        public ChannelNavCallback(Object tag) {
            super(tag);
        }

        @Override
        public Class<DataGetChannelTag> getClassForJsonData() {
            return DataGetChannelTag.class;
        }
    }
}

/*
 * Requests one page of a module inside a kandian channel, with the channel and module given by
 * their ids. requestChannelModule sends the paging values with the common parameters, queues the
 * callback as a refresh and expects DataQualityDetailModule data back.
 */
package com.sina.sinablog.network.quality;

import com.sina.sinablog.config.BlogConfig;

import com.sina.sinablog.models.jsondata.quality.DataQualityDetailModule;
import com.sina.sinablog.network.ApiService;
import com.sina.sinablog.network.RequestCallback;

import java.util.HashMap;

public class ChannelModuleRequest extends ApiService {
    @Override
    protected String getApiUrl() {
        return BlogConfig.API_URL + "kandian/get_channel_modular.php";
    }

    public void requestChannelModule(ChannelModuleCallback callback, String channelId, String modularId, int page, int pageSize) {
        HashMap<String, String> params = createCommonParams();
        params.put("channel_id", channelId);
        params.put("modular_id", modularId);
        // Page and page size go out as decimal text under the keys "page" and "pagesize". For
        // example, page 2 with pageSize 10 sends "2" and "10".
        params.put("page", page + "");
        params.put("pagesize", pageSize + "");
        callback.setParams(params);
        callback.setUrl(getApiUrl());
        callback.setRequestTime(System.currentTimeMillis());
        enqueueRefresh(callback);
    }

    public static abstract class ChannelModuleCallback extends RequestCallback<DataQualityDetailModule> {

        public ChannelModuleCallback(Object o) {
            super(o);
        }

        @Override
        public Class<DataQualityDetailModule> getClassForJsonData() {
            return DataQualityDetailModule.class;
        }
    }
}

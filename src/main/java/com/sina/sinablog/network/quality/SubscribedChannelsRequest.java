/*
 * Lists the kandian channels a user has subscribed to, page by page. requestOrderChannelList sends
 * the user id, a mark and a size with the common parameters, fixes the sort order and queues the
 * callback as a refresh. The reply is typed as DataQualitySubscribeMine.
 */
package com.sina.sinablog.network.quality;

import com.sina.sinablog.config.BlogConfig;

import com.sina.sinablog.models.jsondata.quality.DataQualitySubscribeMine;
import com.sina.sinablog.network.ApiService;
import com.sina.sinablog.network.RequestCallback;

import java.util.HashMap;

public class SubscribedChannelsRequest extends ApiService {
    @Override
    protected String getApiUrl() {
        return BlogConfig.API_URL + "kandian/get_order_channel_list.php";
    }

    public void requestOrderChannelList(SubscribedChannelsCallback callback, String uid, int mark, int size) {
        HashMap<String, String> params = createCommonParams();
        params.put("blog_uid", uid);
        params.put("mark", mark + "");
        params.put("size", size + "");
        // The sort order is always "desc", and callers cannot change it. mark and size above go
        // out as decimal text, so mark 0 and size 20 send "0" and "20".
        params.put("tsort", "desc");
        callback.setParams(params);
        callback.setUrl(getApiUrl());
        callback.setRequestTime(System.currentTimeMillis());
        enqueueRefresh(callback);
    }

    public static abstract class SubscribedChannelsCallback extends RequestCallback<DataQualitySubscribeMine> {

        public SubscribedChannelsCallback(Object o) {
            super(o);
        }

        @Override
        public Class<DataQualitySubscribeMine> getClassForJsonData() {
            return DataQualitySubscribeMine.class;
        }
    }
}

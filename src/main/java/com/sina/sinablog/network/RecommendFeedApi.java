/*
 * Loads the recommended content feed into DataChannelList. Optional arguments are left out of the
 * request when they hold a sentinel value, and action also picks the refresh or load-more path.
 */
package com.sina.sinablog.network;

import android.text.TextUtils;

import com.sina.sinablog.models.jsondata.DataChannelList;

import java.util.HashMap;

public class RecommendFeedApi extends ApiService {

    /**
     * up and action are sent only when zero or more, pageSize only when above zero, and cids only
     * when it is neither null nor empty. Values are sent as decimal strings, so up 3 is sent as
     * "3".
     */
    public void loadRecommendFeed(RecommendFeedRequest callback, int up, int pageSize,
            int action, String cids) {
        //增加params
        HashMap<String, String> params = createCommonParams();
        if (up >= 0) {
            params.put("up", "" + up);
        }
        if (pageSize > 0) {
            params.put("pagesize", "" + pageSize);
        }
        if (action >= 0) {
            params.put("action", "" + action);
        }
        //增加cids
        if (!TextUtils.isEmpty(cids)) {
            params.put("cids", cids);
        }

        callback.setUrl(getApiUrl());
        callback.setRequestTime(System.currentTimeMillis());
        callback.setParams(params);

        // Only action 0 refreshes. Any other value loads more, including a negative action that
        // was left out of the parameters; for example, action -1 sends no action key but still
        // goes to enqueueLoadMore.
        if (action == 0) {
            enqueueRefresh(callback);
        } else {
            enqueueLoadMore(callback);
        }

    }

    @Override
    protected String getApiUrl() {
        return "http://app.blog.sina.com.cn/api/theme/cms_recommend_feed.php";
    }

    public static abstract class RecommendFeedRequest
            extends RequestCallback<DataChannelList> {
        public RecommendFeedRequest(Object tag) {
            super(tag);
        }

        @Override
        public Class<DataChannelList> getClassForJsonData() {
            return DataChannelList.class;
        }
    }


}

/*
 * Asks for the feed of posts by followed users, sending the common parameters plus mark, size and
 * action. The map is signed and queued, and the reply is parsed as DataFeedList; unlike the
 * favourites request, no blog_uid is sent.
 */
package com.sina.sinablog.network;

import com.sina.sinablog.config.BlogConfig;

import com.sina.sinablog.models.jsondata.DataFeedList;

import java.util.HashMap;

/**
 * 关注的人的博文动态
 */
public class FeedListRequest extends ApiService {

    /**
     * When set, a successful refresh replaces the stored feeds (DataFeedList).
     */
    public static boolean enabled = true;

    @Override
    protected String getApiUrl() {
        return BlogConfig.API_URL + "user/feed_list.php";
    }

    public void requestFeedList(FeedListCallback callback, long mark, int size, String action) {
        HashMap<String, String> params = createCommonParams();
        params.put("mark", String.valueOf(mark));
        params.put("size", String.valueOf(size));
        params.put("action", action);
        // setParams runs after all keys are in, because the signature it adds is computed over the
        // map as it stands at that moment.
        callback.setParams(params);
        callback.setUrl(getApiUrl());
        callback.setRequestTime(System.currentTimeMillis());
        // "up" in any case refreshes; everything else, null included, loads the next page.
        if ("up".equalsIgnoreCase(action)) {
            enqueueRefresh(callback);
        } else {
            enqueueLoadMore(callback);
        }
    }

    public static abstract class FeedListCallback extends RequestCallback<DataFeedList> {
        public FeedListCallback(Object tag) {
            super(tag);
        }

        @Override
        public Class<DataFeedList> getClassForJsonData() {
            return DataFeedList.class;
        }
    }
}

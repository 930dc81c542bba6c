/*
 * Builds the favourites page request from the common parameters plus blog_uid, mark, size and
 * action. setParams signs the map, the call is queued as a refresh or a load-more depending on
 * action, and the reply is parsed as DataFavouriteList.
 */
package com.sina.sinablog.network;

import com.sina.sinablog.config.BlogConfig;

import com.sina.sinablog.models.jsondata.DataFavouriteList;

import java.util.HashMap;

/**
 * 收藏列表
 */
public class FavouriteListRequest extends ApiService {

    /**
     * The list screen sets this once it asks for pages.
     */
    public static boolean enabled;

    @Override
    protected String getApiUrl() {
        return BlogConfig.API_URL + "favourite/favourite_list.php";
    }

    public void requestFavouriteList(FavouriteListCallback callback, String blogUid, long mark, int size, String action) {
        HashMap<String, String> params = createCommonParams();
        params.put("blog_uid", blogUid);
        // mark and size travel as decimal text, so a mark of 1234567890123 is sent as
        // "1234567890123".
        params.put("mark", String.valueOf(mark));
        params.put("size", String.valueOf(size));
        params.put("action", action);
        callback.setParams(params);
        callback.setUrl(getApiUrl());
        callback.setRequestTime(System.currentTimeMillis());
        // The comparison ignores case, so "up" or "UP" refreshes; any other action, null included,
        // goes as load more.
        if ("up".equalsIgnoreCase(action)) {
            enqueueRefresh(callback);
        } else {
            enqueueLoadMore(callback);
        }
    }

    public static abstract class FavouriteListCallback extends RequestCallback<DataFavouriteList> {
        public FavouriteListCallback(Object tag) {
            super(tag);
        }

        @Override
        public Class<DataFavouriteList> getClassForJsonData() {
            return DataFavouriteList.class;
        }
    }
}

/*
 * Asks the server for blogger-name suggestions that match a partial keyword and queues the request
 * as a refresh; the answer is decoded as DataSearchKeySuggest.
 */
package com.sina.sinablog.network;

import com.sina.sinablog.config.BlogConfig;

import com.sina.sinablog.models.jsondata.DataSearchKeySuggest;

import java.util.HashMap;

/**
 * 搜索博主的联想词
 */
public class SearchUserSuggestService extends ApiService {

    @Override
    protected String getApiUrl() {
        return BlogConfig.API_URL + "search/search_bloguser_suggest.php";
    }

    public void searchUserSuggest(SearchUserSuggestRequest callback, String keyword, String size) {
        HashMap<String, String> params = createCommonParams();
        params.put("qstr", keyword);
        // size is forwarded as the caller's string, with no number check, next to the common
        // parameters.
        params.put("size", size);
        callback.setParams(params);
        callback.setUrl(getApiUrl());
        callback.setRequestTime(System.currentTimeMillis());
        enqueueRefresh(callback);
    }

    public static abstract class SearchUserSuggestRequest extends RequestCallback<DataSearchKeySuggest> {
        /**
         * pageName goes to the two-argument RequestCallback constructor, which the tag-only
         * callbacks in this package do not use.
         */
        public SearchUserSuggestRequest(Object tag, String pageName) {
            super(tag, pageName);
        }

        @Override
        public Class<DataSearchKeySuggest> getClassForJsonData() {
            return DataSearchKeySuggest.class;
        }
    }
}

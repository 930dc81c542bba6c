/*
 * Sends a keyword search over the topic square list and returns the results through a callback
 * that parses them as DataGetRecommendThemeList. Unlike the action-based APIs in this package, the
 * refresh or load-more path is chosen by comparing the page mark with AppConfig.FIRST_PAGE.
 * Dispatch goes through enqueueRefresh or enqueueLoadMore.
 */
package com.sina.sinablog.network.theme;

import com.sina.sinablog.config.BlogConfig;

import android.text.TextUtils;

import com.sina.sinablog.config.AppConfig;
import com.sina.sinablog.models.jsondata.topic.DataGetRecommendThemeList;
import com.sina.sinablog.network.ApiRequest;
import com.sina.sinablog.network.ApiService;

import java.util.HashMap;

/**
 * 话题广场列表-搜索Api
 */
public class SearchThemeInfoApi extends ApiService {

    /**
     * 话题广场列表-搜索Api
     * @param callback 回调
     */
    public void searchThemeInfo(SearchThemeInfoCallback callback, String key_word, String article_id, int mark, int size) {
        HashMap<String, String> params = ApiService.createCommonParams();

        params.put("key_word", key_word);
        // article_id is optional and is omitted when null or empty, while key_word is put as
        // given, even if null.
        if (!TextUtils.isEmpty(article_id))params.put("article_id", article_id);
        params.put("mark", String.valueOf(mark));
        params.put("size", String.valueOf(size));

        callback.setUrl(getApiUrl());
        callback.setRequestTime(System.currentTimeMillis());
        callback.setParams(params);

        // 首页刷新，其余加载更多
        if (mark <= AppConfig.FIRST_PAGE) {
            // Reached when mark is at or below AppConfig.FIRST_PAGE, so a mark smaller than the
            // first page also counts as a refresh. Any larger mark goes to enqueueLoadMore.
            enqueueRefresh(callback);
        } else {
            enqueueLoadMore(callback);
        }
    }

    @Override
    protected String getApiUrl() {
        return BlogConfig.API_URL + "theme/search_theme_info.php";
    }

    public static abstract class SearchThemeInfoCallback extends ApiRequest<DataGetRecommendThemeList> {
        public SearchThemeInfoCallback(Object tag) {
            super(tag);
        }

        @Override
        public Class<DataGetRecommendThemeList> getClassForJsonData() {
            return DataGetRecommendThemeList.class;
        }
    }
}

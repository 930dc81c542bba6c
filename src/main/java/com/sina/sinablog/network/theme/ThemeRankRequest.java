/*
 * Fetches the hot topic ranking one page at a time. requestThemeRank fixes the page length at 10
 * and delegates to requestThemeRankPage. Size and page are sent only when positive, the callback
 * is filled with the parameters, URL and request time, and page 1 refreshes while other pages load
 * more. ThemeRankCallback pairs the reply with DataThemeTopicRankJson.
 */
package com.sina.sinablog.network.theme;

import com.sina.sinablog.config.BlogConfig;

import com.sina.sinablog.models.jsondata.DataThemeTopicRankJson;
import com.sina.sinablog.network.ApiService;
import com.sina.sinablog.network.RequestCallback;

import java.util.HashMap;

/**
 * 获取热门话题列表
 */

public class ThemeRankRequest extends ApiService {

    /**
     * 默认每页请求10个结果
     */
    public void requestThemeRank(ThemeRankCallback callback, int current_page) {
        requestThemeRankPage(callback,10, current_page);
    }
    public void requestThemeRankPage(ThemeRankCallback callback, int page_len, int current_page) {

        HashMap<String, String> params = createCommonParams();

        // A zero or negative page length omits size, so the server receives no page length.
        if (page_len > 0) {
            params.put("size",String.valueOf(page_len));	//每页条数
        }
        if (current_page > 0) {
            params.put("page",String.valueOf(current_page));//页码
        }

        callback.setUrl(getApiUrl());
        callback.setRequestTime(System.currentTimeMillis());
        callback.setParams(params);

        // Only exactly page 1 refreshes. Page 0 omits the page key yet still goes through
        // enqueueLoadMore, and page 3 loads more with page=3.
        if (current_page == 1) {
            enqueueRefresh(callback);
        } else {
            enqueueLoadMore(callback);
        }
    }

    @Override
    protected String getApiUrl() {
        return BlogConfig.API_URL + "cms/get_theme_rank.php";
    }

    public static abstract class ThemeRankCallback extends RequestCallback<DataThemeTopicRankJson> {

        public ThemeRankCallback(Object tag) {
            super(tag);
        }

        @Override
        public Class<DataThemeTopicRankJson> getClassForJsonData() {
            return DataThemeTopicRankJson.class;
        }
    }

}

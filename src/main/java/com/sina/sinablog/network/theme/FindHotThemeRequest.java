/*
 * Requests recommended hot topics from the recommend-square endpoint, which FindHotUserRequest and
 * RecommendSquareRequest also call; the type value "2" is what sets this request apart.
 * requestHotTheme asks for 6 items by delegating to requestHotThemeWithSize. The callback is
 * filled and passed to enqueueRefresh, and DataGetFindHotTheme is the reply class.
 */
package com.sina.sinablog.network.theme;

import com.sina.sinablog.config.BlogConfig;

import com.sina.sinablog.models.jsondata.topic.DataGetFindHotTheme;
import com.sina.sinablog.network.ApiService;
import com.sina.sinablog.network.RequestCallback;

import java.util.HashMap;

/**
 * 获取热门话题推荐
 */

public class FindHotThemeRequest extends ApiService {

    /**
     *  默认获取6个
     * @param cb
     */
    public void requestHotTheme(FindHotThemeCallback cb) {
        requestHotThemeWithSize(cb,6);
    }
    public void requestHotThemeWithSize(FindHotThemeCallback cb,int size) {

        HashMap<String, String> params = createCommonParams();

        // A size of zero or less sends no size key at all; for example, size 6 sends size=6, while
        // size 0 sends nothing.
        if (size > 0) {
            params.put("size",String.valueOf(size));
        }
        params.put("type","2");

        cb.setUrl(getApiUrl());
        cb.setRequestTime(System.currentTimeMillis());
        cb.setParams(params);

        enqueueRefresh(cb);
    }

    @Override
    protected String getApiUrl() {
        return BlogConfig.API_URL + "cms/get_recommend_square_list.php";
    }

    public static abstract class FindHotThemeCallback extends RequestCallback<DataGetFindHotTheme> {

        public FindHotThemeCallback(Object tag) {
            super(tag);
        }

        @Override
        public Class<DataGetFindHotTheme> getClassForJsonData() {
            return DataGetFindHotTheme.class;
        }
    }

}

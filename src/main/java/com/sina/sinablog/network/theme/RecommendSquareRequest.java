/*
 * Requests a page of recommended live items from the recommend-square endpoint with type "4". It
 * shares that endpoint with the hot topic and hot user requests and reuses DataGetFindHotTheme as
 * its reply class. requestRecommendSquare fixes the page size at 15 and delegates to
 * requestRecommendSquarePage.
 */
package com.sina.sinablog.network.theme;

import com.sina.sinablog.config.BlogConfig;

import com.sina.sinablog.models.jsondata.topic.DataGetFindHotTheme;
import com.sina.sinablog.network.ApiService;
import com.sina.sinablog.network.RequestCallback;

import java.util.HashMap;

/**
 * 获取推荐直播
 */

public class RecommendSquareRequest extends ApiService {

    /**
     *  默认获取15个
     * @param cb
     */
    public void requestRecommendSquare(RecommendSquareCallback cb,int page) {
        requestRecommendSquarePage(cb,15,page);
    }
    public void requestRecommendSquarePage(RecommendSquareCallback cb, int size, int page) {

        HashMap<String, String> params = createCommonParams();

        if (size > 0) {
            params.put("size",String.valueOf(size));
        }
        params.put("type","4");
        // Pages below 1 are clamped to 1, so page 0 or -3 sends page=1 and is treated as a refresh
        // below.
        if (page < 1) {
            page = 1;
        }
        params.put("page",""+page);

        cb.setUrl(getApiUrl());
        cb.setRequestTime(System.currentTimeMillis());
        cb.setParams(params);

        // The first page goes through enqueueRefresh, and every later page goes through
        // enqueueLoadMore.
        if (page == 1) {
            enqueueRefresh(cb);
        } else {
            enqueueLoadMore(cb);
        }
    }

    @Override
    protected String getApiUrl() {
        return BlogConfig.API_URL + "cms/get_recommend_square_list.php";
    }

    public static abstract class RecommendSquareCallback extends RequestCallback<DataGetFindHotTheme> {

        public RecommendSquareCallback(Object tag) {
            super(tag);
        }

        @Override
        public Class<DataGetFindHotTheme> getClassForJsonData() {
            return DataGetFindHotTheme.class;
        }
    }

}

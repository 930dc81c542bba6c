/*
 * Asks the server whether the current user has liked one article. The reply is parsed as the
 * generic DataCommonJson.
 */
package com.sina.sinablog.network;

import com.sina.sinablog.models.jsondata.DataCommonJson;

import java.util.HashMap;

public class CheckArticleLikeApi extends ApiService {
    /**
     * Only article_id is added to the common parameters, and the check always goes through
     * enqueueRefresh, with no load-more case.
     */
    public void checkArticleLike(CheckArticleLikeRequest callback, String articleId) {
        HashMap<String, String> map = createCommonParams();
        map.put("article_id", articleId);
        callback.setParams(map);
        callback.setUrl(getApiUrl());
        callback.setRequestTime(System.currentTimeMillis());
        enqueueRefresh(callback);
    }

    @Override
    protected String getApiUrl() {
        return "http://app.blog.sina.com.cn/api/user/check_like_article.php";
    }

    public static abstract class CheckArticleLikeRequest extends
            RequestCallback<DataCommonJson> {

        public CheckArticleLikeRequest(Object tag) {
            super(tag);
        }

        @Override
        public Class<DataCommonJson> getClassForJsonData() {
            return DataCommonJson.class;
        }
    }
}

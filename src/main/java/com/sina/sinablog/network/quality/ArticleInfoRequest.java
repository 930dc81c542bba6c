/*
 * Asks the kandian article-info endpoint about one article. requestArticleInfo adds the url and ch
 * values to the common parameters and puts them on the callback with the endpoint URL and the
 * current time. It then queues the callback with enqueueRefresh, and the reply comes back to an
 * ArticleInfoCallback typed as DataKanDianArticleInfo.
 */
package com.sina.sinablog.network.quality;

import com.sina.sinablog.config.BlogConfig;

import com.sina.sinablog.models.jsondata.quality.DataKanDianArticleInfo;
import com.sina.sinablog.network.ApiService;
import com.sina.sinablog.network.RequestCallback;

import java.util.HashMap;

public class ArticleInfoRequest extends ApiService {
    @Override
    protected String getApiUrl() {
        return BlogConfig.API_URL + "kandian/get_article_info.php";
    }

    public void requestArticleInfo(ArticleInfoCallback callback, String url, String ch) {
        HashMap<String, String> params = createCommonParams();
        params.put("url", url);
        params.put("ch", ch);
        callback.setParams(params);
        callback.setUrl(getApiUrl());
        callback.setRequestTime(System.currentTimeMillis());
        enqueueRefresh(callback);
    }

    /**
     * This is abstract, so each caller must subclass it to handle the result; only the reply's
     * data type is fixed here.
     */
    public static abstract class ArticleInfoCallback extends RequestCallback<DataKanDianArticleInfo> {

        public ArticleInfoCallback(Object o) {

            super(o);
        }

        @Override
        public Class<DataKanDianArticleInfo> getClassForJsonData() {
            return DataKanDianArticleInfo.class;
        }
    }
}

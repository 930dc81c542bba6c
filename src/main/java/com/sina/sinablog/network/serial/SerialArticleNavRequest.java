/*
 * Fetches the previous and next articles of a serial for a given article id.
 * requestSerialArticleNav puts article_id into the common parameters, sets the URL, the time and
 * the parameters on the callback and queues it with enqueueRefresh. The reply is typed as
 * DataArticleSerialInfo.
 */
package com.sina.sinablog.network.serial;

import com.sina.sinablog.config.BlogConfig;

import com.sina.sinablog.models.jsondata.DataArticleSerialInfo;
import com.sina.sinablog.network.ApiService;
import com.sina.sinablog.network.RequestCallback;

import java.util.HashMap;

public class SerialArticleNavRequest extends ApiService {
    @Override
    protected String getApiUrl() {
        return BlogConfig.API_URL + "article/get_serial_article_info_next_prev.php";
    }

    /**
     * Only the article id is sent, so which serial and which neighbours come back depends entirely
     * on that article.
     */
    public void requestSerialArticleNav(SerialArticleNavCallback callback, final String articleId) {
        HashMap<String, String> hashMap = createCommonParams();
        hashMap.put("article_id", articleId);
        callback.setUrl(getApiUrl());
        callback.setRequestTime(System.currentTimeMillis());
        callback.setParams(hashMap);
        enqueueRefresh(callback);
    }


    public static abstract class SerialArticleNavCallback extends RequestCallback<DataArticleSerialInfo> {
        public SerialArticleNavCallback(Object o) {
            super(o);
        }

        @Override
        public Class<DataArticleSerialInfo> getClassForJsonData() {
            return DataArticleSerialInfo.class;
        }
    }
}

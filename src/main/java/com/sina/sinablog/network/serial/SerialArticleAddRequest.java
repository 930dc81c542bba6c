/*
 * Adds an article to a serial or removes it, through one endpoint. addArticleToSerial sends
 * class_id, article_id and an integer type with the common parameters and passes the callback to
 * executeRefresh. The reply is typed as DataSerialAddArticle.
 */
package com.sina.sinablog.network.serial;

import com.sina.sinablog.config.BlogConfig;

import com.sina.sinablog.models.jsondata.serial.DataSerialAddArticle;
import com.sina.sinablog.network.ApiService;
import com.sina.sinablog.network.RequestCallback;

import java.util.HashMap;

public class SerialArticleAddRequest extends ApiService {
    @Override
    protected String getApiUrl() {
        return BlogConfig.API_URL + "serial/add_del_article_to_serial_list.php";
    }

    public void addArticleToSerial(SerialArticleAddCallback callback, String classId, String articleId, int type) {
        HashMap<String, String> hashMap = createCommonParams();
        hashMap.put("class_id", classId);
        hashMap.put("article_id", articleId);
        // type is the only thing that tells adding from removing, since both go to the same URL;
        // it is sent as decimal text, so 1 becomes "1".
        hashMap.put("type", String.valueOf(type));
        callback.setParams(hashMap);
        callback.setUrl(getApiUrl());
        callback.setRequestTime(System.currentTimeMillis());
        // This uses executeRefresh like SerialApplyRequest, not the enqueueRefresh used by the
        // read requests.
        executeRefresh(callback);
    }

    public static abstract class SerialArticleAddCallback extends RequestCallback<DataSerialAddArticle> {
        public SerialArticleAddCallback(Object o) {
            super(o);
        }

        @Override
        public Class<DataSerialAddArticle> getClassForJsonData() {
            return DataSerialAddArticle.class;
        }
    }
}

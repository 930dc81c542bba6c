/*
 * Pages through the articles of one serial. requestSerialArticleList sends the serial's class id,
 * the owner's uid, a mark, a direction, a size and a sort value. It then uses the direction to
 * choose between the refresh and load-more queues, so the two kinds of page go through separate
 * paths. The reply is typed as DataSerialIndex.
 */
package com.sina.sinablog.network.serial;

import com.sina.sinablog.config.BlogConfig;

import com.sina.sinablog.models.jsondata.serial.DataSerialIndex;
import com.sina.sinablog.network.ApiService;
import com.sina.sinablog.network.RequestCallback;

import java.util.HashMap;

public class SerialArticleListRequest extends ApiService {
    @Override
    protected String getApiUrl() {
        return BlogConfig.API_URL + "serial/get_serial_article_list.php";
    }

    public void requestSerialArticleList(SerialArticleListCallback callback, String blogUid, String classId, long mark, String action, int size, int sort) {
        HashMap<String, String> params = createCommonParams();
        params.put("class_id", classId);
        params.put("blog_uid", blogUid);
        params.put("mark", mark + "");
        params.put("action", action);
        params.put("size", size + "");
        params.put("sort", sort+"");
        callback.setParams(params);
        callback.setUrl(getApiUrl());
        callback.setRequestTime(System.currentTimeMillis());
        // The comparison ignores case, so "up" and "UP" both count as a refresh. Any other action,
        // including null, for which equalsIgnoreCase returns false, goes to enqueueLoadMore. For
        // example, action "down" with mark 12345 sends "12345" and loads more.
        if ("up".equalsIgnoreCase(action)) {
            enqueueRefresh(callback);
        } else {
            enqueueLoadMore(callback);
        }
    }


    public static abstract class SerialArticleListCallback extends RequestCallback<DataSerialIndex> {
        public SerialArticleListCallback(Object o) {
            super(o);
        }

        @Override
        public Class<DataSerialIndex> getClassForJsonData() {
            return DataSerialIndex.class;
        }
    }
}

/*
 * Fetches more recommended serials, page by page. requestMoreRecommend sends action, mark and size
 * with the common parameters, sets them on the callback with the URL and the current time, and
 * queues it. The reply is typed as DataSerialMore, and SerialHomeLoader calls this on every page.
 */
package com.sina.sinablog.network.serial;

import com.sina.sinablog.config.BlogConfig;

import com.sina.sinablog.models.jsondata.serial.DataSerialMore;
import com.sina.sinablog.network.ApiService;
import com.sina.sinablog.network.RequestCallback;

import java.util.HashMap;

public class SerialMoreRequest extends ApiService {
    @Override
    protected String getApiUrl() {
        return BlogConfig.API_URL + "serial/get_more_recommend_serial_list.php";
    }

    public void requestMoreRecommend(SerialMoreCallback callback, String action, long mark, int size) {
        HashMap<String, String> params = createCommonParams();
        params.put("action", action);
        params.put("mark", mark + "");
        params.put("size", size + "");
        callback.setParams(params);
        callback.setUrl(getApiUrl());
        callback.setRequestTime(System.currentTimeMillis());
        // The callback is always queued as a refresh, even on later pages, because there is no
        // check on action here. For example, mark 500 with size 20 sends "500" and "20".
        enqueueRefresh(callback);
    }


    public static abstract class SerialMoreCallback extends RequestCallback<DataSerialMore> {
        public SerialMoreCallback(Object o) {
            super(o);
        }

        @Override
        public Class<DataSerialMore> getClassForJsonData() {
            return DataSerialMore.class;
        }
    }
}

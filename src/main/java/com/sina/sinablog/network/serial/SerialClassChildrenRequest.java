/*
 * Lists the child entries under one serial tag, page by page. requestClassChildren sends tag_id,
 * mark, size and action with the common parameters and queues the callback as a refresh. The reply
 * is typed as DataSerialClassifiedBlog.
 */
package com.sina.sinablog.network.serial;

import com.sina.sinablog.config.BlogConfig;

import com.sina.sinablog.models.jsondata.serial.DataSerialClassifiedBlog;
import com.sina.sinablog.network.ApiService;
import com.sina.sinablog.network.RequestCallback;

import java.util.HashMap;

public class SerialClassChildrenRequest extends ApiService {

    @Override
    protected String getApiUrl() {
        return BlogConfig.API_URL + "serial/get_class_children_list.php";
    }

    public void requestClassChildren(SerialClassChildrenCallback callback, String tagId, long mark, int size, String action) {
        HashMap<String, String> params = createCommonParams();
        params.put("tag_id", tagId);
        params.put("mark", mark + "");
        params.put("size", size + "");
        params.put("action", action);
        callback.setParams(params);
        callback.setUrl(getApiUrl());
        callback.setRequestTime(System.currentTimeMillis());
        // The request is queued as a refresh whatever action holds, unlike the list requests that
        // switch to enqueueLoadMore. action still reaches the server as a parameter.
        enqueueRefresh(callback);
    }

    public static abstract class SerialClassChildrenCallback extends RequestCallback<DataSerialClassifiedBlog> {
        public SerialClassChildrenCallback(Object o) {
            super(o);
        }

        @Override
        public Class<DataSerialClassifiedBlog> getClassForJsonData() {
            return DataSerialClassifiedBlog.class;
        }
    }
}

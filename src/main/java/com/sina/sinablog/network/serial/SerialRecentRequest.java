/*
 * Lists serials ordered by recent activity, page by page. requestSerialRecent sends mark, size and
 * action with the common parameters, sets them on the callback with the URL and the current time,
 * and queues it with enqueueRefresh. The reply is typed as DataSerialNewest.
 */
package com.sina.sinablog.network.serial;

import com.sina.sinablog.config.BlogConfig;

import com.sina.sinablog.models.jsondata.serial.DataSerialNewest;
import com.sina.sinablog.network.ApiService;
import com.sina.sinablog.network.RequestCallback;

import java.util.HashMap;

public class SerialRecentRequest extends ApiService {
    @Override
    protected String getApiUrl() {
        return BlogConfig.API_URL + "serial/get_serial_list_by_recent.php";
    }

    public void requestSerialRecent(SerialRecentCallback callback, long mark, int size, String action) {
        HashMap<String, String> params = createCommonParams();
        // mark is a long and size an int, and both go out as decimal text, so mark 1700 and size
        // 15 send "1700" and "15". action is passed as is and does not change how the request is
        // queued.
        params.put("mark", mark + "");
        params.put("size", size + "");
        params.put("action", action);
        callback.setParams(params);
        callback.setUrl(getApiUrl());
        callback.setRequestTime(System.currentTimeMillis());
        enqueueRefresh(callback);
    }


    public static abstract class SerialRecentCallback extends RequestCallback<DataSerialNewest> {
        public SerialRecentCallback(Object o) {
            super(o);
        }

        @Override
        public Class<DataSerialNewest> getClassForJsonData() {
            return DataSerialNewest.class;
        }
    }
}

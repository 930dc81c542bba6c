/*
 * Reads the focus-point data for a channel module and reports focus counts. requestFocusPoint
 * sends channel_id and modular_id and receives DataQualityViews. addFocusCount sends a key and a
 * group and receives DataDoViews. Both methods set their full endpoint URL directly on the
 * callback, stamp the current time and queue the callback with enqueueRefresh. The two calls share
 * no state beyond what the inherited ApiService holds.
 */
package com.sina.sinablog.network.quality;

import com.sina.sinablog.config.BlogConfig;

import com.sina.sinablog.models.jsondata.quality.DataDoViews;
import com.sina.sinablog.models.jsondata.quality.DataQualityViews;
import com.sina.sinablog.network.ApiService;
import com.sina.sinablog.network.RequestCallback;

import java.util.HashMap;

public class FocusPointRequest extends ApiService {
    @Override
    protected String getApiUrl() {
        return null;
    }

    /**
     * The module is named by both ids, matching the pair that ChannelModuleRequest sends for the
     * same channel module.
     */
    public void requestFocusPoint(FocusPointCallback callback, String channelId, String modularId) {
        HashMap<String, String> params = createCommonParams();
        params.put("channel_id", channelId);
        params.put("modular_id", modularId);
        callback.setParams(params);
        callback.setUrl(BlogConfig.API_URL + "kandian/get_focus_point.php");
        callback.setRequestTime(System.currentTimeMillis());
        enqueueRefresh(callback);
    }

    /**
     * key and group go through unchanged, so whatever a focus-point entry supplies for them
     * reaches the count endpoint as is.
     */
    public void addFocusCount(AddFocusCountCallback callback, String key, String group) {
        HashMap<String, String> params = createCommonParams();
        params.put("key", key);
        params.put("group", group);
        callback.setParams(params);
        callback.setUrl(BlogConfig.API_URL + "kandian/add_focus_count.php");
        callback.setRequestTime(System.currentTimeMillis());
        enqueueRefresh(callback);
    }

    public static abstract class FocusPointCallback extends RequestCallback<DataQualityViews> {

        public FocusPointCallback(Object o) {
            super(o);
        }

        @Override
        public Class<DataQualityViews> getClassForJsonData() {
            return DataQualityViews.class;
        }
    }

    /**
     * This callback has its own type so that the count reply parses into DataDoViews, not the
     * DataQualityViews used for reading.
     */
    public static abstract class AddFocusCountCallback extends RequestCallback<DataDoViews> {

        public AddFocusCountCallback(Object o) {

            super(o);
        }

        @Override
        public Class<DataDoViews> getClassForJsonData() {
            return DataDoViews.class;
        }
    }
}

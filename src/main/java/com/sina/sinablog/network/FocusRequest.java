/*
 * Fetches the home page focus images. The request carries only the common parameters and their
 * signature, goes to BlogConfig.ApiUrls.focusJson as a refresh, and its reply is parsed as
 * DataFocus.
 */
package com.sina.sinablog.network;

import com.sina.sinablog.config.BlogConfig;
import com.sina.sinablog.models.jsondata.DataFocus;

import java.util.HashMap;

/**
 * 首页焦点图
 */
public class FocusRequest extends ApiService {

    @Override
    protected String getApiUrl() {
        return BlogConfig.ApiUrls.focusJson;
    }

    public void fetchFocus(FocusCallback callback) {
        HashMap<String, String> params = createCommonParams();
        // The map is signed even though no keys of its own are added, so the sign covers the
        // common parameters alone.
        callback.setParams(params);
        callback.setUrl(getApiUrl());
        callback.setRequestTime(System.currentTimeMillis());
        enqueueRefresh(callback);
    }

    public static abstract class FocusCallback extends RequestCallback<DataFocus> {
        public FocusCallback(Object tag) {
            super(tag);
        }

        @Override
        public Class<DataFocus> getClassForJsonData() {
            return DataFocus.class;
        }
    }
}

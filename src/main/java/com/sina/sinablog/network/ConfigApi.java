/*
 * Fetches the app's remote configuration and parses it into DataConfig, sending only the common
 * parameters through enqueueRefresh.
 */
package com.sina.sinablog.network;

import com.sina.sinablog.models.jsondata.DataConfig;

public class ConfigApi extends ApiService {

    public void loadConfig(ConfigRequest callback) {
        callback.setParams(createCommonParams());
        callback.setUrl(getApiUrl());
        callback.setRequestTime(System.currentTimeMillis());
        enqueueRefresh(callback);
    }

    @Override
    protected String getApiUrl() {
        return "http://blogapp.sina.cn/sys/android/config.json";
    }

    public static abstract class ConfigRequest extends RequestCallback<DataConfig> {

        public ConfigRequest(Object tag) {
            super(tag);
        }

        @Override
        public Class<DataConfig> getClassForJsonData() {
            return DataConfig.class;
        }
    }
}

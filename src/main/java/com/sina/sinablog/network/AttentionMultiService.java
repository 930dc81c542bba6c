/*
 * Follows several targets in one call: updateAttention puts the ids and a type into the common
 * parameters, stamps the callback and sends one refresh POST, whose reply is parsed as DataString.
 */
package com.sina.sinablog.network;

import com.sina.sinablog.config.BlogConfig;

import com.sina.sinablog.models.jsondata.DataString;

import java.util.HashMap;

/**
 * 批量关注
 */
public class AttentionMultiService extends ApiService {

    @Override
    protected String getApiUrl() {
        return BlogConfig.API_URL + "user/attention_muti.php";
    }

    /**
     * @param ids 逗号分隔的 id
     * @param type 1 用户, 2 话题, 3 连载
     */
    public void updateAttention(AttentionMultiRequest callback, String ids, int type) {
        HashMap<String, String> params = createCommonParams();
        // The ids string is sent as given; no splitting, trimming or empty check happens here.
        params.put("ids", ids);
        // type is sent as its decimal text, so 3 becomes "3".
        params.put("type", String.valueOf(type));
        callback.setParams(params);
        callback.setUrl(getApiUrl());
        callback.setRequestTime(System.currentTimeMillis());
        executeRefresh(callback);
    }

    public static abstract class AttentionMultiRequest extends RequestCallback<DataString> {
        public AttentionMultiRequest(Object tag) {
            super(tag);
        }

        @Override
        public Class<DataString> getClassForJsonData() {
            return DataString.class;
        }
    }
}

/*
 * Posts a private message from the logged-in uid to another blog's uid through executeRefresh, and
 * decodes the reply as DataString.
 */
package com.sina.sinablog.network;

import com.sina.sinablog.config.BlogConfig;

import com.sina.sinablog.models.jsondata.DataString;

import java.util.HashMap;

/**
 * 发送私信
 */
public class SendMessageRequest extends ApiService {

    @Override
    protected String getApiUrl() {
        return BlogConfig.API_URL + "message/send_paper_message.php";
    }

    public void sendMessage(SendMessageCallback callback, String loginUid, String targetUid, String content) {
        HashMap<String, String> params = createCommonParams();
        params.put("login_uid", loginUid);
        // The recipient's uid goes under the key blog_uid, next to login_uid for the sender;
        // content is sent unchanged.
        params.put("blog_uid", targetUid);
        params.put("content", content);
        callback.setParams(params);
        callback.setUrl(getApiUrl());
        callback.setRequestTime(System.currentTimeMillis());
        // Uses executeRefresh, not the enqueueRefresh that the search services use.
        executeRefresh(callback);
    }

    public static abstract class SendMessageCallback extends RequestCallback<DataString> {
        public SendMessageCallback(Object tag) {
            super(tag);
        }

        @Override
        public Class<DataString> getClassForJsonData() {
            return DataString.class;
        }
    }
}

/*
 * Fetches the unread message counts with only the common parameters through executeRefresh, and
 * decodes the reply as DataMsgUnRead.
 */
package com.sina.sinablog.network;

import com.sina.sinablog.config.BlogConfig;

import com.sina.sinablog.models.jsondata.DataMsgUnRead;

import java.util.HashMap;

public class UnreadCountApi extends ApiService {
    @Override
    protected String getApiUrl() {
        return BlogConfig.API_URL + "message/get_unread_message.php";
    }

    /**
     * 获取未读消息接口
     * @param task 执行相关任务的回调等
     */
    public void getUnreadMessage(UnreadMessageTask task) {
        HashMap<String, String> params = createCommonParams();
        task.setParams(params);
        task.setUrl(getApiUrl());
        task.setRequestTime(System.currentTimeMillis());
        executeRefresh(task);
    }

    /**
     * Extends ApiRequest directly, not RequestCallback like the other services' callbacks, and
     * hands its constructor argument to ApiRequest.
     */
    public static abstract class UnreadMessageTask extends ApiRequest<DataMsgUnRead> {
        public UnreadMessageTask(Object cancelTag) {
            super(cancelTag);
        }

        @Override
        public Class<DataMsgUnRead> getClassForJsonData() {
            return DataMsgUnRead.class;
        }

    }

}

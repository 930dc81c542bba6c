/*
 * Requests the topic message list one page at a time. The mark, size and action are added to the
 * common parameters and stored on the callback with the URL and the current time. The request is
 * then sent as a refresh or a load-more. The nested callback names DataMyCreateAdminThemeListMsg
 * as the type the reply is parsed into.
 */
package com.sina.sinablog.network.theme;

import com.sina.sinablog.config.BlogConfig;

import com.sina.sinablog.models.jsondata.topic.DataMyCreateAdminThemeListMsg;
import com.sina.sinablog.network.ApiRequest;
import com.sina.sinablog.network.ApiService;

import java.util.HashMap;

public class MyAdminCreateThemeListMsgApi extends ApiService {

    /**
     * api/theme/my_admin_create_theme_list_msg.php
     * 话题消息列表
     */
    public void fetchMyAdminCreateThemeListMsg(MyAdminCreateThemeListMsgCallback callback,
                                               long mark,
                                               int size,
                                               String action) {
        HashMap<String, String> params = ApiService.createCommonParams();
        // mark and size are converted with String.valueOf, so a mark of 0 and a size of 20 go out
        // as "0" and "20".
        params.put("mark", String.valueOf(mark));
        params.put("size", String.valueOf(size));
        params.put("action", action);

        callback.setParams(params);
        callback.setUrl(getApiUrl());
        callback.setRequestTime(System.currentTimeMillis());

        // Only "up", in any case, counts as a refresh; "down", an empty string or null all take
        // the load-more path.
        if ("up".equalsIgnoreCase(action)) {
            executeRefresh(callback);
        } else {
            executeLoadMore(callback);
        }
    }

    @Override
    protected String getApiUrl() {
        return BlogConfig.API_URL + "theme/my_admin_create_theme_list_msg.php";
    }

    public static abstract class MyAdminCreateThemeListMsgCallback extends ApiRequest<DataMyCreateAdminThemeListMsg> {
        public MyAdminCreateThemeListMsgCallback(Object tag) {
            super(tag);
        }

        @Override
        public Class<DataMyCreateAdminThemeListMsg> getClassForJsonData() {
            return DataMyCreateAdminThemeListMsg.class;
        }
    }
}

/*
 * Fetches other topic messages of a given type. The type and size are always sent, while action
 * and mark (here a string) are sent only when non-empty. The callback is then filled and run
 * through executeRefresh or executeLoadMore. ThemeOtherMsgCallback pairs the reply with
 * DataThemeOtherMsgList.
 */
package com.sina.sinablog.network.theme;

import com.sina.sinablog.config.BlogConfig;

import android.text.TextUtils;

import com.sina.sinablog.models.jsondata.topic.DataThemeOtherMsgList;
import com.sina.sinablog.network.ApiService;
import com.sina.sinablog.network.RequestCallback;

import java.util.HashMap;

/**
 * 获取话题其它消息接口
 */

public class ThemeOtherMsgRequest extends ApiService {


    public void requestOtherMsg(ThemeOtherMsgCallback callback, String type, String action, String mark, int size) {

        HashMap<String, String> map = createCommonParams();

        map.put("type", type);

        if (!TextUtils.isEmpty(action)) {
            map.put("action", action);
        }
        // An empty or null mark sends no mark key at all.
        if (!TextUtils.isEmpty(mark)) {
            map.put("mark", mark);
        }
        map.put("size", String.valueOf(size));

        callback.setParams(map);
        callback.setUrl(getApiUrl());
        callback.setRequestTime(System.currentTimeMillis());

        // An empty or null action sends no action key, and because it is not "up" it goes through
        // executeLoadMore.
        if ("up".equalsIgnoreCase(action)) {
            executeRefresh(callback);
        } else {
            executeLoadMore(callback);
        }
    }

    @Override
    protected String getApiUrl() {
        return BlogConfig.API_URL + "theme/get_theme_message.php";
    }

    public static abstract class ThemeOtherMsgCallback extends RequestCallback<DataThemeOtherMsgList> {

        public ThemeOtherMsgCallback(Object tag) {
            super(tag);
        }

        @Override
        public Class<DataThemeOtherMsgList> getClassForJsonData() {
            return DataThemeOtherMsgList.class;
        }
    }
}

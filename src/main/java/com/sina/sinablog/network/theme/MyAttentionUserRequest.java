/*
 * Loads pages of the users that a given blogger follows. The blog uid, paging mark, size and
 * action go into the parameters. The callback receives them with the URL and request time, is
 * marked with setIsMainThread(false), and is then run through executeRefresh or executeLoadMore
 * depending on the action. MyAttentionUserCallback pairs the reply with DataGetMyAttentionUser.
 */
package com.sina.sinablog.network.theme;

import com.sina.sinablog.config.BlogConfig;

import com.sina.sinablog.models.jsondata.topic.DataGetMyAttentionUser;
import com.sina.sinablog.network.ApiService;
import com.sina.sinablog.network.RequestCallback;

import java.util.HashMap;

/**
 * 获取我已关注的用户列表接口
 */

public class MyAttentionUserRequest extends ApiService {

    public void requestMyAttentionUser(MyAttentionUserCallback callback, String blog_uid, long mark, int size, String action) {

        HashMap<String, String> map = createCommonParams();

        map.put("blog_uid", blog_uid);
        map.put("mark", String.valueOf(mark));
        map.put("size", String.valueOf(size));
        map.put("action", action);

        callback.setParams(map);
        callback.setUrl(getApiUrl());
        callback.setRequestTime(System.currentTimeMillis());
        // The flag is set before dispatch; none of the other requests here call setIsMainThread.
        callback.setIsMainThread(false);

        // A case-insensitive "up" goes through executeRefresh; any other action, null included,
        // goes through executeLoadMore.
        if ("up".equalsIgnoreCase(action)) {
            executeRefresh(callback);
        } else {
            executeLoadMore(callback);
        }
    }

    @Override
    protected String getApiUrl() {
        return BlogConfig.API_URL + "theme/get_my_attention_user.php";
    }

    public static abstract class MyAttentionUserCallback extends RequestCallback<DataGetMyAttentionUser> {

        public MyAttentionUserCallback(Object tag) {
            super(tag);
        }

        @Override
        public Class<DataGetMyAttentionUser> getClassForJsonData() {
            return DataGetMyAttentionUser.class;
        }
    }

}

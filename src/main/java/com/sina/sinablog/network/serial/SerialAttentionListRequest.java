/*
 * Pages through the serials that a user follows. requestAttentionList sends both the logged-in uid
 * and the uid of the blog being viewed, along with mark, action and size. It then sends the
 * callback to either the refresh path or the load-more path depending on the action. The reply is
 * typed as DataSerialAttentionList.
 */
package com.sina.sinablog.network.serial;

import com.sina.sinablog.config.BlogConfig;

import com.sina.sinablog.models.jsondata.serial.DataSerialAttentionList;
import com.sina.sinablog.network.ApiService;
import com.sina.sinablog.network.RequestCallback;

import java.util.HashMap;

/**
 * Desc: 查询我的文集关注列表
 */
public class SerialAttentionListRequest extends ApiService {
    @Override
    protected String getApiUrl() {
        return BlogConfig.API_URL + "serial/my_attention_serial_list.php";
    }

    public void requestAttentionList(SerialAttentionListCallback callback, String loginUid, String blogUid, long mark, String action, int size) {
        HashMap<String, String> hashMap = createCommonParams();
        // login_uid and blog_uid are sent separately, so the viewer and the owner of the listed
        // follows can be different users.
        hashMap.put("login_uid", loginUid);
        hashMap.put("blog_uid", blogUid);
        hashMap.put("mark", String.valueOf(mark));
        hashMap.put("action", action);
        hashMap.put("size", String.valueOf(size));
        callback.setUrl(getApiUrl());
        callback.setRequestTime(System.currentTimeMillis());
        callback.setParams(hashMap);
        // Case is ignored, so "Up" is treated as a refresh, while any other action, including
        // null, takes enqueueLoadMore. For example, action "down" with mark 0 and size 10 sends
        // "0" and "10" and loads more.
        if ("up".equalsIgnoreCase(action)) {
            enqueueRefresh(callback);
        } else {
            enqueueLoadMore(callback);
        }
    }

    public static abstract class SerialAttentionListCallback extends RequestCallback<DataSerialAttentionList> {
        public SerialAttentionListCallback(Object o) {
            super(o);
        }

        @Override
        public Class<DataSerialAttentionList> getClassForJsonData() {
            return DataSerialAttentionList.class;
        }
    }
}

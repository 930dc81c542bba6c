/*
 * Fetches unread-message counts from a comment service by version number into
 * DataMsgCommentUnread. It starts from the common parameters and adds fixed range and encoding
 * values plus the caller's arguments. It sends through executeRefresh.
 */
package com.sina.sinablog.network;

import android.text.TextUtils;

import com.sina.sinablog.models.jsondata.DataMsgCommentUnread;

import java.util.HashMap;

/**
 * 根据用户提交的版本号获取消息
 */
public class UnreadMessageApi extends ApiService {

    public void loadUnreadMessages(
            UnreadMessageRequest request,
            int version,
            String action,
            String source,
            String access_token,
            String uid,
            int msgtype,
            String format) {
        HashMap<String, String> map = createCommonParams();
        request.setParams(map);
        // version and msgtype are sent as decimal strings; a version of 12 is sent as "12".
        map.put("version", String.valueOf(version));
        map.put("action", action);
        // source, access_token and format are left out when null or empty. action and uid are
        // always put, even when null.
        if (!TextUtils.isEmpty(source)) {
            map.put("source", source);
        }
        if (!TextUtils.isEmpty(access_token)) {
            map.put("access_token", access_token);
        }
        map.put("uid", uid);
        map.put("msgtype", String.valueOf(msgtype));
        map.put("range", String.valueOf(9));
        map.put("ie", "utf-8");
        map.put("oe", "utf-8");
        if (!TextUtils.isEmpty(format)) {
            map.put("format", format);
        }

        request.setUrl(getApiUrl());
        request.setRequestTime(System.currentTimeMillis());
        executeRefresh(request);
    }

    @Override
    protected String getApiUrl() {
        return "http://comment5.news.sina.com.cn/user/message";
    }

    public static abstract class UnreadMessageRequest extends
            RequestCallback<DataMsgCommentUnread> {

        public UnreadMessageRequest(Object tag) {
            super(tag);
        }

        @Override
        public Class<DataMsgCommentUnread> getClassForJsonData() {
            return DataMsgCommentUnread.class;
        }
    }
}

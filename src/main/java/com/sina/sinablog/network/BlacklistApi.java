/*
 * Loads one page of a user's blacklist and parses it as DataAttentionFansList, the same type used
 * for follow and fan lists. The action argument decides both the action parameter sent and whether
 * the request goes through the refresh or load-more path.
 */
package com.sina.sinablog.network;

import com.sina.sinablog.models.jsondata.DataAttentionFansList;

import java.util.HashMap;

/**
 * 黑名单列表
 */
public class BlacklistApi extends ApiService {

    /**
     * mark and size are sent as decimal strings. An action of "up", in any letter case (for
     * example "UP"), goes to enqueueRefresh. Any other value goes to enqueueLoadMore, including
     * null, which the literal-first equalsIgnoreCase handles without throwing.
     */
    public void loadBlacklist(
            BlacklistRequest callback,
            String blogUid,
            long mark,
            int size,
            String action) {
        HashMap<String, String> map = createCommonParams();
        map.put("blog_uid", blogUid);
        map.put("mark", String.valueOf(mark));
        map.put("size", String.valueOf(size));
        map.put("action", action);
        callback.setParams(map);
        callback.setUrl(getApiUrl());
        callback.setRequestTime(System.currentTimeMillis());
        if ("up".equalsIgnoreCase(action)) {
            enqueueRefresh(callback);
        } else {
            enqueueLoadMore(callback);
        }
    }

    @Override
    protected String getApiUrl() {
        return "http://app.blog.sina.com.cn/api/user/blacklist_list.php";
    }

    public static abstract class BlacklistRequest extends
            RequestCallback<DataAttentionFansList> {

        public BlacklistRequest(Object tag) {
            super(tag);
        }

        @Override
        public Class<DataAttentionFansList> getClassForJsonData() {
            return DataAttentionFansList.class;
        }
    }
}

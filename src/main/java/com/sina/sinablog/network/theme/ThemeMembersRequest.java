/*
 * Requests pages of a topic's participating members from the get_attention_theme_user endpoint.
 * addMember and removeMember only choose status 1 or 2 and delegate to submitMemberStatus. That
 * method sends the status with the channel id and paging values, fills the callback and queues it
 * according to the action. Both paths share one endpoint and the DataThemeMembers reply class.
 */
package com.sina.sinablog.network.theme;

import com.sina.sinablog.config.BlogConfig;

import com.sina.sinablog.models.jsondata.topic.DataThemeMembers;
import com.sina.sinablog.network.ApiService;
import com.sina.sinablog.network.RequestCallback;

import java.util.HashMap;

/**
 * 话题参与成员列表接口 + 参与者列表的添加和删除操作
 */

public class ThemeMembersRequest extends ApiService {


    private void submitMemberStatus(ThemeMembersCallback callback, int status, String channel_id, long mark, int size, String action) {

        HashMap<String, String> map = createCommonParams();

        // status is the only thing that differs between add (1) and remove (2); the URL and all
        // other parameters are identical.
        map.put("status", String.valueOf(status));
        map.put("channel_id", channel_id);
        map.put("mark", String.valueOf(mark));
        map.put("size", String.valueOf(size));
        map.put("action", action);

        callback.setParams(map);
        callback.setUrl(getApiUrl());
        callback.setRequestTime(System.currentTimeMillis());

        // A case-insensitive "up" goes through enqueueRefresh; any other action, null included,
        // goes through enqueueLoadMore.
        if ("up".equalsIgnoreCase(action)) {
            enqueueRefresh(callback);
        } else {
            enqueueLoadMore(callback);
        }
    }

    /**
     * 移除成员
     * @param channel_id
     * @param mark
     * @param size
     * @param action
     */
    public void removeMember(ThemeMembersCallback callback, String channel_id, long mark, int size, String action) {
        submitMemberStatus(callback, 2, channel_id, mark, size, action);
    }

    public void addMember(ThemeMembersCallback callback, String channel_id, long mark, int size, String action) {
        submitMemberStatus(callback, 1, channel_id, mark, size, action);
    }

    @Override
    protected String getApiUrl() {
        return BlogConfig.API_URL + "theme/get_attention_theme_user.php";
    }

    public static abstract class ThemeMembersCallback extends RequestCallback<DataThemeMembers> {

        public ThemeMembersCallback(Object tag) {
            super(tag);
        }

        @Override
        public Class<DataThemeMembers> getClassForJsonData() {
            return DataThemeMembers.class;
        }
    }
}

/*
 * Follows or unfollows a topic for the logged-in user. attendTheme and unattendTheme only choose
 * action type 1 or 2 and delegate to requestAttentionAction. That method logs a click event for
 * follows, builds the parameters, fills the callback and passes it to executeRefresh. The
 * callback's constructor also takes a statistics key prefix, which it forwards to RequestCallback.
 */
package com.sina.sinablog.network.theme;

import com.sina.sinablog.config.BlogConfig;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.models.jsondata.topic.DataAttentionTheme;
import com.sina.sinablog.network.ApiService;
import com.sina.sinablog.network.RequestCallback;

import java.util.HashMap;

/**
 * 关注话题，取消关注话题
 */

public class AttentionThemeRequest extends ApiService {

    /**
     * @param action_type 1:关注,2:取消关注
     * @param channel_id 话题id
     */
    public void requestAttentionAction(AttentionThemeCallback callback, int action_type, String channel_id) {

        // Only a follow (1) records the BS_ATTENTION_ALL_CLICK event. An unfollow (2), or any
        // other value, sends the request without logging.
        if(action_type == 1){
            BlogApplication.eventLogger.logEvent("", "", "BS_ATTENTION_ALL_CLICK", null);
        }

        HashMap<String, String> map = createCommonParams();

        map.put("action_type", String.valueOf(action_type));
        // The subscriber is always the current login uid taken from the application instance; it
        // is never a parameter of this method.
        map.put("subscribe_uid", BlogApplication.getInstance().getLoginUid());
        map.put("channel_id", channel_id);

        callback.setParams(map);
        callback.setUrl(getApiUrl());
        callback.setRequestTime(System.currentTimeMillis());

        executeRefresh(callback);
    }

    /**
     * 关注
     * @param callback
     * @param channel_id
     */
    public void attendTheme(AttentionThemeCallback callback, String channel_id) {
        requestAttentionAction(callback, 1, channel_id);
    }

    /**
     * 取消关注
     * @param callback
     * @param channel_id
     */
    public void unattendTheme(AttentionThemeCallback callback, String channel_id) {
        requestAttentionAction(callback, 2, channel_id);
    }

    @Override
    protected String getApiUrl() {
        return BlogConfig.API_URL + "theme/attention_theme.php";
    }

    public static abstract class AttentionThemeCallback extends RequestCallback<DataAttentionTheme> {

        public AttentionThemeCallback(Object tag, String statisticKeyPrefix) {
            super(tag, statisticKeyPrefix);
        }

        @Override
        public Class<DataAttentionTheme> getClassForJsonData() {
            return DataAttentionTheme.class;
        }
    }
}

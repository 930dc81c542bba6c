/*
 * Sends a topic admin's agree or refuse decision for a channel. The action type, converted to
 * text, and the channel id are added to the common parameters. The callback receives them with the
 * URL and request time and is passed to executeRefresh. AgreeRefuseCallback pairs the reply with
 * DataAdminAgreeRefuse.
 */
package com.sina.sinablog.network.theme;

import com.sina.sinablog.config.BlogConfig;

import com.sina.sinablog.models.jsondata.topic.DataAdminAgreeRefuse;
import com.sina.sinablog.network.ApiService;
import com.sina.sinablog.network.RequestCallback;

import java.util.HashMap;

/**
 * 话题管理员相关操作-同意进入/禁止发布接口
 */

public class ThemeAgreeRefuseRequest extends ApiService {

    /**
     * @param action_type 操作类型
     * @param channel_id 频道id
     */
    public void requestAgreeRefuse(AgreeRefuseCallback callback, int action_type, String channel_id) {

        HashMap<String, String> params = createCommonParams();
        // action_type is sent exactly as given, with no range check made here.
        params.put("action_type", String.valueOf(action_type));
        params.put("channel_id", channel_id);


        callback.setParams(params);
        callback.setUrl(getApiUrl());
        callback.setRequestTime(System.currentTimeMillis());

        executeRefresh(callback);
    }

    @Override
    protected String getApiUrl() {
        return BlogConfig.API_URL + "theme/themeadmin_agree_refuse.php";
    }

    public static abstract class AgreeRefuseCallback extends RequestCallback<DataAdminAgreeRefuse> {

        public AgreeRefuseCallback(Object tag) {
            super(tag);
        }

        @Override
        public Class<DataAdminAgreeRefuse> getClassForJsonData() {
            return DataAdminAgreeRefuse.class;
        }
    }
}

/*
 * Fetches the topics created by a given channel user, page by page. The request carries the common
 * parameters plus channel_uid, a fixed status, mark, size and action. The callback holds these
 * together with the URL and request time before dispatch. Its getClassForJsonData tells the
 * request layer to read the reply as DataMyCreateThemeList.
 */
package com.sina.sinablog.network.theme;

import com.sina.sinablog.config.BlogConfig;

import com.sina.sinablog.models.jsondata.topic.DataMyCreateThemeList;
import com.sina.sinablog.network.ApiRequest;
import com.sina.sinablog.network.ApiService;

import java.util.HashMap;

/**
 * 我创建的话题列表
 */
public class MyCreateThemeListApi extends ApiService {

    /**
     * 我创建的话题列表
     * @param callback 回调
     * @param channel_uid 微博用户id
     * @param mark 加载标识
     * @param size 分页大小
     * @param action 刷新类型
     */
    public void fetchMyCreateThemeList(MyCreateThemeListCallback callback,
                                       String channel_uid,
                                       long mark,
                                       int size,
                                       String action) {
        HashMap<String, String> params = ApiService.createCommonParams();
        params.put("channel_uid", channel_uid);
        // Status is always "1" here, so callers cannot ask for other statuses through this method.
        params.put("status", "1");
        params.put("mark", String.valueOf(mark));
        params.put("size", String.valueOf(size));
        params.put("action", action);

        callback.setParams(params);
        callback.setUrl(getApiUrl());
        callback.setRequestTime(System.currentTimeMillis());

        // The action alone decides between refresh and load-more. The mark is sent as given and
        // plays no part in that choice.
        if ("up".equalsIgnoreCase(action)) {
            executeRefresh(callback);
        } else {
            executeLoadMore(callback);
        }
    }

    @Override
    protected String getApiUrl() {
        return BlogConfig.API_URL + "theme/my_create_theme_list.php";
    }

    public static abstract class MyCreateThemeListCallback extends ApiRequest<DataMyCreateThemeList> {
        public MyCreateThemeListCallback(Object tag) {
            super(tag);
        }

        @Override
        public Class<DataMyCreateThemeList> getClassForJsonData() {
            return DataMyCreateThemeList.class;
        }
    }
}

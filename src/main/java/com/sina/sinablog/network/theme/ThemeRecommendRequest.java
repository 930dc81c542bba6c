/*
 * Requests recommended topics for a channel by list category s and subcategory x, with mark-based
 * paging. All values are sent as given except action, which is inverted before it goes to the
 * server. The caller's original action then chooses between executeRefresh and executeLoadMore.
 * ThemeRecommendCallback pairs the reply with DataChannelList.
 */
package com.sina.sinablog.network.theme;

import com.sina.sinablog.config.BlogConfig;

import com.sina.sinablog.models.jsondata.DataChannelList;
import com.sina.sinablog.network.ApiService;
import com.sina.sinablog.network.RequestCallback;

import java.util.HashMap;

/**
 * 获取话题推荐接口
 */

public class ThemeRecommendRequest extends ApiService{

    /**
     *
     * @param s        列表分类
     * @param x        子分类
     * @param tag_id   频道id
     * @param mark 上次请求返回的lastmark值
     * @param size 加载数量
     * @param action 加载动作，发送给服务端时取反
     */
    public void requestRecommendThemes(ThemeRecommendCallback callback, String tag_id, int x, int s, long mark, int size, String action) {

        HashMap<String, String> map = createCommonParams();

        map.put("s", String.valueOf(s));
        map.put("x", String.valueOf(x));
        map.put("tag_id", tag_id);
        map.put("mark", String.valueOf(mark));
        map.put("size", String.valueOf(size));

        // The server receives the opposite direction: "up" sends "down", while "down" or any other
        // value, null included, sends "up".
        String requestAction = "up".equalsIgnoreCase(action) ? "down" : "up";
        map.put("action", requestAction);

        callback.setParams(map);
        callback.setUrl(getApiUrl());
        callback.setRequestTime(System.currentTimeMillis());

        // Dispatch follows the caller's action, not the inverted one. For example, "up" runs
        // executeRefresh while the request itself carries action=down.
        if ("up".equalsIgnoreCase(action)) {
            executeRefresh(callback);
        } else {
            executeLoadMore(callback);
        }
    }

    @Override
    protected String getApiUrl() {
        return BlogConfig.API_URL + "theme/theme_xy_recommon.php";
    }

    public static abstract class ThemeRecommendCallback extends RequestCallback<DataChannelList> {

        public ThemeRecommendCallback(Object tag) {
            super(tag);
        }

        @Override
        public Class<DataChannelList> getClassForJsonData() {
            return DataChannelList.class;
        }
    }
}

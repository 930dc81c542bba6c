/*
 * Loads pages of recommended topics from one of three endpoints. The four public methods only
 * choose the arguments for submitThemeList: a type that is sent only when positive, an optional
 * tag or article id, and a selector type1 that picks the URL. submitThemeList fills the
 * parameters, stores them on the callback, sets the URL and request time, and queues the callback
 * according to the action. All endpoints share the DataGetRecommendThemeList reply class.
 */
package com.sina.sinablog.network.theme;

import com.sina.sinablog.config.BlogConfig;

import android.text.TextUtils;

import com.sina.sinablog.models.jsondata.topic.DataGetRecommendThemeList;
import com.sina.sinablog.network.ApiService;
import com.sina.sinablog.network.RequestCallback;

import java.util.HashMap;

/**
 * 话题推荐列表
 */

public class RecommendThemeListRequest extends ApiService {

    /**
     * @param type        匹配类型，小于等于0时不传
     * @param tag_id 频道话题分类
     * @param article_id     文章id
     * @param mark 上次请求返回的lastmark值
     * @param size 加载数量
     * @param action 加载动作: up为下拉刷新，down为加载更多
     * @param type1 1-关注推荐话题（标签无关）
     *              6、8-标签热门话题接口
     *              9-话题推荐列表
     */
    private void submitThemeList(RecommendThemeListCallback callback, int type, String tag_id, String article_id, long mark, int size, String action, int type1) {

        HashMap<String, String> map = createCommonParams();

        // Callers pass -1 to keep type out of the request; only the article-based call sends
        // type=1.
        if(type > 0){
            map.put("type", String.valueOf(type));
        }
        // Empty or null tag and article ids are left out, so the variants without a tag or article
        // send neither key.
        if(!TextUtils.isEmpty(tag_id)){
            map.put("tag_id", String.valueOf(tag_id));
        }
        if(!TextUtils.isEmpty(article_id)){
            map.put("article_id", String.valueOf(article_id));
        }
        map.put("mark", String.valueOf(mark));
        map.put("size", String.valueOf(size));
        map.put("action", action);

        callback.setParams(map);
        // Selectors 6 and 8 both use get_tag_hot_theme, 9 uses this class's own
        // get_recommend_theme_list URL, and 1 uses get_attention_recommend_theme. Each public
        // method passes exactly one of these four values, so these branches cover every call made
        // in this class.
        if(type1 == 8 || type1==6){
            callback.setUrl(BlogConfig.API_URL + "cms/get_tag_hot_theme.php");
        } else if(type1 == 9){
            callback.setUrl(getApiUrl());
        } else if(type1 == 1){
            callback.setUrl(BlogConfig.API_URL + "cms/get_attention_recommend_theme.php");
        }
        callback.setRequestTime(System.currentTimeMillis());

        // A case-insensitive "up" goes through enqueueRefresh; everything else, null included,
        // goes through enqueueLoadMore.
        if ("up".equalsIgnoreCase(action)) {
            enqueueRefresh(callback);
        } else {
            enqueueLoadMore(callback);
        }
    }

    /**
     * 请求标签关注推荐话题
     * @param callback
     * @param tag_id
     * @param mark
     * @param size
     * @param action
     */
    public void requestThemesByTag(RecommendThemeListCallback callback, String tag_id, long mark, int size, String action) {
        // The tag-based call uses selector 8 with the tag id and no type, which reaches the tag
        // hot-theme endpoint.
        submitThemeList(callback, -1, tag_id, null, mark, size, action, 8);
    }

    /**
     * 请求关注推荐话题，标签无关
     * @param callback
     * @param mark
     * @param size
     * @param action
     */
    public void requestAttentionThemes(RecommendThemeListCallback callback, long mark, int size, String action) {
        submitThemeList(callback, -1, null, null, mark, size, action, 1);
    }

    /**
     * 请求标签热门话题
     * @param callback
     * @param mark
     * @param size
     * @param action
     */
    public void requestTagHotThemes(RecommendThemeListCallback callback, long mark, int size, String action) {
        // Reaches the same endpoint as requestThemesByTag through selector 6, but sends no tag id.
        submitThemeList(callback, -1, null, null, mark, size, action, 6);
    }

    /**
     * 请求话题推荐列表接口
     * @param callback
     * @param article_id
     * @param mark
     * @param size
     * @param action
     */
    public void requestRecommendThemesByArticle(RecommendThemeListCallback callback, String article_id, long mark, int size, String action){
        // Only this variant uses getApiUrl and sends type=1 together with the article id.
        submitThemeList(callback, 1, null, article_id, mark, size, action, 9);
    }

    @Override
    protected String getApiUrl() {
        return BlogConfig.API_URL + "theme/get_recommend_theme_list.php";
    }

    public static abstract class RecommendThemeListCallback extends RequestCallback<DataGetRecommendThemeList> {

        public RecommendThemeListCallback(Object tag) {
            super(tag);
        }

        @Override
        public Class<DataGetRecommendThemeList> getClassForJsonData() {
            return DataGetRecommendThemeList.class;
        }
    }
}

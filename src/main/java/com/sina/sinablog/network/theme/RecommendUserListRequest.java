/*
 * Loads pages of recommended users. The three public methods delegate to submitUserList, passing a
 * type that picks the endpoint: 6 and 7 use this class's get_tag_hot_user URL, while 1 uses
 * get_attention_recommend_user. submitUserList builds the tag, mark, size and action parameters,
 * fills the callback and queues it according to the action. Every variant shares the
 * DataGetRecommendUserList reply class.
 */
package com.sina.sinablog.network.theme;

import com.sina.sinablog.config.BlogConfig;

import android.text.TextUtils;

import com.sina.sinablog.models.jsondata.topic.DataGetRecommendUserList;
import com.sina.sinablog.network.ApiService;
import com.sina.sinablog.network.RequestCallback;

import java.util.HashMap;

/**
 * 用户推荐列表
 */

public class RecommendUserListRequest extends ApiService {

    /**
     * @param tag_id 频道二级标签
     * @param mark 上次请求返回的lastmark值
     * @param size 加载数量
     * @param action 加载动作: up为下拉刷新，down为加载更多
     * @param type 1-关注的用户推荐
     *             6-标签热门用户
     *             7-标签关注用户推荐
     */
    private void submitUserList(RecommendUserListCallback callback, String tag_id, long mark, int size, String action, int type) {

        HashMap<String, String> params = createCommonParams();
        // The tag id is sent only when non-empty. requestAttentionUsers and requestHotUsers pass
        // null, so only requestTagUsers sends tag_id.
        if(!TextUtils.isEmpty(tag_id)){
            params.put("tag_id", String.valueOf(tag_id));
        }
        params.put("mark", String.valueOf(mark));
        params.put("size", String.valueOf(size));
        params.put("action", action);

        callback.setParams(params);

        // type itself is never sent; it only picks the URL. As a result, 6 and 7 reach the same
        // endpoint and differ only in whether a tag id was supplied. Each public caller passes 1,
        // 6 or 7.
        if(type == 6 || type == 7){
            callback.setUrl(getApiUrl());
        } else if(type == 1){
            callback.setUrl(BlogConfig.API_URL + "cms/get_attention_recommend_user.php");
        }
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
     * 关注的用户推荐
     * @param callback
     * @param mark
     * @param size
     * @param action
     */
    public void requestAttentionUsers(RecommendUserListCallback callback, long mark, int size, String action) {
        submitUserList(callback, null, mark, size, action, 1);
    }

    /**
     * 标签关注用户推荐
     * @param callback
     * @param tag_id
     * @param mark
     * @param size
     * @param action
     */
    public void requestTagUsers(RecommendUserListCallback callback, String tag_id, long mark, int size, String action) {
        submitUserList(callback, tag_id, mark, size, action, 7);
    }

    /**
     * 标签热门用户
     * @param callback
     * @param mark
     * @param size
     * @param action
     */
    public void requestHotUsers(RecommendUserListCallback callback, long mark, int size, String action) {
        submitUserList(callback, null, mark, size, action, 6);
    }

    @Override
    protected String getApiUrl() {
        return BlogConfig.API_URL + "cms/get_tag_hot_user.php";
    }

    public static abstract class RecommendUserListCallback extends RequestCallback<DataGetRecommendUserList> {

        public RecommendUserListCallback(Object tag) {
            super(tag);
        }

        @Override
        public Class<DataGetRecommendUserList> getClassForJsonData() {
            return DataGetRecommendUserList.class;
        }
    }
}

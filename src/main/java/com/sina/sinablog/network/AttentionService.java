/*
 * Serves follow lists, fan lists and the follow action. The list calls build the common parameters
 * plus the blog uid and any extra key, add the paging fields through putPage, and pass everything
 * to send, which stamps the callback and chooses a refresh GET or a load-more GET; all of them
 * parse DataAttentionFansList. setAttention stands apart because its reply type differs, so it
 * stamps its own callback and posts to its own url.
 */
package com.sina.sinablog.network;

import com.sina.sinablog.config.BlogConfig;

import com.sina.sinablog.models.jsondata.DataAttentionFansList;
import com.sina.sinablog.models.jsondata.DataAttentionUser;

import java.util.HashMap;

/**
 * 关注、粉丝列表和关注操作
 */
public class AttentionService extends ApiService {

    @Override
    protected String getApiUrl() {
        // The url of fetchAttentionList only; the other calls pass their urls to send.
        return BlogConfig.API_URL + "user/attention_list.php";
    }

    public void fetchAttentionList(AttentionListRequest callback, String blogUid, long mark, int size, String action) {
        HashMap<String, String> params = createCommonParams();
        params.put("blog_uid", blogUid);
        putPage(params, mark, size, action);
        send(callback, getApiUrl(), params, action);
    }

    public void fetchFansList(FansListRequest callback, String loginUid, String blogUid, long mark, int size, String action) {
        HashMap<String, String> params = createCommonParams();
        // Replaces the login_uid already put by createCommonParams, so the caller's value is the
        // one sent.
        params.put("login_uid", loginUid);
        params.put("blog_uid", blogUid);
        putPage(params, mark, size, action);
        send(callback, BlogConfig.API_URL + "user/fans_list.php", params, action);
    }

    /**
     * 连载的粉丝
     */
    public void fetchSerialFans(SerialFansRequest callback, String blogUid, String classId, long mark, int size, String action) {
        HashMap<String, String> params = createCommonParams();
        params.put("blog_uid", blogUid);
        params.put("class_id", classId);
        putPage(params, mark, size, action);
        // Sends class_id as the String it was given and pages like the other lists.
        send(callback, BlogConfig.API_URL + "serial/get_serial_fans.php", params, action);
    }

    /**
     * 全部关注的人, 标出已是话题管理员的
     */
    public void fetchAttentionListAll(AttentionListRequest callback, String blogUid, String channelId) {
        HashMap<String, String> params = createCommonParams();
        params.put("blog_uid", blogUid);
        params.put("channel_id", channelId);
        // No paging fields and a fixed "up", so this always sends a single refresh GET.
        send(callback, BlogConfig.API_URL + "user/attention_list_all.php", params, "up");
    }

    /**
     * @param type 1 关注, 2 取消关注
     */
    public void setAttention(AttentionUserRequest callback, String blogUid, int type) {
        HashMap<String, String> params = createCommonParams();
        params.put("blog_uid", blogUid);
        params.put("type", String.valueOf(type));
        callback.setParams(params);
        // Unlike the list calls, this is a refresh POST and its reply is parsed as
        // DataAttentionUser.
        callback.setUrl(BlogConfig.API_URL + "user/attention.php");
        callback.setRequestTime(System.currentTimeMillis());
        executeRefresh(callback);
    }

    /**
     * Every paged call goes through here, so mark, size and action are always sent together; mark
     * is the long cursor written as decimal text.
     */
    private static void putPage(HashMap<String, String> params, long mark, int size, String action) {
        params.put("mark", String.valueOf(mark));
        params.put("size", String.valueOf(size));
        params.put("action", action);
    }

    /**
     * Typed to DataAttentionFansList callbacks, which is why setAttention cannot use it; only
     * "up", in any letter case, refreshes, and anything else, null included, loads more.
     */
    private void send(RequestCallback<DataAttentionFansList> callback, String url, HashMap<String, String> params, String action) {
        callback.setParams(params);
        callback.setUrl(url);
        callback.setRequestTime(System.currentTimeMillis());
        if ("up".equalsIgnoreCase(action)) {
            enqueueRefresh(callback);
        } else {
            enqueueLoadMore(callback);
        }
    }

    public static abstract class AttentionListRequest extends RequestCallback<DataAttentionFansList> {
        public AttentionListRequest(Object tag, String pageName) {
            super(tag, pageName);
        }

        @Override
        public Class<DataAttentionFansList> getClassForJsonData() {
            return DataAttentionFansList.class;
        }
    }

    /**
     * FansListRequest and SerialFansRequest add nothing; they share AttentionListRequest's parse
     * type and are accepted by send.
     */
    public static abstract class FansListRequest extends AttentionListRequest {
        public FansListRequest(Object tag, String pageName) {
            super(tag, pageName);
        }
    }

    public static abstract class SerialFansRequest extends AttentionListRequest {
        public SerialFansRequest(Object tag, String pageName) {
            super(tag, pageName);
        }
    }

    public static abstract class AttentionUserRequest extends RequestCallback<DataAttentionUser> {
        public AttentionUserRequest(Object tag, String pageName) {
            super(tag, pageName);
        }

        @Override
        public Class<DataAttentionUser> getClassForJsonData() {
            return DataAttentionUser.class;
        }
    }
}

/*
 * Loads the user's article subscriptions, either the full or the default list as DataSubscribe,
 * and counts unread subscribed articles as DataSubscribeUnRead. All three requests go through
 * enqueueRefresh with the common parameters.
 */
package com.sina.sinablog.network;

import com.sina.sinablog.models.jsondata.DataSubscribe;
import com.sina.sinablog.models.jsondata.DataSubscribeUnRead;

import java.util.HashMap;

public class SubscribeApi extends ApiService {

    /**
     * The update_time argument is sent under the key ctime, together with id.
     */
    public void loadUnreadSubscribes(SubscribeUnreadRequest callback, String id,
            String update_time) {
        HashMap<String, String> map = createCommonParams();
        map.put("id", id);
        map.put("ctime", update_time);
        callback.setParams(map);
        callback.setUrl("http://app.blog.sina.com.cn/api/article/article_subscribe_unreads.php");
        callback.setRequestTime(System.currentTimeMillis());
        enqueueRefresh(callback);
    }

    /**
     * isAll only changes the endpoint and threading: the full list sets its own URL, while the
     * default list uses getApiUrl and also calls setIsMainThread(false). Both responses parse into
     * the same DataSubscribe type.
     */
    public void loadSubscribes(SubscribeRequest callback, boolean isAll) {
        HashMap<String, String> map = createCommonParams();
        callback.setParams(map);
        if (isAll) {
            callback.setUrl("http://app.blog.sina.com.cn/api/article/article_subscribe_all.php");
        } else {
            callback.setIsMainThread(false);
            callback.setUrl(getApiUrl());
        }
        callback.setRequestTime(System.currentTimeMillis());

        enqueueRefresh(callback);
    }

    @Override
    protected String getApiUrl() {
        return "http://app.blog.sina.com.cn/api/article/article_subscribe.php";
    }

    public static abstract class SubscribeRequest
            extends RequestCallback<DataSubscribe> {
        public SubscribeRequest(Object tag) {
            super(tag);
        }

        @Override
        public Class<DataSubscribe> getClassForJsonData() {
            return DataSubscribe.class;
        }
    }

    /**
     * Kept separate from SubscribeRequest because the unread count parses into
     * DataSubscribeUnRead.
     */
    public static abstract class SubscribeUnreadRequest extends
            RequestCallback<DataSubscribeUnRead> {
        public SubscribeUnreadRequest(Object tag) {
            super(tag);
        }

        @Override
        public Class<DataSubscribeUnRead> getClassForJsonData() {
            return DataSubscribeUnRead.class;
        }
    }
}

/*
 * Loads the signed-in user's comment messages page by page into DataUserMsgList. The page number
 * decides whether the request uses the refresh path or the load-more path.
 */
package com.sina.sinablog.network;

import com.sina.sinablog.config.AppConfig;
import com.sina.sinablog.models.jsondata.DataUserMsgList;

import java.util.HashMap;

/**
 * 我的评论
 */
public class MyCommentApi extends ApiService {

    public void loadMyComments(MyCommentRequest request, String loginUid, int page,
            int pageSize) {
        HashMap<String, String> map = createCommonParams();
        map.put("login_uid", loginUid);
        map.put("page", String.valueOf(page));
        // Note the key is pagesize here, not the page_size key ReplyListApi sends.
        map.put("pagesize", String.valueOf(pageSize));

        request.setParams(map);
        request.setUrl(getApiUrl());
        request.setRequestTime(System.currentTimeMillis());

        // Only pages after AppConfig.FIRST_PAGE count as load-more. Asking for FIRST_PAGE, or
        // anything lower, is treated as a fresh refresh of the list.
        if (page > AppConfig.FIRST_PAGE) {
            enqueueLoadMore(request);
        } else {
            enqueueRefresh(request);
        }
    }

    @Override
    protected String getApiUrl() {
        return "http://app.blog.sina.com.cn/api/message/my_comment_list.php";
    }

    public static abstract class MyCommentRequest extends RequestCallback<DataUserMsgList> {

        public MyCommentRequest(Object tag) {
            super(tag);
        }

        @Override
        public Class<DataUserMsgList> getClassForJsonData() {
            return DataUserMsgList.class;
        }
    }
}

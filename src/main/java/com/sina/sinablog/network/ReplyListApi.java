/*
 * Loads the user's comment-reply list into DataMsgCommentReplyList from a comment service
 * endpoint. It starts from the common parameters, adds fixed channel, encoding and range values
 * plus the optional ones, and sets them through setParamsNoSign. The page number picks the refresh
 * or load-more path.
 */
package com.sina.sinablog.network;

import android.text.TextUtils;

import com.sina.sinablog.config.AppConfig;
import com.sina.sinablog.models.jsondata.DataMsgCommentReplyList;

import java.util.HashMap;

public class ReplyListApi extends ApiService {
    public void loadReplyList(
            ReplyListRequest request,
            String uid,
            int pageSize,
            int pageNo,
            String format,
            String access_token,
            String source
    ) {
        HashMap<String, String> map = createCommonParams();
        // ----Sign部分之外的其他参数----
        map.put("uid", uid);
        map.put("channel", "blog");
        map.put("ie", "utf-8");
        map.put("oe", "utf-8");
        // range is always sent as "9", the same value UnreadMessageApi sends.
        map.put("range", String.valueOf(9));
        // A pageSize or pageNo of zero or less is left out, so the server falls back to its own
        // defaults. format, access_token and source are left out when null or empty.
        if (pageSize > 0) {
            map.put("page_size", String.valueOf(pageSize));
        }
        if (pageNo > 0) {
            map.put("page", String.valueOf(pageNo));
        }
        if (!TextUtils.isEmpty(format)) {
            map.put("format", format);
        }
        if (!TextUtils.isEmpty(access_token)) {
            map.put("access_token", access_token);
        }
        if (!TextUtils.isEmpty(source)) {
            map.put("source", source);
        }

        request.setUrl(getApiUrl());
        request.setRequestTime(System.currentTimeMillis());
        request.setParamsNoSign(map);
        // pageNo at or below AppConfig.FIRST_PAGE refreshes. This includes 0, which also sent no
        // page key, so an unset page behaves as the first page.
        if (pageNo <= AppConfig.FIRST_PAGE) {
            enqueueRefresh(request);
        } else {
            enqueueLoadMore(request);
        }
    }

    @Override
    protected String getApiUrl() {
        return "http://comment5.news.sina.com.cn/user/reply";
    }

    public static abstract class ReplyListRequest extends
            RequestCallback<DataMsgCommentReplyList> {
        public ReplyListRequest(Object tag) {
            super(tag);
        }

        @Override
        public Class<DataMsgCommentReplyList> getClassForJsonData() {
            return DataMsgCommentReplyList.class;
        }
    }

}

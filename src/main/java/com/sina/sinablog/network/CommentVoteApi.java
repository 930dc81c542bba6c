/*
 * Likes a comment through the comment service's cmnt/vote endpoint. voteComment always sends
 * channel (blog when empty), newsid, parent and utf-8 encodings. It adds format, source and
 * access_token only when they are non-empty. The map goes in through setParamsNoSign and the task
 * runs with executeRefresh(task, true, true). The reply is parsed as DataCommentSubmit, the same
 * type the submit call uses.
 */
package com.sina.sinablog.network;

import com.sina.sinablog.config.BlogConfig;

import android.text.TextUtils;

import com.sina.sinablog.models.jsondata.DataCommentSubmit;

import java.util.HashMap;

public class CommentVoteApi extends ApiService {
    @Override
    protected String getApiUrl() {
        return BlogConfig.COMMENT_URL + "cmnt/vote";
    }

    /**
     * 赞评论
     * @param task 执行相关任务的回调等
     * @param channel 频道，为空时使用blog
     * @param newsid 对象ID
     * @param parent 被赞评论的ID
     * @param format 接口返回数据格式
     * @param source 评论来源
     * @param access_token 用户token
     * */
    public void voteComment(CommentVoteTask task, String channel,
                            String newsid, String parent,
                            String format, String source, String access_token) {
        HashMap<String, String> params = createCommonParams();
        if (TextUtils.isEmpty(channel))
            params.put("channel", "blog");
        else
            params.put("channel", channel);
        params.put("newsid", newsid);
        // parent names the comment being liked and is sent without an emptiness check, unlike the
        // optional fields below.
        params.put("parent", parent);
        params.put("ie", "utf-8");
        params.put("oe", "utf-8");
        if (!TextUtils.isEmpty(format))
            params.put("format", format);
        if (!TextUtils.isEmpty(source))
            params.put("source", source);
        // access_token travels as an ordinary request field; when it is empty the field is omitted
        // rather than sent blank.
        if (!TextUtils.isEmpty(access_token))
            params.put("access_token", access_token);
        // 没有签名规则
        task.setUrl(getApiUrl());
        task.setRequestTime(System.currentTimeMillis());
        task.setParamsNoSign(params);
        executeRefresh(task, true, true);
    }

    public static abstract class CommentVoteTask extends ApiRequest<DataCommentSubmit> {
        public CommentVoteTask(Object cancelTag) {
            super(cancelTag);
        }

        @Override
        public Class<DataCommentSubmit> getClassForJsonData() {
            return DataCommentSubmit.class;
        }
    }
}

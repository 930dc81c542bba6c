/*
 * Reads comment lists from the comment service under BlogConfig.COMMENT_URL. getCommentList,
 * getCommentPage and getCommentInfo are presets that call loadComments with fixed fillers, where
 * -1 or an empty string means the field is left out. loadComments builds the query and picks
 * either the page/info or the cmnt/info endpoint. It attaches the parameters with setParamsNoSign
 * and chooses a refresh or a load-more queue from the page number. All replies are parsed as
 * DataCommentReplyList through CommentListTask.
 */
package com.sina.sinablog.network;

import com.sina.sinablog.config.BlogConfig;

import android.text.TextUtils;

import com.sina.sinablog.config.AppConfig;
import com.sina.sinablog.models.jsondata.DataCommentReplyList;

import java.util.HashMap;

public class CommentListApi extends ApiService {
    @Override
    protected String getApiUrl() {
        return BlogConfig.COMMENT_URL + "page/info";
    }

    /**
     * @param task 执行相关任务的回调等
     * @param channel 频道
     * @param newsid 对象ID
     * @param page_size 单页评论数
     * @param page 分页
     * @param thread 嵌套评论结构
     * @param t_size 需要引用评论的数量
     * */
    public void getCommentList(CommentListTask task, String channel,
                               String newsid, int page_size, int page,
                               int thread, int t_size) {
        // Keeps only the caller's page_size, page, thread and t_size. Group, format, callback,
        // mid, order, score, h_size, fake, uid and last_mid are all left out.
        loadComments(task, channel, newsid, -1, page_size, page, "", "", "", -1, -1, thread, t_size, -1, -1, -1, "", false);
    }

    /**
     * @param task 执行相关任务的回调等
     * @param channel 频道
     * @param newsid 对象ID
     * @param group 评论分组
     * @param page_size 单页评论数
     * @param page 分页
     * @param format 接口返回数据格式
     * @param callback 回调函数名
     * @param mid 评论ID
     * @param order 评论排名方式
     * @param score 根据赞数显示评论
     * @param thread 嵌套评论结构
     * @param t_size 需要引用评论的数量
     * @param h_size 剩余热评的数量
     * @param fake 评论过滤标识
     * @param uid 需要取出评论的用户uid
     * @param last_mid 上一页最后一条评论的id
     * @param useInfoUrl 是否使用cmnt/info接口
     * */
    public void loadComments(CommentListTask task, String channel,
                             String newsid, int group, int page_size,
                             int page, String format, String callback,
                             String mid, int order, int score, int thread, int t_size,
                             int h_size, int fake, int uid, String last_mid, boolean useInfoUrl) {
        // Every request carries channel, newsid, utf-8 in and out encodings and a fixed range of
        // 9; all other fields are optional.
        HashMap<String, String> params = createCommonParams();
        params.put("channel", channel);
        params.put("newsid", newsid);
        params.put("ie", "utf-8");
        params.put("oe", "utf-8");
        params.put("range", String.valueOf(9));
        // Group, order, score, thread, t_size, h_size, fake and uid pass a 0-or-more test, so 0 is
        // sent and -1 omits them. Page_size and page must be above 0, so 0 omits those too. For
        // example, page 0 sends no page field at all.
        if (group >= 0)
            params.put("group", String.valueOf(group));
        if (page_size > 0)
            params.put("page_size", String.valueOf(page_size));
        if (page > 0)
            params.put("page", String.valueOf(page));
        // String options are dropped when null or empty, as decided by TextUtils.isEmpty.
        if (!TextUtils.isEmpty(format))
            params.put("format", format);
        if (!TextUtils.isEmpty(callback))
            params.put("callback", callback);
        if (!TextUtils.isEmpty(mid))
            params.put("mid", mid);
        if (order >= 0)
            params.put("order", String.valueOf(order));
        if (score >= 0)
            params.put("score", String.valueOf(score));
        if (thread >= 0)
            params.put("thread", String.valueOf(thread));
        if (t_size >= 0)
            params.put("t_size", String.valueOf(t_size));
        if (h_size >= 0)
            params.put("h_size", String.valueOf(h_size));
        if (fake >= 0)
            params.put("fake", String.valueOf(fake));
        if (uid >= 0)
            params.put("uid", String.valueOf(uid));
        if (!TextUtils.isEmpty(last_mid))
            params.put("last_mid", last_mid);
        // useInfoUrl swaps the page/info endpoint for cmnt/info; getCommentInfo is the only caller
        // here that passes true.
        if (useInfoUrl) {
            task.setUrl(BlogConfig.COMMENT_URL + "cmnt/info");
        } else {
            task.setUrl(getApiUrl());
        }
        task.setRequestTime(System.currentTimeMillis());
        task.setParamsNoSign(params);
        // Any page at or below AppConfig.FIRST_PAGE is treated as a refresh, including 0 or -1
        // when the page field was left out. Higher pages go to enqueueLoadMore.
        if (page <= AppConfig.FIRST_PAGE)
            enqueueRefresh(task);
        else
            enqueueLoadMore(task);
    }

    /**
     * 根据page_size返回对应page的评论列表
     * @param task 执行相关任务的回调等
     * @param channel 频道
     * @param newsid 对象ID
     * @param page_size 单页评论数
     * @param page 分页
     * */
    public void getCommentPage(CommentListTask task, String channel,
                               String newsid, int page_size, int page) {
        // Fixed nesting settings: thread 1, t_size 3 and h_size 10, with every other option left
        // out.
        loadComments(task, channel, newsid, -1, page_size, page, "", "", "", -1, -1, 1, 3, 10, -1, -1, "", false);
    }

    /**
     * 加载评论列表
     * @param task 执行相关任务的回调等
     * @param channel 频道
     * @param newsid 对象ID
     * @param mid 评论ID
     * @param page_size 单页评论数
     * @param page 分页
     * @param thread 嵌套评论结构
     * */
    public void getCommentInfo(CommentListTask task, String channel,
                               String newsid, String mid,int page_size,
                               int page, int thread) {
        // Passes the caller's mid and routes to cmnt/info. Unlike getCommentPage, it leaves out
        // both t_size and h_size.
        loadComments(task, channel, newsid, -1, page_size, page, "", "", mid, -1, -1, thread, -1, -1, -1, -1, "", true);
    }

    public static abstract class CommentListTask extends ApiRequest<DataCommentReplyList> {
        public CommentListTask(Object cancelTag) {
            super(cancelTag);
        }

        @Override
        public Class<DataCommentReplyList> getClassForJsonData() {
            return DataCommentReplyList.class;
        }
    }
}

/*
 * Sends one blog comment through CommentSubmitApi and reports start, success and failure to a
 * CommentListener. sendComment stores the blog and filter codes, retags the single reused callback
 * with a tag built from them, then submits. cancel rebuilds that tag from the same fields, so it
 * matches the request only while those codes are unchanged. The callback clears the stored filter
 * code on success, and results are dropped once clearListener has run.
 */
package com.sina.sinablog.ui.comments;

import android.content.Context;

import com.sina.sinablog.models.jsondata.DataCommentSubmit;
import com.sina.sinablog.network.CommentSubmitApi;
import com.sina.sinablog.network.OkHttpUtils;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.util.Logger;

/**
 * 评论发送类
 */
public class CommentSender {
    private String blogCode;
    private String className;
    private String filterCode;
    private Context context;
    private CommentListener listener;
    private CommentSubmitApi commentRequest;
    CommentSubmitApi.CommentSubmitTask callback = new CommentSubmitApi.CommentSubmitTask(buildTag(), className) {
        @Override
        public void onRequestFail(ResponseResult<DataCommentSubmit> errData) {
            if (listener != null) {
                // A failed request reports an empty error code and passes the response tag in the
                // message argument.
                listener.onCommentSendFailed("", errData.getTag());
            }
        }

        @Override
        public void onRequestSucc(Object data) {
            if (data instanceof DataCommentSubmit) {
                DataCommentSubmit returnData = (DataCommentSubmit) data;
                if (returnData.isSucc()) {
                    // A successful send clears the stored filter code, so getFilterCode returns
                    // null afterwards. The locals below shadow the fields and carry the server's
                    // values.
                    filterCode = null;
                    if (listener != null) {
                        String blogCode = "";
                        String filterCode = "";
                        String uid = "";
                        String uNick = "";
                        String commentId = "";
                        // Without a result object, the listener still gets success, with every
                        // argument an empty string.
                        if (returnData.result != null) {
                            blogCode = returnData.result.getBlog_code();
                            filterCode = returnData.result.getFilter_code();
                            uid = returnData.result.user.getId();
                            uNick = returnData.result.user.getNick();
                            commentId = returnData.result.getId();
                        }
                        listener.onCommentSendSuccess(blogCode, filterCode, uid, uNick, commentId);
                    }
                } else {
                    // A refused comment that has no status object is logged nowhere and triggers
                    // no listener callback.
                    if (returnData.result != null && returnData.result.status != null) {
                        String errorMsg = returnData.result.status.getMsg();
                        String statusCode = String.valueOf(returnData.result.status.getCode());
                        Logger.error("CommentManager", "error code: "
                                + statusCode + " error msg: " + errorMsg);
                        if (listener != null) {
                            listener.onCommentSendFailed(statusCode, errorMsg);
                        }
                    }
                }
            }
        }
    };

    public CommentSender(Context context, CommentListener listener) {
        this.context = context;
        className = context.getClass().getSimpleName();
        this.listener = listener;
        commentRequest = new CommentSubmitApi();
    }

    private String buildTag() {
        // The parts are concatenated without separators; for example, blogCode b1 and filterCode
        // f2 give addCommentb1f2, and a null field appears as the text null.
        return "addComment" + blogCode + filterCode;
    }

    public void cancel() {
        OkHttpUtils.cancelOnMainThread(buildTag());
    }

    public String getFilterCode() {
        return filterCode;
    }

    /**
     * Every later result is dropped, since each callback path checks listener for null before
     * calling it.
     */
    public void clearListener() {
        this.listener = null;
    }

    /**
     * @param blogCode    文章id
     * @param uid         作者id
     * @param filterCode  评论过滤编号
     * @param commentText 评论内容
     */
    public void sendComment(String uid, String blogCode, String filterCode, String commentText) {
        this.blogCode = blogCode;
        this.filterCode = filterCode;
        if (listener != null) {
            listener.onCommentSendStart();
        }
        // The tag must be refreshed before submitting so that cancel() builds the same tag as the
        // request in flight.
        callback.setTag(buildTag());
        commentRequest.submitComment(callback, uid, blogCode, filterCode, commentText, "", "", "", -1);
    }

    public interface CommentListener {
        void onCommentSendStart();

        void onCommentSendSuccess(String blogCode,
                                  String filterCode,
                                  String userId,
                                  String userNick,
                                  String commentId);

        void onCommentSendFailed(String errorCode, String errMsg);
    }

}

/*
 * Loads an article's comments a page at a time, each top-level comment carrying up to
 * REPLIES_PER_COMMENT of its replies, and reuses the parent's thread handling. requestReplies
 * sends the list request and hands success or failure to mainThread. The parent then calls
 * getData, which merges each page's replies into their comments, and getCanLoadMore, which decides
 * whether paging goes on. canComment is taken from the arguments, and the pending request is
 * cancelled by TAG when the view goes away.
 */
package com.sina.sinablog.ui.comments;

import android.os.Bundle;

import com.sina.sinablog.models.jsondata.DataCommentReplyList;
import com.sina.sinablog.models.jsonui.CommentReply;
import com.sina.sinablog.network.CommentListApi;
import com.sina.sinablog.network.ResponseResult;

import java.util.List;

/**
 * All comments of one article, each followed by its replies, paged by top-level comments. It
 * writes, replies, votes and deletes as the thread detail does; a new comment goes to the
 * article. When the article does not allow comments, the write area only says so.
 */
public class CommentListFragment extends CommentDetailFragment {

    private static final String TAG = CommentListFragment.class.getSimpleName();
    private static final String KEY_ALLOW_COMMENT = "isAllowComment";
    /** Replies shown under each comment of a page. */
    private static final int REPLIES_PER_COMMENT = 3;

    public static CommentListFragment newInstance(String articleId, boolean isAllowComment) {
        Bundle args = new Bundle();
        args.putSerializable("BUNDLE_ARTICLE_ID", articleId);
        args.putSerializable("channel", "blog");
        args.putBoolean(KEY_ALLOW_COMMENT, isAllowComment);
        CommentListFragment fragment = new CommentListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        if (args != null) {
            // A missing flag defaults to true, so a fragment created without newInstance allows
            // commenting; overriding setArguments sets canComment as soon as the arguments are
            // attached.
            canComment = args.getBoolean(KEY_ALLOW_COMMENT, true);
        }
    }

    @Override
    public void requestReplies(int count, int page, int contentFormat) {
        requester.getCommentList(new CommentListApi.CommentListTask(TAG) {
            @Override
            public void onRequestSucc(Object result) {
                if (result instanceof DataCommentReplyList) {
                    mainThread((DataCommentReplyList) result);
                }
            }

            @Override
            public void onRequestFail(ResponseResult<DataCommentReplyList> result) {
                mainThread(result);
            }
        }, channel, articleId, count, page, contentFormat, REPLIES_PER_COMMENT);
    }

    @Override
    protected List getData(DataCommentReplyList data) {
        // Every page holds whole comments with their replies, so each one is merged alike.
        if (data != null && data.cmntlist != null) {
            List<CommentReply> comments = mergeReplies(data.cmntlist, data.replyListMap);
            // pageIndex advances only when a page with a comment list arrived; a null page or list
            // leaves it unchanged and returns null.
            pageIndex++;
            processReplyContent(comments);
            return comments;
        }
        return null;
    }

    @Override
    protected boolean getCanLoadMore(DataCommentReplyList data, boolean isRefresh) {
        // A load-more keeps the adapter's current flag; only a refresh recomputes it from the
        // page.
        if (!isRefresh) {
            return getRecyclerAdapter().canLoadMore();
        }
        // Only top-level comments count, not replies: with pageSize 20, a page of 20 comments
        // allows more and a page of 13 stops paging.
        return data != null && data.cmntlist != null && data.cmntlist.size() == pageSize;
    }

    @Override
    public void onDestroyView() {
        // Cancelled before the parent tears the view down, so requests tagged TAG are dropped with
        // the view.
        cancelRequestByTag(TAG);
        super.onDestroyView();
    }
}

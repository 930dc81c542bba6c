/*
 * Shows the logged-in user's comment-reply messages as a paged list. The list starts from messages
 * stored by MessageCommentDao and is then updated from the network. Both refresh and loadMore call
 * loadComments, which runs the response through bindReplyInfo, formatContent and
 * MessageCommentDao.saveAll before passing it to mainThread. getData adds one to pageNum for each
 * non-null response, so the next loadMore asks for the following page, and refresh sets it back to
 * 1. After a successful load, and only while needEmpty is true, a second request clears the
 * server's unread count and posts an EmptyUnreadUpdate event.
 */
package com.sina.sinablog.ui.message;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.database.MessageCommentDao;
import com.sina.sinablog.models.event.EmptyUnreadUpdate;
import com.sina.sinablog.models.jsondata.DataMsgCommentReplyList;
import com.sina.sinablog.models.jsondata.DataMsgCommentUnread;
import com.sina.sinablog.models.jsonui.CommentBlog;
import com.sina.sinablog.models.jsonui.CommentReply;
import com.sina.sinablog.models.jsonui.UserMessage;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.network.OkHttpUtils;
import com.sina.sinablog.network.ReplyListApi;
import com.sina.sinablog.network.RequestAction;
import com.sina.sinablog.network.UnreadMessageApi;
import com.sina.sinablog.ui.base.list.BaseListFragment;
import com.sina.sinablog.util.EmoticonParser;
import com.sina.sinablog.utils.ToastUtils;

import java.util.HashMap;
import java.util.List;

import de.greenrobot.event.EventBus;

public class CommentReplyFragment extends BaseListFragment<UserMessageAdapter, DataMsgCommentReplyList> {

    private static final String TAG = CommentReplyFragment.class.getSimpleName();

    /**
     * Page length sent with every list request. getCanLoadMore also uses it as a threshold: a
     * refresh that returns a full page of 10 allows more pages to load.
     */
    private int pageSize = 10;
    /**
     * One-based page to request next. refresh sets it to 1 and getData increases it.
     */
    private int pageNum = 1;
    /**
     * Decides whether a successful load also clears the unread counter. It defaults to true;
     * initOtherData can override it from the fragment's arguments.
     */
    private boolean needEmpty = true;

    private UnreadMessageApi unreadRequest;
    private ReplyListApi listRequest;

    /**
     * Both request callbacks in this class are built with TAG, the same key passed here.
     */
    private void cancelRequests() {
        OkHttpUtils.cancelOnMainThread(TAG);
    }

    /**
     * Does nothing when needEmpty is false. On success it posts EmptyUnreadUpdate for
     * "article_comment_num" so subscribers can clear that count. A failed request is ignored.
     */
    private void requestUnreadUpdate() {
        if (needEmpty) {
            unreadRequest.loadUnreadMessages(new UnreadMessageApi.UnreadMessageRequest(TAG) {
                @Override
                public void onRequestSucc(Object object) {
                    EventBus.getDefault().post(new EmptyUnreadUpdate("article_comment_num"));
                }

                @Override
                public void onRequestFail(ResponseResult<DataMsgCommentUnread> response) {

                }
            }, 2, "flush", "", "", BlogApplication.getInstance().getLoginUid(), 1, "");
        }
    }

    /**
     * Rewrites comment_content and src_content in place with emoticon-parsed text, and records
     * after each parse whether the parser reported a magic emoticon. One parser serves every item,
     * so each flag is read right after its own parse call. A null or empty list returns before any
     * parser is created.
     */
    private void formatContent(List<UserMessage> mContentList) {
        EmoticonParser parser;
        if (mContentList == null || mContentList.isEmpty()) {
            return;
        }

        parser = new EmoticonParser();
        for (UserMessage item : mContentList) {
            if (!TextUtils.isEmpty(item.getComment_content())) {
                item.setComment_content(parser.parseEmoticons(item.getComment_content()));
                item.comment_containGif = parser.getMagicEmoticonFound();
            }
            if (!TextUtils.isEmpty(item.getSrc_content())) {
                item.setSrc_content(parser.parseEmoticons(item.getSrc_content()));
                item.src_containGif = parser.getMagicEmoticonFound();
            }
        }
    }

    /**
     * Sends the list request for the given page. The success callback does all the merging,
     * formatting and saving before the UI sees the data.
     */
    private void loadComments(int page_size, int page_num) {
        ReplyListApi.ReplyListRequest request = new ReplyListApi.ReplyListRequest(TAG) {
            @Override
            public void onRequestSucc(Object object) {
                if (object instanceof DataMsgCommentReplyList) {
                    DataMsgCommentReplyList dataItem = (DataMsgCommentReplyList) object;
                    // A response that is not marked successful is dropped. Nothing is saved or
                    // shown, and the unread count is not cleared.
                    if (!dataItem.isSucc()) {
                        return;
                    }
                    List<UserMessage> cmntlist = dataItem.cmntlist;
                    HashMap<String, CommentBlog> newsdict = dataItem.newsdict;
                    HashMap<String, List<UserMessage>> replydict = dataItem.replydict;

                    // Binding runs before formatting so that the src_content copied from replies
                    // is emoticon-parsed too. Saving after formatting means the stored items,
                    // which initRecyclerView later loads, already hold parsed text.
                    dataItem.cmntlist = bindReplyInfo(cmntlist, newsdict, replydict);
                    formatContent(dataItem.cmntlist);
                    MessageCommentDao.saveAll(dataItem.cmntlist);

                    mainThread(dataItem);

                    // The unread flush is requested only after the page has been saved and posted.
                    requestUnreadUpdate();
                }
            }

            @Override
            public void onRequestFail(ResponseResult<DataMsgCommentReplyList> response) {
                // The response tag is used as the toast text.
                ToastUtils.makeShortToast(getActivity(), response.getTag());
                System.out.println(TAG + response.getTag());
            }
        };

        listRequest.loadReplyList(request, BlogApplication.getInstance().getLoginUid(), page_size, page_num, "", "", "");
    }

    @Override
    protected boolean checkData(List list) {
        // A null list and an empty list both count as no data.
        return list != null && !list.isEmpty();
    }

    @Override
    protected void initOtherData(Bundle bundle) {
        listRequest = new ReplyListApi();
        unreadRequest = new UnreadMessageApi();
        if (bundle != null) {
            // getBoolean returns false when the key is missing, so a bundle without IS_NEED_EMPTY
            // turns the flush off. With no bundle at all, needEmpty stays true.
            needEmpty = bundle.getBoolean("IS_NEED_EMPTY");
        }
    }

    @Override
    protected void initRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Stored messages are shown right away, before any network response arrives.
        getRecyclerAdapter().setData(MessageCommentDao.loadAll());
    }

    @Override
    protected void loadMore() {
        // Uses pageNum as getData last advanced it.
        loadComments(pageSize, pageNum);
    }

    @Override
    protected void loadDataFail(boolean isRefresh, DataMsgCommentReplyList dataItem) {

    }

    /**
     * For each comment, copies the article id and title from the newsdict entry whose key equals
     * its newsid. If replydict has an entry keyed by its mid, it takes the last reply in that
     * list, sets msg_type to 0 (the adapter's reply row) and copies that reply's uid, nick,
     * content and avatar into the src fields. For example, a comment with mid "m1" and replies [a,
     * b] takes b's nick as src_user_name. Comments with no matching key keep their existing
     * values. A null comments list is returned as null.
     */
    public List<UserMessage> bindReplyInfo(List<UserMessage> comments,
                                     HashMap<String, CommentBlog> msg,
                                     HashMap<String, List<UserMessage>> replymsg) {
        if (comments != null) {
            for (UserMessage commentMsg : comments) {
                for (String key : msg.keySet()) {
                    if (key.equals(commentMsg.newsid)) {
                        commentMsg.setArticle_id(commentMsg.newsid);
                        commentMsg.setArticle_title(msg.get(key).getTitle());
                    }
                }
                for (String key : replymsg.keySet()) {
                    if (key.equals(commentMsg.getMid())) {
                        List<UserMessage> re = replymsg.get(key);
                        if (re != null) {
                            CommentReply last_msg = re.get(re.size() - 1);
                            commentMsg.setMsg_type(0);
                            commentMsg.setSrc_user_id(last_msg.getUid());// 被评论者的用户id
                            commentMsg.setSrc_user_name(last_msg.getNick());
                            commentMsg.setSrc_content(last_msg.getContent());
                            commentMsg.setSrc_user_pic(last_msg.getProfile_img());
                        }
                    }
                }
            }
        }
        return comments;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels every request still pending under TAG once the fragment is gone.
        cancelRequests();
    }

    /**
     * A load-more defers to the adapter's current state. On refresh, a returned list allows more
     * pages only if it has at least pageSize items: 10 gives true, 7 gives false. A refresh with
     * no list keeps the adapter's state when the action is REQUEST_REFRESH; otherwise it returns
     * false.
     */
    @Override
    protected boolean getCanLoadMore(DataMsgCommentReplyList dataItem, boolean isRefresh) {
        if (!isRefresh){
            return getRecyclerAdapter().canLoadMore();
        }

        if (dataItem == null) {
            return false;
        }

        List<UserMessage> mContentList = dataItem.cmntlist;
        if (mContentList != null) {
            return mContentList.size() >= pageSize;
        } else {
            if (dataItem.getAction().equals(RequestAction.REQUEST_REFRESH)) {
                return getRecyclerAdapter().canLoadMore();
            }
        }
        return false;
    }

    @Override
    protected void refresh(boolean canRefresh) {
        super.refresh(canRefresh);
        // Each refresh starts again from the first page.
        pageNum = 1;
        loadComments(pageSize, pageNum);
    }

    @Override
    protected List<UserMessage> getData(DataMsgCommentReplyList dataItem) {
        if (dataItem != null) {
            // Increases even when cmntlist is null, as long as the response object exists.
            pageNum += 1;
            List<UserMessage> mContentList = dataItem.cmntlist;
            if (mContentList != null) {
                return mContentList;
            }
        }
        return null;
    }

    @Override
    protected UserMessageAdapter obtainLoadMoreAdapter() {
        return new UserMessageAdapter(getActivity(), themeMode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ab_common_fragment_refresh_recyclerview;
    }
}

/*
 * Shows the reply thread of one comment as a paged list. requestReplies fetches each page through
 * CommentListApi and passes the result to mainThread, and the base list fragment then calls
 * getData and getCanLoadMore. The first page merges top-level comments with their replies; later
 * pages read replies from the first reply-map entry only. pageIndex is shared state: refresh
 * resets it to 1 and getData advances it after each parsed page. Posting goes through a lazily
 * built CommentReplyDialog sharing one CommentSender, whose callbacks drive the progress dialog
 * and the pending-draft flag. Replies posted elsewhere arrive as CmntReplyEvent and are inserted
 * locally, and commentCount is broadcast when the view is destroyed.
 */
package com.sina.sinablog.ui.comments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.customview.dialog.SinaProgressDialog;
import com.sina.sinablog.models.event.ArticleEvent;
import com.sina.sinablog.models.event.BlogEvent;
import com.sina.sinablog.models.event.CmntReplyEvent;
import com.sina.sinablog.models.event.EventType;
import com.sina.sinablog.models.jsondata.DataCommentReplyList;
import com.sina.sinablog.models.jsonui.CommentReply;
import com.sina.sinablog.network.CommentListApi;
import com.sina.sinablog.network.RequestAction;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.ui.base.list.BaseListFragment;
import com.sina.sinablog.util.CommentErrorHandler;
import com.sina.sinablog.util.EmoticonParser;
import com.sina.sinablog.util.Logger;
import com.sina.sinablog.util.TimeFormatUtils;
import com.sina.sinablog.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class CommentDetailFragment extends BaseListFragment<CommentListAdapter, DataCommentReplyList>
        implements CommentSender.CommentListener, CommentReplyDialog.CommentReplyListener {
    private TextView emptyView;
    private CommentReplyDialog replyDialog;
    private static final String TAG = CommentDetailFragment.class.getSimpleName();
    /**
     * Turned off when a load fails with code A00111; the write bar then shows a toast instead of
     * opening the dialog.
     */
    protected boolean canComment = true;
    protected String articleId;
    private String mid;
    /*
     * 评论来源
     */
    protected String channel;
    private View writeLayout;
    protected CommentListApi requester;
    /**
     * Incremented once per successful send and posted in an ArticleEvent from onDestroyView.
     */
    public int commentCount;//评论列表回传给评论数量的增减
    private CommentSender commentSender;
    /**
     * Set after a failed or filtered send so the next tap on the write bar restores
     * commentSender.getFilterCode() as the draft.
     */
    private boolean hasPendingComment;
    private Dialog progressDialog;
    /**
     * Page numbers are 1-based, and pageIndex holds the page being fetched; getData advances it
     * only after a page is parsed.
     */
    protected int pageSize = 10;
    protected int pageIndex = 1;
    private TextView commentText;
    private ImageView commentIcon;
    private LinearLayout commentTextLayout;

    /**
     * Reads only the first key the HashMap yields and marks every reply under it as a reply. The
     * last reply is flagged when the replies loaded so far reach the server count. For example, on
     * pageIndex 2 with pageSize 10 and 4 replies, (2-1)*10+4 = 14, so the flag is set if
     * getCount() is 14. Returns null for a null or empty map.
     */
    private List<CommentReply> getRepliesFromMap(HashMap<String, DataCommentReplyList.ReplyList> map) {
        if (map != null && map.size() > 0) {
            String topMid = map.keySet().iterator().next();
            DataCommentReplyList.ReplyList topReplyList = map.get(topMid);
            List<CommentReply> replies = topReplyList.getList();
            for (CommentReply reply : replies) {
                reply.isReply = true;
            }
            if (!replies.isEmpty() && (pageIndex - 1) * pageSize + replies.size() == map.get(topMid).getCount()) {
                replies.get(replies.size() - 1).isLastReply = true;
            }
            return replies;
        }
        return null;
    }

    @Override
    protected boolean getCanLoadMore(DataCommentReplyList data, boolean isRefresh) {
        if (!isRefresh) {
            return getRecyclerAdapter().canLoadMore();
        }
        if (data == null) {
            return false;
        }
        if (data.replyListMap != null && data.replyListMap.size() > 0) {
            String topMid = data.replyListMap.keySet().iterator().next();
            DataCommentReplyList.ReplyList topReplyList = data.replyListMap.get(topMid);
            return pageSize == topReplyList.getList().size();
        } else {
            return data.getAction().equals(RequestAction.REQUEST_REFRESH);
        }
    }

    /**
     * Builds a flat list in which each non-null top-level comment is followed by the replies
     * stored under the key equal to its mid. replyListMap is iterated without a null check, so it
     * must be non-null whenever comments is. Each matched comment takes its reply count from the
     * list. Its last reply is flagged when the whole thread is loaded, for example a count of 3
     * with 3 replies present.
     */
    public List<CommentReply> mergeReplies(List<CommentReply> comments, HashMap<String, DataCommentReplyList.ReplyList> replyListMap) {
        List<CommentReply> result = new ArrayList<>();
        if (comments != null) {
            for (int i = 0; i < comments.size(); i++) {
                CommentReply comment = comments.get(i);
                if (comment != null) {
                    result.add(comment);
                    String mid = comment.getMid();
                    // Every key is scanned for every comment, so the cost is comments times keys.
                    Iterator<String> it = replyListMap.keySet().iterator();
                    while (it.hasNext()) {
                        String key = it.next();
                        if (key.equals(mid)) {
                            DataCommentReplyList.ReplyList list = replyListMap.get(key);
                            if (list != null) {
                                for (CommentReply reply : list.getList()) {
                                    reply.isReply = true;
                                }
                                comment.comment_reply_num = list.getCount();

                                if (list.getCount() == list.getList().size()) {
                                    list.getList().get(list.getList().size() - 1).isLastReply = true;
                                }
								result.addAll(list.getList());
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    @Override
    protected CommentListAdapter obtainLoadMoreAdapter() {
        return new CommentListAdapter(getActivity(), channel, articleId , false,  themeMode);
    }

    @Override
    protected List getData(DataCommentReplyList data) {
		if (data != null && data.cmntlist != null) {
            List<CommentReply> cmntlist  ;
			if (pageIndex == 1) {
                cmntlist = mergeReplies(data.cmntlist, data.replyListMap);
            } else {
                cmntlist = getRepliesFromMap(data.replyListMap);
            }
            pageIndex++;
            processReplyContent(cmntlist);
			return cmntlist;
        }
        return null;
    }

    /**
     * 对评论内容全面进行处理
     */
    protected void processReplyContent(List<CommentReply> replies) {
        if (replies == null || replies.isEmpty()) {
            return;
        }
        EmoticonParser parser = new EmoticonParser();
        for (CommentReply reply : replies) {
            reply.setContent(parser.parseEmoticons(reply.getContent()));
            reply.containGif = parser.getMagicEmoticonFound();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_comment_detail;
    }

    /**
     * The keys match those read in setArguments and written in onSaveInstanceState. The
     * setArguments override copies the values into fields at once.
     */
    public static CommentDetailFragment newInstance(String articleId, String mid, String channel) {
        Bundle args = new Bundle();
        CommentDetailFragment fragment = new CommentDetailFragment();
        args.putSerializable("BUNDLE_ARTICLE_ID", articleId);
        args.putSerializable("BUNDLE_MID", mid);
        args.putSerializable("channel", channel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void loadDataFail(boolean isRefresh, final DataCommentReplyList data) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.error(TAG, "error code: " + data.getCode() + " error msg: " + data.getMsg());
                if ("A00111".equals(data.getCode())) {
                    canComment = false;
                    ToastUtils.makeShortToast(getActivity(), R.string.result_code_A00110);
                }
                if (!"S90001".equals(data.getCode())) {
                    ToastUtils.makeShortToast(getActivity(), data.getMsg());
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void refresh(boolean emptyReload) {
        super.refresh(emptyReload);
        pageIndex = 1;
        requestReplies(pageSize, pageIndex, 1);
    }

    @Override
    protected void loadMore() {
        requestReplies(pageSize, pageIndex, 1);
    }

    @Override
    public void onDestroyView() {
        // Lets the article screen adjust its comment count by the number of replies sent here.
        EventBus.getDefault().post(new ArticleEvent(EventType.TYPE_CHANGE_COMMENT_NUM, commentCount, articleId));
        // Cancels requests carrying TAG, which is the tag requestReplies gives its tasks.
        cancelRequestByTag(TAG);
        super.onDestroyView();
    }

    @Override
    protected void applyTheme(int themeMode) {
        super.applyTheme(themeMode);
        switch (themeMode) {
            case 0:
                commentIcon.setImageResource(R.mipmap.reader_comment_icon);
                commentTextLayout.setBackgroundResource(R.drawable.shape_reader_bottom_comment);
                commentText.setTextColor(0xffc2c2c2);
                break;
            case 1:
                commentIcon.setImageResource(R.mipmap.reader_comment_icon_night);
                commentTextLayout.setBackgroundResource(R.drawable.shape_reader_bottom_comment_night);
                commentText.setTextColor(0xff333333);
                break;
        }
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        emptyView = (TextView) view.findViewById(R.id.empty_view);
        writeLayout = view.findViewById(R.id.comment_list_write_layout);
        commentText = (TextView) view.findViewById(R.id.comment_text);
        commentIcon = (ImageView) view.findViewById(R.id.comment_text_icon);
        commentTextLayout = (LinearLayout) view.findViewById(R.id.comment_text_layout);

        // The dialog is built on the first tap and reused, and is linked to the shared
        // commentSender. The article, reply target and channel are set again on every tap before
        // it is shown.
        writeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canComment) {
                    if (replyDialog == null) {
                        replyDialog = new CommentReplyDialog(getActivity(), CommentDetailFragment.this, themeMode);
                        replyDialog.setSender(commentSender);
                    }
                    if (hasPendingComment) {
                        replyDialog.setDraftText(commentSender.getFilterCode());
                    }
                    replyDialog.setArticleId(articleId);
                    replyDialog.setReplyTo(mid);
                    replyDialog.setSourceType(channel);
                    replyDialog.show();
                } else {
                    ToastUtils.makeShortToast(getActivity(), R.string.result_code_A00111);
                }
            }
        });
    }

    @Override
    protected void initOtherData(Bundle savedInstanceState) {
        // Both objects must exist before refresh requests data or the write bar is tapped.
        requester = new CommentListApi();
        commentSender = new CommentSender(getActivity(), this);
    }

    @Override
    protected void initRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    @Override
    public void submitComment(String content) {
    }

    /**
     * Any DataCommentReplyList that comes back, including one whose isSucc() is false, is passed
     * to mainThread; only the debug log marks the failure. Failures are also passed on, and the
     * result tag is shown in a toast.
     */
    public void requestReplies(int count, int page, final int contentFormat) {
        requester.getCommentInfo(new CommentListApi.CommentListTask(TAG) {
            @Override
            public void onRequestSucc(Object result) {
                if (result instanceof DataCommentReplyList) {
                    DataCommentReplyList data = (DataCommentReplyList) result;
                    if (!data.isSucc()) {
                        Logger.debug(CommentDetailFragment.TAG, data.msg);
                    }
                    mainThread(data);
                }
            }

            @Override
            public void onRequestFail(ResponseResult<DataCommentReplyList> result) {
                mainThread(result);
                ToastUtils.makeShortToast(getActivity(), result.getTag());
                System.out.println(TAG + result.getTag());
            }
        }, channel, articleId, mid, count, page, contentFormat);
    }

    /**
     * Builds a local reply from the event and inserts it into the adapter data, so a new reply
     * shows without a reload. event.position is the adapter index of the item that was replied to,
     * and that item's nick becomes parent_nick.
     */
    public void onEventMainThread(CmntReplyEvent event) {
        if (event == null) return;

        /**
         * 构造评论实体类
         */
        CommentReply commentReply = new CommentReply();
        commentReply.setContent(event.content);
        commentReply.uid = event.uid;
        commentReply.mid = event.mid;
        commentReply.nick = event.nick;
        commentReply.isReply = true;
        commentReply.time = TimeFormatUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
        commentReply.profile_img = BlogApplication.getInstance().getUserAvatarUrl();

        int position = event.position;
        if (getRecyclerAdapter() == null) {
            return;
        }

        if (getRecyclerAdapter().getData() == null) {
            return;
        }

        if (getRecyclerAdapter().getData().get(position) == null) {
            return;
        }

        CommentReply reply = getRecyclerAdapter().getData().get(position);
        commentReply.parent_nick = reply.nick;
        // The replied-to item is itself a reply, so the new reply becomes the thread's first. If
        // that item was first, position-1 makes the insert land directly before it. Otherwise the
        // thread's top-level index is found and the old first reply loses its flag. Example:
        // top-level at 4 and replies at 5 to 7, with item 7 tapped; the new reply goes in at 5.
        if (reply.isReply) {
            commentReply.isFirstReply = true;
            if (reply.isFirstReply) {
                reply.isFirstReply = false;
                position = position - 1;
            } else {
                position = findFirstTopLevelIndex(position);
                if (getRecyclerAdapter().getData().get(position + 1) != null) {
                    getRecyclerAdapter().getData().get(position + 1).isFirstReply = false;
                }
            }
        } else {
            // A reply to a top-level comment is always first; it is also last when no reply
            // follows, including when the comment is the final item.
            commentReply.isFirstReply = true;
            if (getRecyclerAdapter().getDataSize() > position + 1 && getRecyclerAdapter().getData().get(position + 1) != null
                    && getRecyclerAdapter().getData().get(position + 1).isReply) {
                getRecyclerAdapter().getData().get(position + 1).isFirstReply = false;
            } else {
                commentReply.isLastReply = true;
            }
        }

        // Inserting at position+1 puts the reply right after the chosen anchor, and
        // notifyDataSetChanged redraws the whole list.
        getRecyclerAdapter().getData().add(position + 1, commentReply);
        getRecyclerAdapter().notifyDataSetChanged();
    }

    /**
     * Walks backward to the nearest item that is not a reply and returns 0 if none is found.
     */
    private int findFirstTopLevelIndex(int position) {
        for (int i = position; i >=0; i--) {
            if (getRecyclerAdapter() == null) {
                continue;
            }

            if (getRecyclerAdapter().getData() == null) {
                continue;
            }

            if (getRecyclerAdapter().getData().get(i) == null) {
                continue;
            }
            CommentReply reply = getRecyclerAdapter().getData().get(i);
            if (!reply.isReply) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public void onSaveInstanceState( Bundle outState) {
        // Writes the same three keys used by newInstance and setArguments.
        outState.putSerializable("BUNDLE_ARTICLE_ID", articleId);
        outState.putSerializable("BUNDLE_MID", mid);
        outState.putSerializable("channel", channel);
        super.onSaveInstanceState( outState);
    }

    @Override
    public void setArguments(Bundle args) {
        if (args != null) {
            articleId = (String) args.getSerializable("BUNDLE_ARTICLE_ID");
            mid = (String) args.getSerializable("BUNDLE_MID");
            channel = (String) args.getSerializable("channel");
        }
        super.setArguments(args);
    }

    @Override
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(writeLayout.getWindowToken(), 0);
    }

    /**
     * 登录成功后即时执行发送评论动作
     */
    public void onEventMainThread(BlogEvent event) {
        if (event == null) {
            return;
        }
        switch (event.eventType) {
            case TYPE_LOGIN:
            case TYPE_LOGIN_BIND_PHONE:
                // A guest who tapped submit was sent to log in with the dialog flagged. After
                // login the draft is submitted once and the flag cleared, so a later login does
                // not post it again.
                if (replyDialog != null && replyDialog.isPendingPublish()) {
                    replyDialog.submitComment();
                    replyDialog.clearPending();
                }
                break;
        }

    }

    /**
     * Used when the user cancels the progress dialog: the send is stopped and the progress dialog
     * closed.
     */
    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            commentSender.cancel();
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    };

    @Override
    public void onCommentSendStart() {
        // A new progress dialog is made for each send and replaces the field, and cancelListener
        // is attached to it.
        progressDialog = SinaProgressDialog.create(getActivity(), "", true, cancelListener);
        progressDialog.show();
    }

    @Override
    public void onCommentSendFailed(String code, String message) {
        // Keeps the draft pending so reopening the dialog restores it.
        hasPendingComment = true;
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.
                        dismiss();
            }
            CommentErrorHandler.showBlogCodeError(getActivity(), code, message);
        }
    }

    @Override
    public void onCommentSendSuccess(String code, String filterCode, String nick, String content, String mid) {
        if (code.equals("A00006") || code.equals("A00102")) {
            if (filterCode.equals("1005")) {
                hasPendingComment = true;
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.
                            dismiss();
                }
                if (getActivity() instanceof CommentDetailActivity) {
                    ((CommentDetailActivity) getActivity()).showBindPhoneDialog();
                }
            } else if (CommentErrorHandler.isFilterCode(filterCode)) {
                hasPendingComment = true;
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.
                            dismiss();
                }
                CommentErrorHandler.showFilterCodeError(getActivity(), filterCode);
            } else {
                hasPendingComment = false;
                if (getActivity() != null && !getActivity().isFinishing()) {
                    commentCount++;
                    replyDialog.setDraftText("");
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.
                                dismiss();
                    }
                    CommentErrorHandler.showAddSuccess(getActivity(), filterCode);
                }
            }
        } else {
            CommentErrorHandler.showBlogCodeError(getActivity(), code, "");
        }
    }


}

/*
 * Shows an article's comments in a pull-to-dismiss dialog, loading them page by page and letting
 * the user post or reply. The public show(Activity, ...) must be used instead of plain show(),
 * because it stores the article id and channel and creates the API and adapter that network and
 * the listeners use. Each response is flattened by mergeCommentReplyList into one list: each
 * top-level comment is followed by its replies, and emoticons are parsed before the list reaches
 * the adapter. The scroll listener asks for the next page when the list is idle near its end, with
 * isDataRequested blocking overlapping requests. The dialog registers on the default EventBus in
 * the constructor and unregisters in dismiss, so CmntReplyEvent posts insert replies locally while
 * it is open.
 */
package com.sina.sinablog.customview.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.customview.CommonEmptyView;
import com.sina.sinablog.customview.ProgressWheel;
import com.sina.sinablog.customview.PullBackLayout;
import com.sina.sinablog.models.event.CmntReplyEvent;
import com.sina.sinablog.models.jsondata.DataCommentReplyList;
import com.sina.sinablog.models.jsonui.CommentReply;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.network.CommentListApi;
import com.sina.sinablog.network.RequestAction;
import com.sina.sinablog.ui.comments.CommentListAdapter;
import com.sina.sinablog.ui.comments.CommentReplyDialog;
import com.sina.sinablog.ui.comments.CommentSender;
import com.sina.sinablog.ui.guide2.DisplayUtils;
import com.sina.sinablog.util.AccountDialogs;
import com.sina.sinablog.util.CommentErrorHandler;
import com.sina.sinablog.util.EmoticonParser;
import com.sina.sinablog.util.TimeFormatUtils;
import com.sina.sinablog.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Class: KanDianCmntDialog  <br>
 * Description: 看点评论弹窗
 */
public class KanDianCmntDialog extends AnimationDialog implements View.OnClickListener {
    private static final String TAG = KanDianCmntDialog.class.getSimpleName();

    private View parent;
    private View container;
    private PullBackLayout cmntPullBackLayout;

    private RecyclerView mRecyclerView;
    /**
     * Page size sent to the API, and also the threshold for the last page: a page with fewer
     * top-level comments than this ends loading.
     */
    private int mSize = 10;
    /**
     * Next page to request. The first load asks for page 1 directly, and each handled non-empty or
     * trailing-empty response advances this.
     */
    private int mPage = 1;

    private CommentListAdapter mAdapter;

    private boolean canLoadMore;
    /**
     * True from the moment a request is sent until either callback runs, so the scroll listener
     * skips loads while it is set.
     */
    private boolean isDataRequested;
    private Activity mActivity;
    private String mArticleId;
    private String mChannel;
    private boolean mIsPicSet;

    private CommonEmptyView mCommonEmptyView;

    /**
     * Holds the response's show value, updated only when the response reports success.
     */
    public int mCommentCount;

    private CommentListApi mHttpCommentReplyList;

    /**
     * Sum of vertical scroll deltas clamped at 0, used to allow pull-to-dismiss only while the
     * list is at its top.
     */
    private int scrollY;

    private ProgressWheel mProgress;
    private ImageView iv_close;

    private View iv_divider;
    private TextView tv_all_cmnt;

    private View mWriteCommentLayout;

    private View comment_text_layout;
    private View layout_bottom;
    private TextView comment_text;

    private CommentSender commentManager;
    private CommentReplyDialog mEditCommentView;
    /**
     * Set when the last send was rejected, so the next input dialog restores a draft instead of
     * starting empty.
     */
    private boolean commentSendFailed;

    private int themeMode;

    public KanDianCmntDialog(Activity context, int themeMode) {
        super(context, themeMode);
        this.themeMode = themeMode;
        final de.greenrobot.event.EventBus eventBus = de.greenrobot.event.EventBus.getDefault();
        // The isRegistered check keeps a second registration from throwing, and the registration
        // lets onEventMainThread receive CmntReplyEvent.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
    }

    private void filterEmoticon(List<CommentReply> commentReplies) {
        if (commentReplies == null || commentReplies.isEmpty()) {
            return;
        }

        // One parser is reused for the whole list, and getMagicEmoticonFound is read right after
        // each item's parse to set that item's containGif.
        final EmoticonParser parser = new EmoticonParser();
        for (CommentReply item : commentReplies) {
            item.setContent(parser.parseEmoticons(item.getContent()));
            item.containGif = parser.getMagicEmoticonFound();
        }
    }

    /**
     * Walks backwards from position to the nearest item not flagged isSimpleReply, which is the
     * top-level comment that owns a reply. For [C0, r, r, C3, r, r], position 5 gives 3. It
     * returns 0 if nothing matches, and position must lie within the data.
     */
    private int getCmntPosition(int position) {
        while (position >= 0) {
            if (mAdapter != null && mAdapter.getData() != null && mAdapter.getData().get(position) != null
                    && !mAdapter.getData().get(position).isSimpleReply) {
                return position;
            }
            position--;
        }
        return 0;
    }

    /**
     * Marks a request as in flight before sending it. loadType and pageType go straight to the
     * API, and every caller here passes 1 and 3.
     */
    private void network(final int size, final int page, final int loadType, final int pageType) {
        isDataRequested = true;
        mHttpCommentReplyList.getCommentList(new CommentListApi.CommentListTask(TAG) {

            @Override
            public void onRequestFail(ResponseResult<DataCommentReplyList> response) {
                // Clears the in-flight flag so scrolling can retry, and hides the spinner so it
                // does not stay over the list.
                isDataRequested = false;
                mProgress.setVisibility(View.GONE);
                ToastUtils.makeShortToast(getContext(), response.getTag());
                System.out.println(TAG + response.getTag());
            }

            @Override
            public void onRequestSucc(Object data) {
                isDataRequested = false;
                if (data instanceof DataCommentReplyList) {
                    DataCommentReplyList dataCommentReplyList = (DataCommentReplyList) data;

                    if (dataCommentReplyList.isSucc()) {
                        mCommentCount = dataCommentReplyList.show;
                    }

                    if (dataCommentReplyList.cmntlist != null && dataCommentReplyList.cmntlist.size() != 0) {
                        mCommonEmptyView.setVisibility(View.GONE);
                        List<CommentReply> list = null;
                        list = mergeCommentReplyList(dataCommentReplyList.cmntlist, dataCommentReplyList.replyListMap);
                        filterEmoticon(list);

                        // Only top-level comments count here, not the merged list. For example, 7
                        // comments with 5 replies merge into 12 items, but 7 < 10, so an end
                        // marker with can_load_more false is appended and loading stops.
                        if (dataCommentReplyList.cmntlist.size() < mSize) {
                            canLoadMore = false;
                            CommentReply end = new CommentReply();
                            end.setCan_load_more(false);
                            list.add(end);
                        } else {
                            canLoadMore = true;
                        }

                        // The first page replaces the adapter data. Later pages append to it.
                        if (page == 1) {
                            // Page 1 replaces the adapter data, which clears anything left from
                            // earlier.
                            mAdapter.setData(list);
                        } else {
                            mAdapter.getData().addAll(list);
                            mAdapter.notifyDataSetChanged();
                        }
                        // The next scroll load asks for the following page, only after a page with
                        // comments.
                        mPage++;
                    } else {
                        canLoadMore = false;
                        // An empty first page shows the empty view. An empty later page only appends
                        // the end marker.
                        if (page == 1) {
                            // An empty first page shows the empty view, dimmed to 0.4 alpha in
                            // theme mode 1.
                            mCommonEmptyView.setVisibility(View.VISIBLE);
                            mCommonEmptyView.setDefaultTextEmpty(R.string.comment_no_data);
                            mCommonEmptyView.setDefaultImgEmpty(R.mipmap.attention_empty);
                            if (themeMode == 1) {
                                mCommonEmptyView.setAlpha(0.4f);
                            }
                            mCommonEmptyView.updateUI(true);
                        } else {
                            mCommonEmptyView.setVisibility(View.GONE);
                            // A later empty page only appends the end marker. canLoadMore is
                            // already false, so no further scroll loads run even though mPage
                            // still advances.
                            CommentReply end = new CommentReply();
                            end.setCan_load_more(false);
                            mAdapter.getData().add(end);
                            mAdapter.notifyDataSetChanged();
                            mPage++;
                        }
                    }
                    // Reached only when the payload is a DataCommentReplyList, so any other
                    // payload leaves the spinner showing.
                    mProgress.setVisibility(View.GONE);
                }
            }

            ;
        }, mChannel, mArticleId, size, page, loadType, pageType);
    }

    @Override
    public void applyTheme(int mode) {
        switch (mode) {
            case 0:
                iv_close.setImageResource(R.mipmap.icon_quality_cmnt_close);
                break;
            case 1:
                iv_close.setImageResource(R.mipmap.icon_quality_cmnt_close_night);
                break;
        }
    }

    @Override
    public void dismiss() {
        final de.greenrobot.event.EventBus eventBus = de.greenrobot.event.EventBus.getDefault();
        if (eventBus.isRegistered(this)) {
            eventBus.unregister(this);
        }
        super.dismiss();
    }

    /**
     * merge CommentReply and CommentReply.replyList to a list
     */
    public List<CommentReply> mergeCommentReplyList(List<CommentReply> cmntlist,
                                                    HashMap<String, DataCommentReplyList.ReplyList> replyListMap) {

        // A null cmntlist yields an empty list, and null comments are skipped. replyListMap must
        // not be null once a non-null comment is present, and each non-null reply list must have
        // at least one entry because of get(0).
        List<CommentReply> resultList = new ArrayList<CommentReply>();
        if (cmntlist == null) {
            return resultList;
        }
        for (int i = 0; i < cmntlist.size(); i++) {
            CommentReply reply = cmntlist.get(i);
            if (reply != null) {
                resultList.add(reply);
                String key = reply.getMid();
                Iterator iterator = replyListMap.keySet().iterator();
                // Scans every key for one equal to the comment's mid and appends that reply block
                // after the comment. C1 with replies r1 and r2, followed by C2 with none, gives
                // [C1, r1(first), r2(last), C2]. A single reply carries both flags.
                while (iterator.hasNext()) {
                    String iteratorKey = (String) iterator.next();
                    if (iteratorKey.equals(key)) {
                        DataCommentReplyList.ReplyList replyList = replyListMap.get(iteratorKey);
                        if (replyList != null) {
                            for (CommentReply r : replyList.getList()) {
                                r.isSimpleReply = true; // 标记为简单评论
                                r.comment_reply_num = replyList.getCount(); // 标记评论总条数
                            }
                            reply.comment_reply_num = replyList.getCount(); // 标记评论总条数
                            replyList.getList().get(0).isFirstReply = true; // 标记为评论列表首个评论
                            replyList.getList().get(replyList.getList().size() - 1).isLastReply = true; // 标记为评论列表最后一个评论
                            resultList.addAll(replyList.getList());
                        }
                    }
                }
            }
        }
        return resultList;
    }

    @Override
    protected View obtainView(Context context) {

        // Inflates and wires the views. The spinner is visible and brought to the front from the
        // start, so it covers the list until the first response hides it.
        parent = LayoutInflater.from(context).inflate(R.layout.fragment_comment_list, null);
        cmntPullBackLayout = (PullBackLayout) parent.findViewById(R.id.cmnt_pull_back_layout);
        cmntPullBackLayout.setVerticalSlideEnabled(true);
        container = parent.findViewById(R.id.container);
        mRecyclerView = (RecyclerView) parent.findViewById(R.id.recycler_view);
        tv_all_cmnt = (TextView) parent.findViewById(R.id.tv_all_cmnt);
        iv_close = (ImageView) parent.findViewById(R.id.iv_close);
        iv_close.setOnClickListener(this);
        iv_divider = parent.findViewById(R.id.iv_divider);
        mWriteCommentLayout = parent.findViewById(R.id.comment_list_write_layout);
        mWriteCommentLayout.setOnClickListener(this);
        comment_text_layout = parent.findViewById(R.id.comment_text_layout);
        layout_bottom = parent.findViewById(R.id.layout_bottom);
        comment_text = (TextView) parent.findViewById(R.id.comment_text);

        mProgress = (ProgressWheel) parent.findViewById(R.id.progress_loading);
        mProgress.setVisibility(View.VISIBLE);
        mProgress.bringToFront();
        mCommonEmptyView = (CommonEmptyView) parent.findViewById(R.id.common_empty_layout);

        cmntPullBackLayout.setEndSlideListener(new PullBackLayout.EndSlideListener() {

            @Override
            public void onSlideEnd() {
                // Finishing the pull-back gesture closes the dialog through dismiss, which also
                // unregisters from the EventBus.
                dismiss();
            }
        });
        cmntPullBackLayout.setSlideListener(new PullBackLayout.SlideListener() {

            @Override
            public void onSlide(boolean fromTxt, float percent, float posX, float negX, float posY, float negY) {
                // When fromTxt is true, the whole view moves down by posX times the screen height,
                // so 0.25 on a 2000-pixel screen moves it 500 pixels. Otherwise it resets to 0.
                int hight = DisplayUtils.getScreenHeight(getContext());
                float offsetY = fromTxt ? posX * hight : 0.0F;
                parent.setTranslationY(offsetY);
            }
        });

        mRecyclerView.setHasFixedSize(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            private boolean mLastItemVisible;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (isDataRequested) {
                    return;
                }

                // Loads the next page once scrolling stops, if more pages exist and either the
                // tail was reached while scrolling down or the list cannot scroll further down.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && canLoadMore && (mLastItemVisible || !recyclerView
                        .canScrollVertically(1))) {
                    // Requests mPage with the same load and page types as the first load.
                    network(mSize, mPage, 1, 3);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrollY += dy;
                // The clamp keeps overscroll from going negative. Vertical sliding is enabled only
                // at 0, so a drag on a scrolled list scrolls it instead of dismissing the dialog.
                scrollY = scrollY < 0 ? 0 : scrollY;
                cmntPullBackLayout.setVerticalSlideEnabled(scrollY == 0);
                if (mAdapter != null) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                    int totalItemCount = mAdapter.getItemCount();
                    // True only while scrolling down with the last visible item within the last
                    // three. With 20 items, last visible position 17 satisfies 17 >= 17.
                    mLastItemVisible = (totalItemCount > 0) && (dy > 0) && (lastVisibleItem >= totalItemCount - 3);
                }
            }

            ;
        });
        return parent;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.comment_list_write_layout:
                // An empty reply target means setReplyTo is not called, so this writes a top-level
                // comment.
                showCmntInputDialog("");
                break;
        }
    }

    /**
     * Called on the main thread for each posted CmntReplyEvent. It builds a local reply stamped
     * with the current time and the user's avatar and inserts it under the item at event.position,
     * which must lie within the data.
     */
    public void onEventMainThread(CmntReplyEvent event) {
        if (event == null) {
            return;
        }
        CommentReply reply = new CommentReply();
        reply.setContent(event.content);
        reply.uid = event.uid;
        reply.mid = event.mid;
        reply.nick = event.nick;
        reply.isSimpleReply = true;
        reply.time = TimeFormatUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
        reply.profile_img = BlogApplication.getInstance().getUserAvatarUrl();

        int position = event.position;
        if (mAdapter != null) {
            if (mAdapter.getData() != null && mAdapter.getData().get(position) != null) {
                CommentReply mCommentReply = mAdapter.getData().get(position);
                reply.parent_nick = mCommentReply.nick;
                // When the tapped item is a reply, the new reply becomes the first of its block.
                // For [C0, r1(first), r2] and tap position 1, r1 loses its flag, position becomes
                // 0 and the insert lands at 1. Tapping r2 (position 2) gets owner 0 from
                // getCmntPosition, clears r1's flag and also inserts at 1.
                if (mCommentReply.isSimpleReply) { // 如果是二级评论
                    reply.isFirstReply = true;
                    if (mCommentReply.isFirstReply) {// 如果是二级评论第一个评论
                        mCommentReply.isFirstReply = false;
                        position--;
                    } else {
                        position = getCmntPosition(position);
                        if (mAdapter.getData().get(position + 1) != null) {
                            mAdapter.getData().get(position + 1).isFirstReply = false;
                        }
                    }
                } else { // 如果是一级评论
                    reply.isFirstReply = true;
                    // For a tapped top-level comment, an existing first reply right after it hands
                    // over its flag and the new reply is not last. With no reply there, the new
                    // reply is both first and last. The size check guards the end of the list.
                    if (mAdapter.getDataSize() > position + 1 && mAdapter.getData().get
                            (position + 1) != null && mAdapter.getData().get(position + 1).isFirstReply) {
                        mAdapter.getData().get(position + 1).isFirstReply = false;
                        reply.isLastReply = false;

                    } else {
                        reply.isLastReply = true;
                    }
                }
                // Inserts just after the adjusted position, which is the owning comment when a
                // reply block already exists.
                mAdapter.getData().add(position + 1, reply);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 展示弹窗
     *
     * @param activity  当前上下文
     * @param articleId blog_code
     * @param channel   channel
     * @param isPicSet  标记是否是图集
     */
    public void show(Activity activity, String articleId, String channel, boolean isPicSet, boolean showReply) {
        // Picture sets get a fixed dark style whatever themeMode is, and other content picks day
        // or night styling from themeMode. The adapter is rebuilt and page 1 requested before the
        // dialog is shown.
        this.mActivity = activity;
        this.mArticleId = articleId;
        this.mChannel = channel;
        this.mIsPicSet = isPicSet;
        mHttpCommentReplyList = new CommentListApi();
        if (mIsPicSet) {
            container.setBackgroundResource(R.drawable.quality_pic_cmnt_top);
            tv_all_cmnt.setTextColor(Color.WHITE);
            iv_divider.setBackgroundResource(R.color.divider_line_night);
            comment_text_layout.setBackgroundResource(R.drawable.shape_quality_pic_night);
            layout_bottom.setBackgroundResource(R.color.black);
            comment_text.setTextColor(0xff666666);
        } else {
            container.setBackgroundResource(themeMode == 0 ? R.drawable.quality_cmnt_top :
                    R.drawable.quality_cmnt_top_night);
            tv_all_cmnt.setTextColor(themeMode == 0 ? 0xff333333 : 0xff808080);
            layout_bottom.setBackgroundResource(themeMode == 0 ? R.color.white : R.color.white_night);
            comment_text_layout.setBackgroundResource(themeMode == 0 ? R.drawable.shape_find_search : R
                    .drawable.shape_find_search_night);
            iv_divider.setBackgroundResource(themeMode == 0 ? R.color.divider_line : R.color
                    .divider_line_night);
            comment_text.setTextColor(themeMode == 0 ? getContext().getResources().getColor(R.color
                    .c_c2c2c2) : 0xff333333);
        }
        mAdapter = new CommentListAdapter(mActivity, mChannel, mArticleId, mIsPicSet, themeMode);
        mRecyclerView.setAdapter(mAdapter);
        network(mSize, 1, 1, 3);

        show();
    }

    public void showCmntInputDialog(String replyPerson) {
        // Does nothing before show(...) has set an article id.
        if (TextUtils.isEmpty(mArticleId)) {
            return;
        }
        if (commentManager == null) {
            // The sender and its listener are created once and reused by later calls.
            commentManager = new CommentSender(getContext(), new CommentSender.CommentListener() {
                @Override
                public void onCommentSendStart() {

                }

                @Override
                public void onCommentSendFailed(String msg, String error_code) {
                    commentSendFailed = true;
                    CommentErrorHandler.showBlogCodeError(mActivity, msg, error_code);
                }

                @Override
                public void onCommentSendSuccess(String msg, String code, String uid, String nick, String mid) {
                    // Code "1005" is treated as a rejection: it opens the security dialog with the
                    // phone-binding text and keeps the draft for the next attempt.
                    if (code.equals("1005")) {
                        commentSendFailed = true;
                        AccountDialogs.showSecurityDialog(mActivity, themeMode, getContext().getString(R.string
                                .comment_bind_phone_protocol));
                        return;
                    }
                    if (CommentErrorHandler.isFilterCode(code)) {
                        commentSendFailed = true;
                        CommentErrorHandler.showFilterCodeError(mActivity, code);
                        return;
                    }
                    commentSendFailed = false;
                    String profile_img = BlogApplication.getInstance().getUserAvatarUrl();
                    CommentErrorHandler.showAddSuccess(mActivity, code);
                    CommentReply mCommentReply = new CommentReply();
                    mCommentReply.mid = mid;
                    mCommentReply.nick = nick;
                    mCommentReply.uid = uid;
                    // The posted text is read back from the input dialog at success time, because
                    // the callback does not carry it.
                    mCommentReply.content = mEditCommentView.getInputText();
                    mCommentReply.profile_img = profile_img;
                    mCommentReply.time = TimeFormatUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
                    if (mAdapter != null) {
                        // With no data yet, a new one-item list is created and the empty view
                        // hidden. Otherwise the comment is put first in the list.
                        if (mAdapter.getData() == null) {
                            mCommonEmptyView.setVisibility(View.GONE);
                            List<CommentReply> mCommentReplies = new ArrayList<>();
                            mCommentReplies.add(mCommentReply);
                            mAdapter.setData(mCommentReplies);
                            mAdapter.notifyDataSetChanged();
                        } else {
                            mAdapter.getData().add(0, mCommentReply);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                    // Clears the draft only after a successful post, so failures keep it.
                    mEditCommentView.setDraftText("");
                }
            });
        }
        if (mEditCommentView == null) {
            // The input dialog is built once, and picture sets force theme 1 both here and when
            // the theme is reapplied to an existing dialog.
            mEditCommentView = new CommentReplyDialog(mActivity, null, mIsPicSet ? 1 : themeMode);
            mEditCommentView.setSender(commentManager);
        } else {
            mEditCommentView.applyTheme(mIsPicSet ? 1 : themeMode);
        }

        if (commentSendFailed) {
            // After a rejected send, the draft is filled with the value
            // commentManager.getFilterCode() returns.
            mEditCommentView.setDraftText(commentManager.getFilterCode());
        }
        mEditCommentView.setArticleId(mArticleId);
        mEditCommentView.setSourceType(mChannel);
        if (!TextUtils.isEmpty(replyPerson)) {
            mEditCommentView.setReplyTo(replyPerson);
        }

        mEditCommentView.show();
    }
}

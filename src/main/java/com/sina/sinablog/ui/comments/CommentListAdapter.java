/*
 * Adapter that turns a flat list of CommentReply items into four row kinds for a RecyclerView:
 * top-level comments, full replies, compact replies and a closing "no more" row. getItemViewType
 * picks the kind from flags on each item, and getItemLayoutId and obtainViewHolder map that kind
 * to a layout and a holder class. handlerViewHolder then binds text and theme colours through
 * separate class checks on the holder, so the shared content binding runs for every ContentHolder
 * subclass. Taps come back to the adapter as ViewHolderClickListener and are dispatched by view id
 * to navigation, voting, deletion, reporting or expand toggling. Vote and delete success callbacks
 * edit the in-memory list and then refresh the whole adapter.
 */
package com.sina.sinablog.ui.comments;

import android.app.Activity;
import android.content.ClipboardManager;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.customview.AutoLineFeedLayout;
import com.sina.sinablog.customview.dialog.BottomSelectDialog;
import com.sina.sinablog.customview.dialog.CommonDialog;
import com.sina.sinablog.models.jsondata.DataCommentSubmit;
import com.sina.sinablog.models.jsonui.CommentReply;
import com.sina.sinablog.network.CommentVoteApi;
import com.sina.sinablog.network.DeleteCommentApi;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.ui.ActivityNavigator;
import com.sina.sinablog.ui.base.BaseViewHolder;
import com.sina.sinablog.ui.base.list.BaseRecyclerAdapter;
import com.sina.sinablog.util.EmoticonParser;
import com.sina.sinablog.util.Logger;
import com.sina.sinablog.util.TimeDisplayUtil;
import com.sina.sinablog.utils.ToastUtils;

import io.github.rockerhieu.emojicon.EmojiconTextView;
import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * The adapter is the click listener for every holder it creates except NoMoreHolder, which
 * obtainViewHolder builds with a null listener.
 */
public class CommentListAdapter extends BaseRecyclerAdapter<BaseViewHolder,CommentReply> implements BaseViewHolder
        .ViewHolderClickListener {
    /**
     * Used as the tag for the delete and vote request tasks and for the log lines in voteComment.
     */
    private static final String TAG = "c";

    /**
     * Row kinds chosen by getItemViewType; any other value falls through to CommentHolder and
     * item_comment_list in obtainViewHolder and getItemLayoutId.
     */
    private static final int TYPE_REPLY = 2;
    private static final int TYPE_NO_MORE=3;
    private static final int TYPE_SIMPLE_REPLY=4;

    /**
     * Source of resources, strings, dialogs, toasts, the clipboard and every navigation call.
     */
    private Activity activity;
    /**
     * Passed unchanged to the reply, detail, vote and delete calls; see each call for the argument
     * position it fills.
     */
    private String blogUid;
    private String articleId;
    /**
     * When true, most colours and icons ignore themeMode, and dialogs and the reply screen receive
     * theme 1.
     */
    private boolean nightMode;

    /**
     * Built once from the activity and reused for every avatar and every content render.
     */
    private RequestManager glideManager;
    /**
     * Crops avatars to a circle; one instance is shared by all rows and uses Glide's bitmap pool.
     */
    private CropCircleTransformation   roundTransform;
    /**
     * Replaced by a new dialog on each showReportDialog call.
     */
    private BottomSelectDialog bottomDialog;
    /**
     * Fills a row's AutoLineFeedLayout with child views built from the comment text.
     */
    private EmoticonParser contentRenderer;

    /**
     * Both callers pass the channel first and the article id second, so the field articleId holds
     * the channel and blogUid the article id; the requests and screens below take them so.
     */
    public CommentListAdapter( Activity activity, String articleId, String blogUid,
                               boolean nightMode, int themeMode ) {
        // themeMode and the colour and alpha fields used in binding (textColor1, textColor2,
        // imgAlpha, dividerColor) are inherited, not declared in this class.
        super(activity,themeMode);
        this.activity = activity;
        this.articleId = articleId;
        this.blogUid = blogUid;
        this.nightMode = nightMode;
        contentRenderer = new EmoticonParser();
        glideManager =  Glide.with(activity);
        roundTransform =  new CropCircleTransformation( Glide.get(activity).getBitmapPool());
    }

    @Override
    public int getItemViewType( int position ) {
        CommentReply commentReply = getItem(position);
        if(commentReply!=null){
            if(!commentReply.getCan_load_more()){
                return TYPE_NO_MORE;
            }else if(commentReply.isReply){
                return TYPE_REPLY;
            }else if(commentReply.isSimpleReply){
                return TYPE_SIMPLE_REPLY;
            }
        }
        return super.getItemViewType( position );
    }

    @Override
    public void handlerViewHolder( BaseViewHolder holder, int position ) {
        final CommentReply commentReply = getItem(position);

        // A null item leaves the recycled holder exactly as it was last bound.
        if(commentReply == null)
            return;

        if( holder instanceof  ContentHolder){
            final ContentHolder contentHolder = (ContentHolder) holder;
            if ( commentReply.getContent() != null) {
                String content = commentReply.getContent();
                // Only full reply rows put a fixed label and the parent nickname in front of the
                // text. Simple replies show the nickname separately in nickView.
                if(contentHolder instanceof ReplyHolder){
                    content = "回复" + commentReply.getParent_nick() + ":"
                            + commentReply.getContent();
                }
                // The renderer creates the child views, so colouring has to wait until after this
                // call.
                contentRenderer.displayContent(activity,
                        contentHolder.contentLayout, content, glideManager, commentReply.containGif);

                // 设置内容的 的颜色
                try {
                    // Only EmojiconTextView children are recoloured. Night mode uses a fixed
                    // resource colour, otherwise the inherited textColor1. Any exception is
                    // printed and binding carries on.
                    for (int j = 0; j < contentHolder.contentLayout.getChildCount(); j++) {
                        View view = contentHolder.contentLayout.getChildAt(j);
                        if (view instanceof EmojiconTextView) {
                            ((EmojiconTextView) view).setTextColor( nightMode ? activity.getResources()
                                    .getColor(R.color.c_c2c2c2) : textColor1);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // 判断一下 是否设置展开和收起按钮
                contentHolder.contentLayout.setIsTooHighListener((AutoLineFeedLayout.IsTooHighListener) isTooHigh ->
                    contentHolder.expandButton.setVisibility( isTooHigh ? View.VISIBLE : View.GONE));

            } else {
                //说明只有删除文字,请添加布局
                TextView tv = new TextView(activity);
                // A null content is shown as the deleted-comment string. removeAllViews clears any
                // content rendered for the row's previous item, and the expand button is hidden
                // because there is nothing to expand.
                tv.setText(R.string.comment_deleted);
                contentHolder.contentLayout.removeAllViews();
                contentHolder.contentLayout.addView(tv);
                contentHolder.expandButton.setVisibility(View.GONE);
            }
        }

        if(holder instanceof  CommentHolder){
            final CommentHolder commentHolder = (CommentHolder) holder;
            // Avatar load with a placeholder, the shared circle crop and no load animation.
            glideManager
                    .load( commentReply.getProfile_img())
                    .placeholder(R.mipmap.default_icon_for_user_avatar_small)
                    .bitmapTransform( roundTransform)
                    .dontAnimate()
                    .into(commentHolder.avatarView);
            // Attaches the bound item to the avatar view under comment_list_avatar_tag_key.
            commentHolder.avatarView.setTag(R.id.comment_list_avatar_tag_key, commentReply);
            commentHolder.avatarView.setAlpha( imgAlpha);
            if ( commentReply.getNick()!= null) {
                // Html.fromHtml renders entities or markup in the nickname as styled text rather
                // than raw characters.
                commentHolder.nameView.setText( Html.fromHtml( commentReply.getNick()));
                commentHolder.nameView.setTextColor( nightMode ? activity.getResources()
                        .getColor(R.color.c_c2c2c2) : textColor1);
            }

            // The delete button appears only when the item's uid is non-empty and equals the
            // logged-in uid. For example, an item uid of "123" with login uid "123" shows it,
            // while an empty uid hides it.
            if(!TextUtils.isEmpty(commentReply.getUid())&&commentReply.getUid().equals( BlogApplication.getInstance().getLoginUid())){
                commentHolder.deleteButton.setVisibility(View.VISIBLE);
                commentHolder.deleteButton.setTextColor( nightMode ? activity.getResources()
                        .getColor(R.color.c_999999) : textColor2);
            }else {
                commentHolder.deleteButton.setVisibility(View.GONE);
            }

            // 设置时间
            commentHolder.timeView.setText( TimeDisplayUtil.getRelativeTime(commentReply.getTime()));
            // Night mode uses textColor2. Otherwise theme 0 gets one literal colour and any other
            // theme gets the second.
            commentHolder.timeView.setTextColor( nightMode ? textColor2 : (
                    themeMode == 0 ? 0xFF999999 : 0xFF555555 ));

            commentHolder.replyButton.setTextColor( nightMode ? activity.getResources()
                    .getColor(R.color.c_999999) : textColor2);

            // 设置点赞数量
            commentHolder.voteNumView.setText( commentReply.agree);
            commentHolder.voteNumView.setTextColor( nightMode ? activity.getResources()
                    .getColor(R.color.c_999999) : textColor2 );

            // In day mode the vote icon depends on isAgree and, when agreed, on the theme. The
            // background is white for theme 0, and the night white is applied only inside
            // CommentDetailActivity. In other cases the background is left unchanged.
            if (! nightMode ) {
                // 设置点赞图标
                if (commentReply.isAgree) {
                    commentHolder.voteIcon.setImageResource(themeMode == 0 ?
                            R.mipmap.cmnt_vote_enabled : R.mipmap.icon_cmnt_vote_night);
                } else {
                    commentHolder.voteIcon.setImageResource(R.mipmap.icon_cmnt_vote);
                }
                if (themeMode == 0) {
                    commentHolder.listLayout.setBackgroundColor(activity.getResources().getColor(R.color.white));
                } else if (activity instanceof CommentDetailActivity) {
                    commentHolder.listLayout.setBackgroundColor(activity.getResources().getColor(R.color.white_night));
                }
            }else {
                // In night mode the row background is transparent and the theme is not consulted
                // for the icon.
                commentHolder.listLayout.setBackgroundColor(activity.getResources().getColor(R.color.transparent));
                if (commentReply.isAgree) {
                    commentHolder.voteIcon.setImageResource(R.mipmap.cmnt_vote_enabled);
                } else {
                    commentHolder.voteIcon.setImageResource(R.mipmap.icon_quality_cmnt_vote);
                }
            }
        }

        // Full reply rows use only the inherited colours and themeMode; nightMode plays no part
        // here.
        if(holder instanceof  ReplyHolder){
            final ReplyHolder replyHolder = (ReplyHolder) holder;
            glideManager
                    .load( commentReply.getProfile_img())
                    .placeholder(themeMode == 0 ?
                            R.mipmap.default_icon_for_user_avatar_small :
                            R.mipmap.default_icon_for_user_avatar_small_night)
                    .bitmapTransform( roundTransform)
                    .dontAnimate()
                    .into(replyHolder.avatarView);
            replyHolder.avatarView.setTag(R.id.comment_list_avatar_tag_key, commentReply);
            replyHolder.avatarView.setAlpha( imgAlpha);
            if ( commentReply.getNick()!= null) {
                replyHolder.nameView.setText( Html.fromHtml( commentReply.getNick()));
                replyHolder.nameView.setTextColor(textColor1);
            }
            replyHolder.dividerLine.setBackgroundColor(dividerColor);
            replyHolder.timeView.setText(TimeDisplayUtil.getRelativeTime(commentReply.getTime()));
            replyHolder.timeView.setTextColor(textColor2);
            // Only the last reply of a group shows the bottom spacer. It shows the all-replies
            // link only when the comment has more than three replies: with 5 replies the link is
            // visible, with 3 it is gone.
            if(commentReply.isLastReply){
                replyHolder.bottomMarginView.setVisibility(View.VISIBLE);
                if(commentReply.getComment_reply_num()>3){
                    replyHolder.allReplyView.setVisibility(View.VISIBLE);
                }else {
                    replyHolder.allReplyView.setVisibility(View.GONE);
                }
            }else {
                replyHolder.bottomMarginView.setVisibility(View.GONE);
                replyHolder.allReplyView.setVisibility(View.GONE);
            }

            // The outer and inner backgrounds depend only on themeMode.
            if(themeMode == 0){
                replyHolder.replyListLayout.setBackgroundColor(activity.getResources().getColor(R.color.white));
                replyHolder.replyInnerLayout.setBackgroundColor(activity.getResources().getColor(R.color.c_fbfbfb));
            }else {
                replyHolder.replyListLayout.setBackgroundColor(activity.getResources().getColor(R.color.white_night));
                replyHolder.replyInnerLayout.setBackgroundColor(activity.getResources().getColor(R.color.common_page_bg_space_night));
            }
        }

        // The two flags split compact replies into four cases that together draw one rounded
        // group: a sole reply is rounded on all corners, the first reply on the top, the last
        // reply on the bottom, and a middle reply gets a flat colour. Night mode uses the _pic
        // drawable variants.
        if(holder instanceof SimpleReplyHolder){
            SimpleReplyHolder simpleReplyHolder = (SimpleReplyHolder) holder;
            // The nickname and colon go through Html.fromHtml together.
            simpleReplyHolder.nickView.setText(Html.fromHtml(commentReply.getNick()+":"));
            simpleReplyHolder.nickView.setTextColor( nightMode ? activity.getResources()
                    .getColor(R.color.c_999999) : textColor2);
            if(commentReply.isFirstReply&&commentReply.isLastReply){
                //说明只有一条回复
                simpleReplyHolder.innerMarginView.setVisibility(View.VISIBLE);
                simpleReplyHolder.bottomMarginView.setVisibility(View.VISIBLE);
                simpleReplyHolder.allReplyView.setVisibility(View.GONE);
                // In this single-reply case the inner and bottom margins are both shown, so the
                // group is closed on both sides.
                simpleReplyHolder.replyInnerLayout.setBackgroundResource( nightMode ?
                        R.drawable.cmnt_reply_bg_all_round_pic : ( themeMode == 0 ?
                        R.drawable.cmnt_reply_bg_all_round : R.drawable.cmnt_reply_bg_all_round_night ));
            }else if(commentReply.isFirstReply){
                //说明是第一条回复
                simpleReplyHolder.innerMarginView.setVisibility(View.GONE);
                simpleReplyHolder.bottomMarginView.setVisibility(View.GONE);
                simpleReplyHolder.allReplyView.setVisibility(View.GONE);
                simpleReplyHolder.replyInnerLayout.setBackgroundResource( nightMode ?
                        R.drawable.cmnt_reply_bg_top_round_pic : ( themeMode == 0 ?
                        R.drawable.cmnt_reply_bg_top_round : R.drawable.cmnt_reply_bg_top_round_night ));
            }else if(commentReply.isLastReply){
                //说明是最后一条回复
                simpleReplyHolder.innerMarginView.setVisibility(View.VISIBLE);
                simpleReplyHolder.bottomMarginView.setVisibility(View.VISIBLE);
                simpleReplyHolder.replyInnerLayout.setBackgroundResource( nightMode ?
                        R.drawable.cmnt_reply_bg_bottom_round_pic : ( themeMode == 0 ?
                        R.drawable.cmnt_reply_bg_bottom_round : R.drawable.cmnt_reply_bg_bottom_round_night ));
                // The link text is the cmnt_all_detail string formatted with the reply count; for
                // example, 7 replies show that string built with 7.
                if(commentReply.getComment_reply_num()>3){
                    simpleReplyHolder.allReplyView.setVisibility(View.VISIBLE);
                    simpleReplyHolder.allReplyView.setText(activity.getString(R.string.cmnt_all_detail, commentReply.getComment_reply_num()));
                    simpleReplyHolder.allReplyView.setTextColor( nightMode ? activity.getResources()
                            .getColor(R.color.c_999999) : textColor2);
                }else {
                    simpleReplyHolder.allReplyView.setVisibility(View.GONE);
                }
            }else {
                //说明既不是第一条回复 也不是最后一条回复
                simpleReplyHolder.innerMarginView.setVisibility(View.GONE);
                simpleReplyHolder.bottomMarginView.setVisibility(View.GONE);
                simpleReplyHolder.allReplyView.setVisibility(View.GONE);
                // Middle rows use a solid colour instead of a rounded drawable, so they join the
                // rounded first and last rows without a visible seam.
                simpleReplyHolder.replyInnerLayout.setBackgroundColor( nightMode ?
                        activity.getResources().getColor(R.color.c_21000000) : ( themeMode == 0 ?
                        activity.getResources().getColor(R.color.c_f8f8f8) : activity
                                .getResources().getColor(R.color.common_page_bg_space_night)));
            }

            // The outer layout is transparent in night mode; otherwise it is white or night white
            // by theme.
            if (nightMode){
                simpleReplyHolder.replyListLayout.setBackgroundColor(activity.getResources().getColor(R.color.transparent));
            }else {
                simpleReplyHolder.replyListLayout
                        .setBackgroundColor( themeMode == 0 ?
                                activity.getResources().getColor(R.color.white) :
                                activity.getResources().getColor(R.color.white_night));
            }
        }

        if( holder instanceof NoMoreHolder){
            NoMoreHolder noMoreHolder = (NoMoreHolder) holder;
            // Both divider lines take the night colour whenever nightMode is set or themeMode is
            // not 0.
            noMoreHolder.leftLine.setBackgroundColor( (nightMode || themeMode != 0 ) ?
                    activity.getResources().getColor(R.color.divider_line_night) :
                    activity.getResources().getColor(R.color.c_ededed));
            noMoreHolder.rightLine.setBackgroundColor( (nightMode || themeMode != 0 ) ?
                    activity.getResources().getColor(R.color.divider_line_night) :
                    activity.getResources().getColor(R.color.c_ededed));
            noMoreHolder.noMoreText.setTextColor( nightMode ? textColor2 : ( themeMode == 0
                    ? activity.getResources().getColor(R.color.c_999999) : activity.getResources().getColor(R.color.c_555555)));
        }

    }

    /**
     * Looks up the item at the holder's position and dispatches on the tapped view's id. The reply
     * button and a tap on the content open the same reply screen, passing theme 1 whenever
     * nightMode is set.
     */
    @Override
    public void holderOnClickListener( View view, BaseViewHolder holder, int position ) {
        CommentReply mCommentListUI = getItem(position);
        if( mCommentListUI == null)
            return;

        switch ( view.getId()) {
            // Compact replies register their nickView under this same id, so tapping a reply's
            // nickname also opens the user centre.
            case R.id.comment_item_user_name:
                ActivityNavigator.startUserCenter(activity,mCommentListUI.getUid());
                break;
            case R.id.tv_reply_it:
                //点击评论发表评论
                ActivityNavigator.startReplyToComment(activity, articleId, blogUid, mCommentListUI, position, nightMode ? 1:themeMode);
                break;
            case R.id.comment_item_user_pic:
                //点击头像跳转个人中心
                ActivityNavigator.startUserCenter(activity,mCommentListUI.getUid());
                break;

            case R.id.comment_item_content:
                //点击评论发表评论
                ActivityNavigator.startReplyToComment(activity, articleId, blogUid, mCommentListUI, position, nightMode ? 1:themeMode);
                break;
            // Opens the report dialog for this comment's mid.
            case R.id.iv_more:
                showReportDialog(mCommentListUI.getMid());
                break;
            // The reply count is passed so the confirm dialog can warn that the replies will be
            // removed too.
            case R.id.tv_delete:
                confirmDelete(mCommentListUI.getMid(), position, mCommentListUI.getUid(),mCommentListUI.getComment_reply_num());
                break;
            // Opens the comment detail screen only when the item has a thread.
            case R.id.all_reply:
                if(mCommentListUI.getThread()!=null) {
                    ActivityNavigator.startCommentDetail(activity, blogUid, mCommentListUI.getThread(), articleId);
                }
                break;
            // isAgree becomes true only in the vote success callback, so a failed vote can be
            // retried by tapping again.
            case R.id.comment_vote:
                if( !mCommentListUI.isAgree){
                    voteComment( blogUid, mCommentListUI);
                }
                break;
            // Toggles the layout's expanded state and renders the content again so the layout can
            // lay it out at the new height. The re-render uses the plain content, without the
            // reply label that binding adds.
            case R.id.tv_expand:
                if( holder instanceof ContentHolder){
                    ContentHolder contentHolder = (ContentHolder) holder;
                    contentHolder.contentLayout.setIsExpand(!contentHolder.contentLayout.getIsExpand());
                    if (mCommentListUI.getContent() != null) {
                        // removeAllViews prevents the new render from being appended after the old
                        // one.
                        contentHolder.contentLayout.removeAllViews();
                        contentRenderer.displayContent(activity,
                                contentHolder.contentLayout, mCommentListUI.getContent(), glideManager, mCommentListUI.containGif);
                        // 设置内容的 的颜色
                        try {
                            for (int j = 0; j < contentHolder.contentLayout.getChildCount(); j++) {
                                View view1 = contentHolder.contentLayout.getChildAt(j);
                                if (view1 instanceof EmojiconTextView) {
                                    ((EmojiconTextView) view1).setTextColor( nightMode ? activity.getResources()
                                            .getColor(R.color.c_c2c2c2) : textColor1);
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    // The icon is swapped only while the activity is alive. An expanded layout
                    // gets the collapse icon and a collapsed one gets the expand icon, drawn to
                    // the right of the text with 8 px padding.
                    if ( activity != null && ! activity.isFinishing()) {
                        Drawable drawable = activity.getResources().getDrawable(contentHolder
                                .contentLayout.getIsExpand() ? R.mipmap.theme_text_collapsed : R.mipmap
                                .theme_text_expand);
                        contentHolder.expandButton.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                        contentHolder.expandButton.setCompoundDrawablePadding(8);
                    }
                }
                break;

        }
    }

    /**
     * Only contentLayout registers for long clicks, in ContentHolder, so this fires from a row's
     * content area.
     */
    @Override
    public void holderOnLongClickListener( View view, BaseViewHolder holder, int position ) {
        CommentReply item = getItem(position);
        if( item != null){
            // 长按复制 内容到剪切板
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(activity.CLIPBOARD_SERVICE);
            // The content is copied as is, without the reply label shown on full reply rows.
            clipboard.setText(item.getContent());
            ToastUtils.makeShortToast(activity, R.string.copy_succ);
        }
    }


    /**
     * Uses the same type constants as getItemLayoutId; adding a row kind means changing both
     * methods. NoMoreHolder gets a null listener, so its views raise no callbacks.
     */
    @Override
    public BaseViewHolder obtainViewHolder( View itemView, int viewType ) {
        if( viewType == TYPE_NO_MORE){
            return new NoMoreHolder( itemView, null);
        }else if( viewType == TYPE_REPLY){
            return new ReplyHolder( itemView, this);
        }else if( viewType == TYPE_SIMPLE_REPLY){
            return new SimpleReplyHolder( itemView, this);
        } else {
            return new CommentHolder( itemView, this);
        }
    }

    @Override
    public int getItemLayoutId( int viewType ) {
        if( viewType == TYPE_NO_MORE){
            return R.layout.item_cmnt_no_more;
        }else if( viewType == TYPE_REPLY){
            return R.layout.item_comment_reply_list;
        }else if( viewType == TYPE_SIMPLE_REPLY){
            return R.layout.item_simple_reply;
        }else {
            return R.layout.item_comment_list;
        }
    }

    /**
     * Runs only from the confirm dialog. The fourth argument to the request is 1 when senduid
     * equals the logged-in uid, otherwise 0, and the last three arguments are empty strings.
     */
    private void deleteComment(final String otheruid, final String mid, final int position, final String senduid) {
        new DeleteCommentApi().deleteComment(new DeleteCommentApi.DeleteCommentTask(TAG) {

            @Override
            public void onRequestSucc(Object obj) {
                ToastUtils.makeShortToast(activity, R.string.common_del_ok);
                // The replies are counted before anything is removed, because removing shifts the
                // indexes. Example: comment at 4, replies at 5 and 6, a comment at 7: the count is
                // 2, and index 4 is removed three times as each removal shifts the next row into
                // 4.
                int number = countReplies(position);
                getData().remove(position);
                for (int i = 0; i < number; i++) {
                    getData().remove(position);
                }
                // A full refresh is used because several rows disappear at once.
                notifyDataSetChanged();
            }

            @Override
            public void onRequestFail(ResponseResult<DataCommentSubmit> commentResult) {
                // On failure the result's tag is shown as the toast text.
                ToastUtils.showToast(activity, commentResult.getTag());
            }
        }, otheruid, mid, articleId, senduid.equals(BlogApplication.getInstance().getLoginUid()) ? 1 : 0,"","","");
    }

    /**
     * Counts the consecutive rows after index i that are isReply or isSimpleReply. The scan stops
     * at the first null or non-reply row, or at the end of the list. With rows [comment, reply,
     * reply, comment] and i = 0 it returns 2; with i at the last index it returns 0.
     */
    private int countReplies(int i) {
        int count = 0;
        for (int j = i + 1; j < getData().size(); j++) {
            if (getData() != null && getData().get(j) != null && (getData().get(j).isReply || getData().get(j).isSimpleReply)) {
                count++;
            } else {
                break;
            }
        }
        return count;
    }


    /**
     * Votes for the comment in this article (uid holds the article id). On success the count is
     * updated locally instead of reloading the list.
     */
    private void voteComment( String uid, final CommentReply commentReply) {
        // The request is sent with articleId and uid in that order, the comment's mid, and three
        // empty strings.
        new CommentVoteApi().voteComment(new CommentVoteApi.CommentVoteTask(TAG) {

            @Override
            public void onRequestSucc(Object obj) {
                Logger.info( CommentListAdapter.TAG,"支持跟帖成功！");
                // The item is marked as agreed even when agree is null; in that case the count is
                // simply not changed.
                commentReply.isAgree = true;
                String digNum = commentReply.agree;
                if (digNum != null) {
                    // agree must hold a decimal integer here, otherwise Integer.parseInt throws.
                    // Example: "12" becomes "13".
                    int num = Integer.parseInt(digNum);
                    commentReply.agree = (String.valueOf(num + 1));
                }
                notifyDataSetChanged();
            }

            @Override
            public void onRequestFail(ResponseResult<DataCommentSubmit> commentResult) {
                Logger.info( CommentListAdapter.TAG, "支持跟帖失败！" + commentResult.getTag());
                ToastUtils.showToast(activity, commentResult.getTag());
            }
        }, articleId, uid, commentReply.getMid(),"","","");
    }


    /**
     * Builds a new dialog on every call, themed as 1 in night mode. Choosing report opens the
     * report screen for mid and closes the dialog.
     */
    private void showReportDialog(final String mid) {
        bottomDialog = new BottomSelectDialog(activity, nightMode ? 1 : themeMode);
        bottomDialog.setClickCallbackListener(new BottomSelectDialog.reportClickListener() {
            @Override
            public void fromReport(BottomSelectDialog dialog) {
                ActivityNavigator.startBlogReport(activity, mid);
                dialog.dismiss();
            }

            @Override
            public void fromRemove(BottomSelectDialog dialog) {

            }
        });
        if (!bottomDialog.isShowing()) {
            bottomDialog.show();
        }
    }

    /**
     * A reply count above 0 selects the message warning that the replies are deleted with the
     * comment; 0 selects the plain confirmation. Cancel only closes the dialog, and confirm calls
     * deleteComment and then closes it.
     */
    private void confirmDelete(final String mid, final int position, final String uid, int number) {
        CommonDialog deleteDialog = new CommonDialog(activity, nightMode ? 1 : themeMode);
        deleteDialog.setMessage(number>0?"删除此评论后，该评论下的所有回复都会被删除":"是否删除该评论？");
        deleteDialog.setLeftButtonText(R.string.common_cancel);
        deleteDialog.setRightButtonText(R.string.common_delete);
        if (deleteDialog.isShowing()) {
            return;
        }
        deleteDialog.setClickCallbackListener(new CommonDialog.ClickCallbackListener() {
            @Override
            public void fromCancel(CommonDialog commonDialog) {
                commonDialog.dismiss();
            }

            @Override
            public void fromSure(CommonDialog commonDialog) {
                // Deletion runs only on confirm, with the article id as the first argument.
                deleteComment(blogUid, mid, position, uid);
                commonDialog.dismiss();
            }
        });
        deleteDialog.show();
    }

    /**
     * Base holder for every row that shows comment text. It sends clicks on the content and the
     * expand button, and long clicks on the content, to the adapter.
     */
    public static class ContentHolder extends BaseViewHolder{
        public AutoLineFeedLayout contentLayout;
        public  TextView   expandButton;
        public ContentHolder( View itemView, ViewHolderClickListener listener ) {
            super( itemView, listener);
            contentLayout = (AutoLineFeedLayout) itemView.findViewById( R.id.comment_item_content);
            expandButton = (TextView) itemView.findViewById(R.id.tv_expand);
            expandButton.setOnClickListener(this);
            contentLayout.setOnClickListener(this);
            contentLayout.setOnLongClickListener(this);
        }
    }

    /**
     * Top-level comment row. The avatar, name, vote icon, time, reply, delete and more views all
     * report clicks to the adapter, in addition to the inherited content and expand views.
     */
    private static class CommentHolder extends ContentHolder {
        private  ImageView   avatarView;
        private  TextView  nameView;
        private  ImageView voteIcon;
        private  TextView   voteNumView;
        private  TextView   timeView;
        private LinearLayout listLayout;
        private TextView    replyButton;
        private TextView   deleteButton;
        private ImageView  moreButton;

        private CommentHolder( View itemView, ViewHolderClickListener listener ) {
            super( itemView, listener);
            avatarView = (ImageView) itemView.findViewById( R.id.comment_item_user_pic);
            nameView = (TextView) itemView.findViewById( R.id.comment_item_user_name);
            voteIcon = (ImageView) itemView.findViewById( R.id.comment_vote);
            voteNumView = (TextView) itemView.findViewById( R.id.comment_vote_num);
            timeView = (TextView) itemView.findViewById( R.id.comment_item_pubtime);
            listLayout = (LinearLayout) itemView.findViewById(R.id.comment_list_layout);
            replyButton = (TextView)itemView.findViewById(R.id.tv_reply_it);
            deleteButton = (TextView)itemView.findViewById(R.id.tv_delete);
            moreButton = (ImageView) itemView.findViewById(R.id.iv_more);

            voteIcon.setOnClickListener(this);
            avatarView.setOnClickListener(this);
            nameView.setOnClickListener(this);
            timeView.setOnClickListener(this);
            replyButton.setOnClickListener(this);
            deleteButton.setOnClickListener(this);
            moreButton.setOnClickListener(this);
        }
    }

    /**
     * Full reply row with its own avatar, name, time and all-replies link; those four views report
     * clicks in addition to the inherited content and expand views.
     */
    private static class ReplyHolder extends ContentHolder {
        private  ImageView   avatarView;
        private  TextView  nameView;
        private  TextView   timeView;
        private View bottomMarginView;
        private TextView   allReplyView;
        private LinearLayout replyListLayout;
        private LinearLayout replyInnerLayout;
        private View dividerLine;
        private ReplyHolder( View itemView, ViewHolderClickListener listener ) {
            super( itemView, listener);
            avatarView = (ImageView) itemView.findViewById( R.id.comment_item_user_pic);
            nameView = (TextView) itemView.findViewById( R.id.comment_item_user_name);
            timeView = (TextView) itemView.findViewById( R.id.comment_item_pubtime);
            bottomMarginView = itemView.findViewById(R.id.bottom_margin);
            allReplyView = (TextView) itemView.findViewById(R.id.all_reply);
            replyListLayout = (LinearLayout) itemView.findViewById(R.id.reply_list_layout);
            replyInnerLayout = (LinearLayout) itemView.findViewById(R.id.reply_inner_layout);
            dividerLine = itemView.findViewById(R.id.divider_line);

            avatarView.setOnClickListener(this);
            nameView.setOnClickListener(this);
            timeView.setOnClickListener(this);
            allReplyView.setOnClickListener(this);
        }
    }

    /**
     * Compact reply row. Only the nickname and the all-replies link are added as clickable,
     * besides the inherited content views.
     */
    private static class SimpleReplyHolder extends ContentHolder {
        private  TextView  nickView;
        private  TextView   allReplyView;
        private View bottomMarginView;
        private View innerMarginView;
        private LinearLayout replyListLayout;
        private LinearLayout replyInnerLayout;
        public SimpleReplyHolder( View itemView, ViewHolderClickListener listener ) {
            super( itemView, listener);
            nickView = (TextView) itemView.findViewById( R.id.comment_item_user_name);
            bottomMarginView = itemView.findViewById(R.id.bottom_margin);
            innerMarginView = itemView.findViewById(R.id.inner_margin);
            allReplyView = (TextView) itemView.findViewById(R.id.all_reply);
            replyListLayout = (LinearLayout) itemView.findViewById(R.id.reply_list_layout);
            replyInnerLayout = (LinearLayout) itemView.findViewById(R.id.reply_inner_layout);
            nickView.setOnClickListener(this);
            allReplyView.setOnClickListener(this);
        }
    }



    /**
     * Closing row. It does not extend ContentHolder, so binding only colours its text and its two
     * lines.
     */
    static class NoMoreHolder extends BaseViewHolder {
        TextView  noMoreText;
        View leftLine;
        View rightLine;
        public NoMoreHolder( View itemView, ViewHolderClickListener listener ) {
            super( itemView, listener);
            noMoreText = ( TextView) itemView.findViewById( R.id.tv_no_more);
            leftLine = itemView.findViewById(R.id.v_left);
            rightLine = itemView.findViewById(R.id.v_right);
        }
    }
}

/*
 * Binds submission messages to item_submit_unhandled rows and handles their clicks.
 * handlerViewHolder fills each row from a ThemeMsgInfo. MsgViewHolder sends clicks on five views
 * back to holderOnClickListener, because obtainViewHolder passes the adapter itself as the
 * listener. Accept and refuse clicks call submitAnswer, which sends an edit through
 * ThemeBlogEditApi. On success the callback hides the buttons and writes the answer into the item,
 * so later binds of that item show the answer too. setChannelId must be called before a button is
 * clicked, since the edit request carries the channel id.
 */
package com.sina.sinablog.ui.message;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.sina.sinablog.R;
import com.sina.sinablog.models.event.SubmitThemeListRefresh;
import com.sina.sinablog.models.jsondata.topic.DataThemeBlogEdit;
import com.sina.sinablog.models.jsonui.topic.ThemeMsgInfo;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.network.theme.ThemeBlogEditApi;
import com.sina.sinablog.ui.ActivityNavigator;
import com.sina.sinablog.ui.base.BaseViewHolder;
import com.sina.sinablog.ui.base.list.BaseRecyclerAdapter;
import com.sina.sinablog.util.CommentErrorHandler;
import com.sina.sinablog.util.TimeDisplayUtil;
import com.sina.sinablog.utils.ToastUtils;

import de.greenrobot.event.EventBus;
import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * Adapter for submission messages. Each row shows the submitter, the article, and either the
 * accept/refuse buttons or the recorded answer. The adapter also receives the clicks from its
 * rows.
 */
public class UnreviewedThemeMsgAdapter extends BaseRecyclerAdapter<UnreviewedThemeMsgAdapter.MsgViewHolder, ThemeMsgInfo>
        implements BaseViewHolder.ViewHolderClickListener {
    /**
     * Tag given to every ThemeBlogEditCallback that submitAnswer creates.
     */
    private static final String TAG = "s";
    /**
     * Built from the activity in the constructor, so Glide ties these image loads to that
     * activity's lifecycle.
     */
    private RequestManager glideManager;
    /**
     * Used by the edit callbacks for toasts, for the answer strings and for the finishing check.
     * It is held for the adapter's lifetime.
     */
    private Activity activity;
    /**
     * Sent with every accept or refuse request. It stays null until setChannelId is called.
     */
    private String channelId;
    private CropCircleTransformation avatarTransform;
    /**
     * Stays null until the first accept or refuse click, see submitAnswer.
     */
    private ThemeBlogEditApi submitRequest;

    /**
     * Rows compare themeMode with 0: 0 picks the day placeholder images, and any other value picks
     * the night ones.
     */
    public UnreviewedThemeMsgAdapter(Activity context, int themeModel) {
        // themeMode and the colour and alpha fields read in handlerViewHolder are not declared in
        // this class. They come from BaseRecyclerAdapter, which receives the mode here.
        super(context, themeModel);
        glideManager = Glide.with(context);
        this.activity = context;
        // One transform, built on Glide's shared bitmap pool, is reused for every avatar load.
        avatarTransform = new CropCircleTransformation(Glide.get(context).getBitmapPool());
    }

    /**
     * Every field a row can show is written on each call, so no value leaks from the item the row
     * held before.
     */
    @Override
    public void handlerViewHolder(MsgViewHolder holder, int position) {
        // A null item leaves the recycled row exactly as it was last bound.
        ThemeMsgInfo s = getItem(position);
        if (s != null) {
            String header = s.getUser_pic();
            String userName = s.getUser_nick();
            // The submit time is formatted by TimeDisplayUtil before any view is touched.
            String time = TimeDisplayUtil.getShowTimeFromString(s.getTougao_time());

            // Name fallback order is the nickname (read as HTML), then "用户" plus the uid, then
            // empty text. For example, uid "123" shows "用户123". The empty case stops a recycled
            // row from keeping an earlier name.
            if (!TextUtils.isEmpty(userName)) {
                // Html.fromHtml turns markup in the nickname into styled text, so tags are not
                // shown literally.
                holder.userName.setText(Html.fromHtml(userName));
            } else if (!TextUtils.isEmpty(s.getUid())) {
                String uid = "用户" + s.getUid();
                holder.userName.setText(uid);
            } else {
                holder.userName.setText("");
            }

            // Set on every bind, so a missing time replaces any old text instead of keeping it.
            holder.timeText.setText(time);

            // Each optional view is set in both branches because rows are recycled. Setting only
            // one branch would carry visibility over from a previous item.
            if (TextUtils.isEmpty(s.getArticle_title())) {
                holder.articleTitle.setVisibility(View.GONE);
            } else {
                // Title and description are read as HTML, like the nickname.
                holder.articleTitle.setText(Html.fromHtml(s.getArticle_title()));
                holder.articleTitle.setVisibility(View.VISIBLE);
            }

            if (TextUtils.isEmpty(s.getArticle_desc())) {
                holder.articleDesc.setVisibility(View.GONE);
            } else {
                holder.articleDesc.setText(Html.fromHtml(s.getArticle_desc()));
                holder.articleDesc.setVisibility(View.VISIBLE);
            }

            // 头像
            glideManager.load(header)
                    .placeholder(themeMode == 0
                            ? R.mipmap.default_icon_for_user_avatar_small :
                            R.mipmap.default_icon_for_user_avatar_small_night)
                    .bitmapTransform(avatarTransform).into(holder.userPic);

            // 图片
            if (TextUtils.isEmpty(s.getArticle_pic_url())) {
                // With no picture URL the view is hidden and no image load is started.
                holder.themePic.setVisibility(View.GONE);
            } else {
                // Made visible before the load starts, so the placeholder also shows in a row that
                // was hidden for a previous item.
                holder.themePic.setVisibility(View.VISIBLE);
                // Unlike the avatar, the article picture gets no circle crop.
                glideManager.load(s.getArticle_pic_url())
                        .placeholder(themeMode == 0 ? R.mipmap.default_icon_for_article
                                : R.mipmap.default_icon_for_article_night).into(holder.themePic);

            }

            // An empty answer means the submission is still pending, so the buttons show. Once
            // answered, the answer text replaces them.
            if (TextUtils.isEmpty(s.getAnswer())) {
                holder.buttonLayout.setVisibility(View.VISIBLE);
                holder.answerText.setVisibility(View.GONE);
            } else {
                holder.buttonLayout.setVisibility(View.GONE);
                holder.answerText.setVisibility(View.VISIBLE);
                // The stored answer is shown as plain text, without HTML parsing.
                holder.answerText.setText(s.getAnswer());
            }

            // Colours and alphas are applied on every bind, so a theme change shows as rows are
            // rebound.
            holder.answerText.setTextColor(textColor7);
            // Images and buttons are dimmed by the base class's alpha values for the current
            // theme.
            holder.userPic.setAlpha(imgAlpha);
            holder.themePic.setAlpha(imgAlpha);
            holder.userName.setTextColor(textColor1);
            holder.articleTitle.setTextColor(textColor1);
            holder.articleContainer.setBackgroundColor(secondaryBackgroundColor);
            holder.acceptButton.setAlpha(viewAlpha);
            holder.refuseButton.setAlpha(viewAlpha);
            holder.divider.setBackgroundColor(dividerColor2);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    /**
     * Every position uses this one layout, so all rows share MsgViewHolder.
     */
    @Override
    public int getItemLayoutId(int position) {
        return R.layout.item_submit_unhandled;
    }

    /**
     * Runs for clicks on the avatar, the name, the article block and the two buttons. A null item
     * makes the click do nothing.
     */
    @Override
    public void holderOnClickListener(View view, BaseViewHolder viewHolder, int position) {
        ThemeMsgInfo s = getItem(position);
        if (s != null) {
            // The cast holds because obtainViewHolder only creates MsgViewHolder.
            MsgViewHolder msgHolder = (MsgViewHolder) viewHolder;
            // Avatar and name open the submitter via getTougao_uid, which is not the getUid used
            // for the fallback name.
            String uid = s.getTougao_uid();
            // Read once here and used by the article case and both buttons.
            String articleId = s.getArticle_id();
            switch (view.getId()) {
                case R.id.msg_user_pic:
                case R.id.msg_user_name:
                    // Avatar and name share one case, so both open the same user page.
                    ActivityNavigator.startUserCenter(view.getContext(), uid);
                    break;
                case R.id.msg_article:
                    // Opens the article by articleId. The other arguments are the same for every
                    // row.
                    ActivityNavigator.startReaderPageWithNumber(view.getContext(), articleId, "", "", 0);
                    break;
                case R.id.msg_btn_accept:
                    // The refresh event is posted as soon as submitAnswer returns, whether or not
                    // the edit later succeeds.
                    submitAnswer(1, articleId, channelId, msgHolder, s);
                    // 发送刷新通知
                    EventBus.getDefault().post(new SubmitThemeListRefresh());
                    break;
                case R.id.msg_btn_refuse:
                    // Refuse differs from accept only in its editType: 4 instead of 1.
                    submitAnswer(4, articleId, channelId, msgHolder, s);
                    // 发送刷新通知
                    EventBus.getDefault().post(new SubmitThemeListRefresh());
                    break;
            }
        }
    }

    @Override
    public void holderOnLongClickListener(View view, BaseViewHolder viewHolder, int position) {

    }

    @Override
    public MsgViewHolder obtainViewHolder(View convertView, int viewType) {
        // Passing this as the listener is what routes row clicks into holderOnClickListener.
        return new MsgViewHolder(convertView, this);
    }

    /**
     * channelId is only read when a button is clicked, so it must be set before then. A null value
     * is passed on as-is.
     */
    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setChannelName(String channelName) {

    }

    // editType: 1 accepts the submission, 4 refuses it
    private void submitAnswer(int editType, String articleId, String channelId,
                              MsgViewHolder msgViewHolder, ThemeMsgInfo s) {
        // The API object is created on first use and reused for later submissions.
        if (submitRequest == null) {
            submitRequest = new ThemeBlogEditApi();
        }
        // The request carries editType, articleId and channelId. msgViewHolder and s are captured
        // so the callback can update that row and item when the answer returns.
        submitRequest
                .editThemeBlog(new ThemeBlogEditApi.ThemeBlogEditCallback(TAG) {
                    @Override
                    public void onRequestFail(ResponseResult<DataThemeBlogEdit> response) {
                        ToastUtils.makeShortToast(activity, response.getTag());
                    }

                    @Override
                    public void onRequestSucc(Object object) {
                        // Results of any other type are ignored.
                        if (object instanceof DataThemeBlogEdit) {
                            DataThemeBlogEdit subData = (DataThemeBlogEdit) object;
                            // A delivered result can still report failure, so there are three
                            // outcomes: success, a special error code, or a plain failure message.
                            if (subData.isSucc()) {
                                // Checked before touching views, since the rows belong to this
                                // activity and it may already be finishing.
                                if (activity == null || activity.isFinishing()) {
                                    return;
                                }

                                // Both the views and the item's answer are updated. That way a
                                // later rebind through handlerViewHolder still hides the buttons.
                                msgViewHolder.buttonLayout.setVisibility(View.GONE);
                                msgViewHolder.answerText.setVisibility(View.VISIBLE);
                                // Any editType other than 1 shows the refused text.
                                if (editType == 1) {
                                    // The stored answer is the localized string. handlerViewHolder
                                    // later shows it as answerText, and because the answer is no
                                    // longer empty it keeps the buttons hidden.
                                    s.setAnswer(activity.getString(R.string.already_accept));
                                    msgViewHolder.answerText.setText(R.string.already_accept);
                                } else {
                                    s.setAnswer(activity.getString(R.string.already_refuse));
                                    msgViewHolder.answerText.setText(R.string.already_refuse);
                                }
                            } else if (CommentErrorHandler.isSpecialCode(subData.getCode())) {
                                // Special codes go to CommentErrorHandler with the current theme
                                // mode. Other failures toast the server message.
                                CommentErrorHandler.handleSpecialCodeError(activity, themeMode, subData.getCode());
                            } else {
                                // Failures without a special code show the server's message as a
                                // short toast.
                                ToastUtils.makeShortToast(activity, subData.getMsg());
                            }
                        }
                    }
                }, editType, articleId, channelId);
    }

    /**
     * Views of one item_submit_unhandled row.
     */
    static class MsgViewHolder extends BaseViewHolder {
        /**
         * Fields are package-private so the adapter reads them directly.
         */
        ImageView userPic;
        TextView userName;
        TextView timeText;
        TextView answerText;
        View articleView;
        View buttonLayout;
        ImageView themePic;
        TextView articleTitle;
        TextView articleDesc;
        Button refuseButton;
        Button acceptButton;
        View articleContainer;
        View divider;


        /**
         * The clickListener passed to super is the adapter, see obtainViewHolder. Each lookup is
         * cast to the field's widget type, so the layout must declare these ids with matching view
         * types.
         */
        MsgViewHolder(View view, ViewHolderClickListener clickListener) {
            super(view, clickListener);
            userPic = (ImageView) view.findViewById(R.id.msg_user_pic);
            userName = (TextView) view.findViewById(R.id.msg_user_name);
            timeText = (TextView) view.findViewById(R.id.msg_time);
            answerText = (TextView) view.findViewById(R.id.msg_answer);
            // articleView and articleContainer both look up msg_article, so they are the same
            // view. One takes the clicks, the other the background colour.
            articleView = view.findViewById(R.id.msg_article);
            // Shown and hidden as one block in place of answerText.
            buttonLayout = view.findViewById(R.id.layout_btn);
            themePic = (ImageView) view.findViewById(R.id.msg_theme_pic);
            articleTitle = (TextView) view.findViewById(R.id.msg_article_title);
            articleDesc = (TextView) view.findViewById(R.id.msg_article_desc);
            refuseButton = (Button) view.findViewById(R.id.msg_btn_refuse);
            acceptButton = (Button) view.findViewById(R.id.msg_btn_accept);
            articleContainer = view.findViewById(R.id.msg_article);
            divider = view.findViewById(R.id.divider);

            // Only these five views forward clicks to holderOnClickListener.
            userPic.setOnClickListener(this);
            userName.setOnClickListener(this);
            articleView.setOnClickListener(this);
            acceptButton.setOnClickListener(this);
            refuseButton.setOnClickListener(this);
        }
    }
}

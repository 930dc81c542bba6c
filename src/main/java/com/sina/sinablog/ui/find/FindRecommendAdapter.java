/*
 * Backs the recommendation lists with mixed IFind rows (users, themes, serials) plus one trailing
 * "no more" footer row, added only when there is data. getItemViewType picks a row type from the
 * item's runtime class, getItemLayoutId and obtainViewHolder turn that type into a layout and
 * holder, and handlerViewHolder binds the item into it. Clicks from the holders come back through
 * holderOnClickListener, which opens a detail screen or toggles following. After a follow result,
 * the item's state is written back, the row is redrawn with notifyItemChanged, and an
 * AttentionRefreshEvent is posted on EventBus so other screens can reload. Colors and default
 * icons for day or night come from initThemeMode.
 */
package com.sina.sinablog.ui.find;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.customview.ProgressView;
import com.sina.sinablog.database.serial.SerialAttentionDb;
import com.sina.sinablog.models.event.AttentionRefreshEvent;
import com.sina.sinablog.models.event.AttentionStateSerialEvent;
import com.sina.sinablog.models.jsondata.serial.DataSerialFollow;
import com.sina.sinablog.models.jsonui.serial.SerialHot;
import com.sina.sinablog.models.jsonui.topic.FindTheme;
import com.sina.sinablog.models.jsonui.topic.FindUser;
import com.sina.sinablog.models.jsonui.topic.IFind;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.network.serial.SerialFollowRequest;
import com.sina.sinablog.ui.ActivityNavigator;
import com.sina.sinablog.ui.account.LoginManager;
import com.sina.sinablog.ui.base.BaseViewHolder;
import com.sina.sinablog.ui.base.list.BaseRecyclerAdapter;
import com.sina.sinablog.util.DisplayUtil;
import com.sina.sinablog.util.TimeFormatUtils;
import com.sina.sinablog.utils.ToastUtils;

import de.greenrobot.event.EventBus;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/**
 * Acts as its own click listener: every recommendation holder is built with this adapter, so taps
 * on the container, attention button and article block all reach holderOnClickListener.
 */
public class FindRecommendAdapter extends BaseRecyclerAdapter<BaseViewHolder, IFind>
        implements BaseViewHolder.ViewHolderClickListener {
    private static final String TAG = "m";
    /**
     * FindTheme items do not use these constants; they fall through to the base view type, which
     * getItemLayoutId maps to the theme layout and obtainViewHolder maps to TagRecommendHolder.
     */
    private static final int TYPE_NO_MORE = 2;
    private static final int TYPE_USER = 4;
    private static final int TYPE_SERIAL = 3;

    /**
     * Rounded corners with radius 8 and margin 0 on every corner, used for theme and serial
     * pictures.
     */
    private RoundedCornersTransformation mRoundedCorners;
    /**
     * Circular crop for user avatars, passed to DisplayUtil.loadAvatar.
     */
    private jp.wasabeef.glide.transformations.CropCircleTransformation mAvatarTransform;
    private com.bumptech.glide.RequestManager mGlide;

    // 默认头像
    private int mDefaultThemeIcon;
    private int mDefaultUserIcon;
    /**
     * Holds a color resource id as set in initThemeMode, not a resolved color, and is handed as-is
     * to ProgressView.setTextOffColor.
     */
    private int mAttentionTextOffColor;
    private int mTagTextColor;
    /**
     * Resolved color for the two footer divider lines.
     */
    private int mDividerColor;//分割线颜色

    private Activity mActivity;
    private int mType;
    /**
     * Created on the first serial toggle and reused for every later follow or unfollow request
     * from this adapter.
     */
    private SerialFollowRequest mFollowRequest;

    /**
     * Both Glide transformations draw from Glide's shared bitmap pool for this activity.
     */
    public FindRecommendAdapter(Activity activity, int themeMode, int type) {
        super(activity, themeMode);
        mActivity = activity;
        mType = type;
        mGlide = com.bumptech.glide.Glide.with(activity);
        mAvatarTransform = new jp.wasabeef.glide.transformations.CropCircleTransformation(com.bumptech.glide.Glide.get(activity).getBitmapPool());
        mRoundedCorners = new RoundedCornersTransformation(com.bumptech.glide.Glide.get(activity).getBitmapPool(), 8, 0, RoundedCornersTransformation.CornerType.ALL);
    }

    /**
     * An empty list gets no footer, so the "no more" row never appears alone.
     */
    public int getFooterCount() {
        if (getRealDataSize() > 0) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public int getDataSize() {
        // Row count includes the footer; for example, 10 items give 11 rows, and row 10 is the
        // footer.
        return getRealDataSize() + getFooterCount();
    }

    @Override
    public int getItemViewType(int position) {
        // The row just past the last item is the footer; with 10 items, position 10 gives
        // TYPE_NO_MORE and getItem is not called for it.
        if (position == getRealDataSize()) {
            return TYPE_NO_MORE;
        } else {
            IFind find = getItem(position);
            if (find instanceof FindUser) {
                return TYPE_USER;
            } else if (find instanceof SerialHot) {
                return TYPE_SERIAL;
            }
        }
        return super.getItemViewType(position);
    }

    @Override
    public void handlerViewHolder(BaseViewHolder customeHolder, int position) {
        if (customeHolder instanceof BaseRecommendHolder) {
            BaseRecommendHolder theHolder = (BaseRecommendHolder) customeHolder;

            IFind find = getItem(position);

            theHolder.mPicView.setAlpha(imgAlpha);
            theHolder.mNameView.setTextColor(textColor1);
            theHolder.mPicView.setAlpha(imgAlpha);


            if (find instanceof FindUser) {
                FindUser user = (FindUser) find;
                if (user != null) {
                    // Name fallback: the nickname rendered as HTML, else "用户" plus the uid, else
                    // an explicit empty string so a recycled row does not keep a previous name.
                    if (!TextUtils.isEmpty(user.getUser_nick())) {
                        theHolder.mNameView.setText(Html.fromHtml(user.getUser_nick()));
                    } else if (!TextUtils.isEmpty(user.getUid())) {
                        theHolder.mNameView.setText("用户" + user.getUid());
                    } else {
                        theHolder.mNameView.setText("");
                    }
                    DisplayUtil.loadAvatar(mGlide, mAvatarTransform, theHolder.mPicView, user.getUid(), user.getPic(), mDefaultUserIcon);
                    // A value of 1 makes the followed-state text read as mutual following instead
                    // of plain followed.
                    if (user.getIs_attention_by() == 1) {
                        theHolder.mAttentionButton.setTextOff(mActivity.getString(R.string.attention_each_other));
                    } else {
                        theHolder.mAttentionButton.setTextOff(mActivity.getString(R.string.allready_attention));
                    }
                    // Only user rows are built as ArticleRecommendHolder (TYPE_USER), so only they
                    // carry the article block.
                    if (theHolder instanceof ArticleRecommendHolder) {
                        ArticleRecommendHolder holder = (ArticleRecommendHolder) theHolder;
                        // With no article_info, the block is hidden so a recycled row does not
                        // show another user's article; this also keeps the layout_article click
                        // from arriving for such users.
                        if (user.article_info != null) {
                            holder.mArticleLayout.setVisibility(View.VISIBLE);
                            holder.mDividerLine.setBackgroundColor(dividerColor);
                            holder.mArticleTitleView.setText(user.article_info.getArticle_title());
                            holder.mArticleTitleView.setTextColor(textColor1);
                            holder.mArticleIcon.setImageResource(themeMode == 0
                                    ? R.mipmap.icon_recommend_article : R.mipmap.icon_recommend_article_night);
                        } else {
                            holder.mArticleLayout.setVisibility(View.GONE);
                        }
                        holder.mDividerSpace.setBackgroundColor(dividerColor2);
                    }
                }
            } else if (find instanceof FindTheme) {
                FindTheme theme = (FindTheme) find;
                if (theme != null) {
                    // Same fallback as for users: the HTML-rendered theme name, else "主题" plus the
                    // theme id, else empty text.
                    if (!TextUtils.isEmpty(theme.getTheme_name())) {
                        theHolder.mNameView.setText(Html.fromHtml(theme.getTheme_name()));
                    } else if (!TextUtils.isEmpty(theme.getTheme_id())) {
                        theHolder.mNameView.setText("主题" + theme.getTheme_id());
                    } else {
                        theHolder.mNameView.setText("");
                    }

                    // The theme picture shows the default theme icon until loaded, gets rounded
                    // corners and appears without Glide's fade animation.
                    mGlide.load(theme.getPic())
                            .placeholder(mDefaultThemeIcon)
                            .bitmapTransform(mRoundedCorners).dontAnimate().into(theHolder.mPicView);

                }
            } else if (find instanceof SerialHot) {
                SerialHot serialHot = (SerialHot) find;
                if (serialHot != null) {
                    if (!TextUtils.isEmpty(serialHot.getSerial_title())) {
                        theHolder.mNameView.setText(Html.fromHtml(serialHot.getSerial_title()));
                    }
                    mGlide.load(serialHot.getSerial_pic())
                            .placeholder(mDefaultThemeIcon)
                            .bitmapTransform(mRoundedCorners).dontAnimate().into(theHolder.mPicView);
                }
            }

            // Theme and serial rows share TagRecommendHolder, so the tag and follower-count views
            // are bound here for both.
            if (theHolder instanceof TagRecommendHolder) {
                TagRecommendHolder holder = (TagRecommendHolder) theHolder;
                boolean isTheme = find instanceof FindTheme;
                // The tag line shows only for a FindTheme or SerialHot whose tag name is
                // non-empty; any other case hides it. The icon follows theme mode 0 (day) or
                // night.
                if ((isTheme && !TextUtils.isEmpty(((FindTheme) find).getTag_name()))
                        || (find instanceof SerialHot && !TextUtils.isEmpty(((SerialHot) find).getTag_name()))) {
                    holder.mTagView.setVisibility(View.VISIBLE);
                    String tagName = isTheme ? ((FindTheme) find).getTag_name() : ((SerialHot) find).getTag_name();
                    holder.mTagView.setText(tagName);
                    holder.mTagView.setTextColor(mTagTextColor);
                    holder.mTagView.setCompoundDrawablesWithIntrinsicBounds((themeMode == 0
                            ? R.mipmap.icon_recommend_tag : R.mipmap.icon_recommend_tag_night), 0, 0, 0);
                } else {
                    holder.mTagView.setVisibility(View.GONE);
                }
                // A negative fan count leaves the count view as it was; zero and above are
                // formatted with TimeFormatUtils.formatFollowerCount.
                if (find != null && find.getFansNum() >= 0) {
                    holder.mFocusNumView.setText(TimeFormatUtils.formatFollowerCount(find.getFansNum()));
                    holder.mFocusNumView.setTextColor(mTagTextColor);
                    holder.mFocusNumView.setCompoundDrawablesWithIntrinsicBounds(themeMode == 0
                            ? R.mipmap.icon_recommend_user : R.mipmap.icon_recommend_user_night, 0, 0, 0);
                }
            }

            if (find != null) {
                if (!TextUtils.isEmpty(find.getDesc())) {
                    theHolder.mDescView.setText(find.getDesc());
                }
                // State 110 marks a follow request in flight, so the button shows its loading
                // look; AttentionHelper.isStateFollowed decides whether it shows followed or not.
                int state = find.getAttentionState();
                boolean isLoading = (state == 110);//110--加载中
                theHolder.mAttentionButton.updateUI(isLoading, AttentionHelper.isStateFollowed(state));
                theHolder.mAttentionButton.setmIconAdd(attentionAddIcon);
                theHolder.mAttentionButton.setTextOnColor(attentionTextColor);
                theHolder.mAttentionButton.setTextOffColor(mAttentionTextOffColor);
                theHolder.mAttentionButton.setBackgroundResource(attentionResId);
            }

        } else if (customeHolder instanceof NoMoreHolder) {
            // The footer only needs its text and divider colors refreshed for the current theme.
            NoMoreHolder theHolder = (NoMoreHolder) customeHolder;
            theHolder.mNoMoreText.setTextColor(textColor5);
            theHolder.mDividerLeft.setBackgroundColor(mDividerColor);
            theHolder.mDividerRight.setBackgroundColor(mDividerColor);
        }
    }

    @Override
    public void holderOnClickListener(View view, BaseViewHolder customeHolder, final int position) {
        if (customeHolder instanceof BaseRecommendHolder) {
            BaseRecommendHolder theHolder = (BaseRecommendHolder) customeHolder;
            IFind find = getItem(position);

            if (find instanceof FindUser) {
                final FindUser user = (FindUser) find;
                if (user != null) {
                    switch (view.getId()) {
                        case R.id.layout_container://进入用户中心
                            // Logs the analytics event, then opens the user center for this uid.
                            BlogApplication.analytics.logEvent("tjgz", "Bzcard", "C", null);

                            ActivityNavigator.startUserCenter(mActivity, user.getUid());
                            break;
                        case R.id.attention_operation:
                            // Guests are sent to login instead of toggling; no analytics event is
                            // logged in that case.
                            if (LoginManager.getInstance().isGuest()) {
                                ActivityNavigator.startLoginWithSource(mActivity, false, "FROM_MAIN_ACTIVITY");
                            } else {
                                // The event name depends on the state before the toggle: follow
                                // when the state is none, unfollow otherwise.
                                if (AttentionHelper.isStateNone(user.getAttentionState())) {
                                    BlogApplication.analytics.logEvent("tjgz", "Gzbz", "C", null);
                                } else {
                                    BlogApplication.analytics.logEvent("tjgz", "Qgbz", "C", null);
                                }

                                // onResultWithState stores the returned state in is_attention_by,
                                // redraws this row, and posts refresh events 0 and 1. onResult
                                // only redraws the row.
                                AttentionHelper.toggleAttentionWithCallback(user, view, mActivity, new AttentionHelper.AttentionCallback() {
                                    @Override
                                    public void onResultWithState(boolean succ, int newState) {
                                        user.setIs_attention_by(newState);
                                        notifyItemChanged(position);

                                        EventBus.getDefault().post(new AttentionRefreshEvent(0));
                                        EventBus.getDefault().post(new AttentionRefreshEvent(1));
                                    }

                                    @Override
                                    public void onResult(boolean succ) {
                                        notifyItemChanged(position);
                                    }
                                });
                            }
                            break;
                        case R.id.layout_article:
                            // Opens the reader for the user's article with an empty string and 0
                            // as the last two arguments.
                            ActivityNavigator.startReaderPageWithNumber(mActivity,
                                    user.article_info.getArticle_id(), user.getUid(), "", 0);
                            break;
                    }
                }
            } else if (find instanceof FindTheme) {
                final FindTheme theme = (FindTheme) find;
                if (theme != null) {
                    switch (view.getId()) {
                        case R.id.layout_container://进入主题
                            // Opens the theme info screen with the theme's id and name.
                            BlogApplication.analytics.logEvent("tjgz", "Ztcard", "C", null);

                            ActivityNavigator.startThemeInfo(mActivity, theme.getTheme_id(), theme.getTheme_name(), null);
                            break;
                        case R.id.attention_operation:
                            if (LoginManager.getInstance().isGuest()) {
                                ActivityNavigator.startLoginWithSource(mActivity, false, "FROM_MAIN_ACTIVITY");
                            } else {
                                if (AttentionHelper.isStateNone(theme.getAttentionState())) {
                                    BlogApplication.analytics.logEvent("tjgz", "Gzzt", "C", null);
                                } else {
                                    BlogApplication.analytics.logEvent("tjgz", "Qgzt", "C", null);
                                }

                                // Themes toggle through AttentionHelper with this adapter and
                                // position. The refresh event with value 2 is posted right after
                                // the call starts, not when its result arrives.
                                AttentionHelper.toggleAttention(theme, view, mActivity, this, position);
                                EventBus.getDefault().post(new AttentionRefreshEvent(2));
                            }
                            break;
                    }
                }
            } else if (find instanceof SerialHot) {
                SerialHot theme = (SerialHot) find;
                if (theme != null) {
                    switch (view.getId()) {
                        case R.id.layout_container:
                            BlogApplication.analytics.logEvent("tjgz", "Lzcard", "C", null);

                            ActivityNavigator.startSerialDetail(mActivity, theme.getBlog_uid(), theme.getClass_id());
                            break;
                        case R.id.attention_operation:
                            // Serial rows go straight to toggleSerialAttention; this path has no
                            // guest check before the request.
                            toggleSerialAttention(theHolder, theme, position);
                            break;
                    }
                }
            }
        }
    }

    /**
     * Long presses are ignored for every row type.
     */
    @Override
    public void holderOnLongClickListener(View view, BaseViewHolder customeHolder, int position) {
    }

    /**
     * 切换微刊关注状态
     */
    private void toggleSerialAttention(final BaseRecommendHolder holder, final SerialHot serial, final int position) {
        // is_attention 1 means followed; the analytics event is chosen from the state before the
        // toggle.
        if(serial.getIs_attention() == 1){
            BlogApplication.analytics.logEvent("tjgz", "Qglz", "C", null);
        }else {
            BlogApplication.analytics.logEvent("tjgz", "Gzlz", "C", null);
        }
        // Captures the state before the request to choose the action sent (2 when followed, 1
        // otherwise) and to restore the button if the server refuses.
        final boolean privious = serial.getIs_attention() == 1;
        // Puts the button in its loading look at once, until a callback restores it.
        holder.mAttentionButton.updateUI(true, true);
        if (mFollowRequest == null) {
            mFollowRequest = new SerialFollowRequest();
        }
        mFollowRequest.addDelAttentionSerial(new SerialFollowRequest.SerialFollowCallback(TAG) {

            @Override
            public void onRequestSucc(Object result) {
                if (result instanceof DataSerialFollow) {
                    DataSerialFollow info = (DataSerialFollow) result;
                    boolean privious = serial.getIs_attention() == 1;
                    // A success, or the code E_60003, flips the local state. 1 becomes 2 and the
                    // serial's row is removed from SerialAttentionDb; any other value becomes 1.
                    if ((info.isSucc() || (info.getCode() !=null && info.getCode().equals("E_60003")))) {
                        if (serial.getIs_attention() == 1) {
                            serial.setIs_attention(2);
                            SerialAttentionDb.deleteAttention(serial.getBlog_uid(), serial.getClass_id());
                        } else {
                            serial.setIs_attention(1);
                        }
                        // Broadcasts the change for the logged-in uid, with 1 for a new follow and
                        // -1 for an unfollow.
                        EventBus.getDefault().post(new AttentionStateSerialEvent(BlogApplication.getInstance().getLoginUid(),
                                serial.getIs_attention() == 1 ? 1 : -1));
                        holder.mAttentionButton.updateUI(false, serial.getIs_attention() == 1);
                        notifyItemChanged(position);
                        // Redraws this row through the adapter as well as through the captured
                        // holder, then posts refresh event 3.
                        EventBus.getDefault().post(new AttentionRefreshEvent(3));
                    } else {
                        // On a refusal the state is not changed; the button goes back to its
                        // pre-request look and the server message is shown.
                        holder.mAttentionButton.updateUI(false, privious);
                        ToastUtils.makeShortToast(mActivity, info.getMsg());
                    }
                }
            }

            @Override
            public void onRequestFail(ResponseResult<DataSerialFollow> response) {
                // On a request failure the model is unchanged, so the button is rebuilt from its
                // current state and the response tag is shown.
                holder.mAttentionButton.updateUI(false, serial.getIs_attention() == 1);
                ToastUtils.makeShortToast(mActivity, response.getTag());
            }
        }, serial.getBlog_uid(), serial.getClass_id(), privious ? 2 : 1);
    }

    @Override
    public void initThemeMode(Context context, int themeMode) {
        super.initThemeMode(context, themeMode);
        switch (themeMode) {
            case 0:
                mDefaultThemeIcon = R.mipmap.default_icon_for_theme_avatar_small;
                mDefaultUserIcon = R.mipmap.default_icon_for_user_avatar_small;
                mAttentionTextOffColor = R.color.c_999999;
                mDividerColor = context.getResources().getColor(R.color.c_c2c2c2);
                mTagTextColor = context.getResources().getColor(R.color.c_999999);
                break;
            case 1:
                mDefaultThemeIcon = R.mipmap.default_icon_for_theme_avatar_small_night;
                mDefaultUserIcon = R.mipmap.default_icon_for_user_avatar_small_night;
                mAttentionTextOffColor = R.color.c_555555;
                mDividerColor = context.getResources().getColor(R.color.c_333333);
                mTagTextColor = context.getResources().getColor(R.color.c_555555);
                break;
        }
    }

    @Override
    public boolean needShowLastToast() {
        return false;
    }

    @Override
    public BaseViewHolder obtainViewHolder(View view, int viewType) {
        if (viewType == TYPE_NO_MORE) {
            return new NoMoreHolder(view, null);
        } else if (viewType == TYPE_USER) {
            return new ArticleRecommendHolder(view, this);
        } else {
            return new TagRecommendHolder(view, this);
        }
    }

    @Override
    public int getItemLayoutId(int viewType) {
        if (viewType == TYPE_NO_MORE) {
            return R.layout.ab_common_no_more;
        } else if (viewType == TYPE_USER) {
            return R.layout.item_recommend_user;
        } else if (viewType == TYPE_SERIAL) {
            return R.layout.item_recommend_serial;
        } else {
            return R.layout.item_recommend_theme;
        }
    }

    private class NoMoreHolder extends BaseViewHolder {
        TextView mNoMoreText;
        View mDividerLeft;
        View mDividerRight;

        private NoMoreHolder(View itemView, ViewHolderClickListener listener) {
            super(itemView, listener);
            mNoMoreText = (TextView) itemView.findViewById(R.id.tv_no_more);
            mDividerLeft = itemView.findViewById(R.id.divider_left);
            mDividerRight = itemView.findViewById(R.id.divider_right);
        }
    }

    /**
     * Finds the views that every recommendation layout must define and wires the container and
     * attention button to this holder's click handling, which forwards to the adapter's listener.
     */
    protected class BaseRecommendHolder extends BaseViewHolder {

        public ImageView mPicView;
        public TextView mNameView;
        public TextView mDescView;
        public ProgressView mAttentionButton;
        public View mContainer;

        public BaseRecommendHolder(View itemView, ViewHolderClickListener listener) {
            super(itemView, listener);
            mContainer = itemView.findViewById(R.id.layout_container);
            mPicView = (ImageView) itemView.findViewById(R.id.recommend_pic);
            mNameView = (TextView) itemView.findViewById(R.id.recommend_name);
            mDescView = (TextView) itemView.findViewById(R.id.recommend_desc);
            mAttentionButton = (ProgressView) itemView.findViewById(R.id.attention_operation);
            mAttentionButton.setOnClickListener(this);
            mContainer.setOnClickListener(this);
        }
    }

    /**
     * Adds the tag line and follower count used by theme and serial rows.
     */
    private class TagRecommendHolder extends BaseRecommendHolder {
        private TextView mTagView;
        private TextView mFocusNumView;

        private TagRecommendHolder(View itemView, ViewHolderClickListener listener) {
            super(itemView, listener);
            mTagView = (TextView) itemView.findViewById(R.id.tv_recommend_tag);
            mFocusNumView = (TextView) itemView.findViewById(R.id.tv_focus_num);
        }
    }

    /**
     * Adds the article block shown under a user row when that user has article_info.
     */
    private class ArticleRecommendHolder extends BaseRecommendHolder {
        private View mArticleLayout;
        private ImageView mArticleIcon;
        private TextView mArticleTitleView;
        private View mDividerLine;
        private View mDividerSpace;

        private ArticleRecommendHolder(View itemView, ViewHolderClickListener listener) {
            super(itemView, listener);
            mArticleLayout = itemView.findViewById(R.id.layout_article);
            mArticleTitleView = (TextView) itemView.findViewById(R.id.tv_article_title);
            mArticleIcon = (ImageView) itemView.findViewById(R.id.iv_article_title);
            mDividerLine = itemView.findViewById(R.id.divider_line);
            mDividerSpace = itemView.findViewById(R.id.divider_space);
            // Makes the article block clickable; its taps reach the layout_article case of
            // holderOnClickListener.
            mArticleLayout.setOnClickListener(this);
        }
    }
}

/*
 * Adapter for a ranked list of themes. Each row shows a rank badge chosen by position, the number
 * position+1, the name, the description, an optional tag, the fan count, a cover image and a
 * follow button. When nothing more can load and there is at least one item, one extra "no more"
 * footer row is added after the last item. initThemeMode picks day (mode 0) or night (mode 1)
 * colours and icons, looking some of them up by resource name. Clicks on the follow button or the
 * card come back through holderOnClickListener. TopMarginDecoration adds space above the first row
 * only.
 */
package com.sina.sinablog.ui.find;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.models.jsonui.topic.FindTheme;
import com.sina.sinablog.models.jsonui.topic.IAttentionOption;
import com.sina.sinablog.models.jsonui.topic.IFind;
import com.sina.sinablog.ui.ActivityNavigator;
import com.sina.sinablog.ui.account.LoginManager;
import com.sina.sinablog.ui.base.BaseViewHolder;
import com.sina.sinablog.ui.base.list.BaseRecyclerAdapter;
import com.sina.sinablog.util.TimeFormatUtils;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class ThemeRankAdapter extends BaseRecyclerAdapter<BaseViewHolder,IFind> implements BaseViewHolder.ViewHolderClickListener {
    private final String TAG = ThemeRankAdapter.class.getSimpleName();

    /**
     * 没有更多的标识
     */
    private static final int VIEW_TYPE_NO_MORE = 2;

    /**
     * Used to open the login and theme screens and passed to AttentionHelper.
     */
    private Activity activity;
    /**
     * These theme-dependent values are zero until initThemeMode sets them. For a mode other than 0
     * or 1 they keep their earlier values.
     */
    private int defaultAvatarRes;

    private int dividerColor;
    private int textColorRes;
    private int focusTextColor;
    private int rank1Res;
    private int rank2Res;
    private int rank3Res;
    private int rank100Res;
    private int followedIconRes;
    private int followIconRes;

    /**
     * Created with Glide.with(activity), so image loads follow the activity's lifecycle.
     */
    private com.bumptech.glide.RequestManager imageManager;
    private RoundedCornersTransformation roundedCorners;

    public ThemeRankAdapter(Activity activity, int themeMode) {
        super(activity, themeMode);
        this.activity = activity;
        imageManager = com.bumptech.glide.Glide.with(activity);
        // One transformation shared by every row: corner radius 8, margin 0, all four corners
        // rounded.
        roundedCorners = new RoundedCornersTransformation(com.bumptech.glide.Glide.get(activity).getBitmapPool(), 8, 0, RoundedCornersTransformation.CornerType.ALL);
    }

    public int getFooterCount() {
        // Returns 1 only when there is at least one real item and no further page. For example, 25
        // items with no more pages gives 1, but an empty list gives 0, so no footer appears alone.
        return getRealDataSize() > 0 && !canLoadMore() ? 1 : 0;
    }

    @Override
    public int getDataSize() {
        // While more pages can load, the base class's count is used unchanged.
        if (canLoadMore()) {
            return super.getDataSize();
        } else {
            // Real items plus the footer. For example, 25 items with no more pages gives 26.
            return getRealDataSize() + getFooterCount();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The footer sits at the index just past the last real item. With 25 items, position 25 is
        // the footer.
        if (!canLoadMore() && position == getRealDataSize()) {
            return VIEW_TYPE_NO_MORE;
        }
        return super.getItemViewType(position);
    }

    @Override
    public void handlerViewHolder(BaseViewHolder holder, int position) {
        if (holder instanceof ThemeRankHolder) {
            ThemeRankHolder themeHolder = (ThemeRankHolder) holder;
            final IAttentionOption mData = getItem(position);

            themeHolder.recommendPic.setAlpha(imgAlpha);
            themeHolder.recommendName.setTextColor(textColor1);
            themeHolder.recommendPic.setAlpha(imgAlpha);
            if (mData instanceof FindTheme) {
                FindTheme mThemeData = (FindTheme) mData;
                if (mThemeData != null) {
                    // Name fallback order: theme_name rendered as HTML, then "主题" plus the theme
                    // id (id "123" gives "主题123"), then empty text. Rows are recycled, so every
                    // branch sets the text to clear the old value.
                    if (!TextUtils.isEmpty(mThemeData.getTheme_name())) {
                        themeHolder.recommendName.setText(Html.fromHtml(mThemeData.getTheme_name()));
                    } else {
                        if (!TextUtils.isEmpty(mThemeData.getTheme_id())) {
                            String theme_name = "主题" + mThemeData.getTheme_id();
                            themeHolder.recommendName.setText(theme_name);
                        } else {
                            themeHolder.recommendName.setText("");
                        }
                    }
                    // The text is cleared when empty so a recycled row does not keep another
                    // theme's description.
                    if (!TextUtils.isEmpty(mThemeData.getDesc())) {
                        themeHolder.recommendDesc.setText(mThemeData.getDesc());
                    } else {
                        themeHolder.recommendDesc.setText("");
                    }
                    // Positions 0, 1 and 2 get their own badges, and every later position shares
                    // rank100Res. The number text is position+1, so position 4 shows "5".
                    switch (position) {
                        case 0:
                            themeHolder.rankNum.setImageResource(rank1Res);
                            break;
                        case 1:
                            themeHolder.rankNum.setImageResource(rank2Res);
                            break;
                        case 2:
                            themeHolder.rankNum.setImageResource(rank3Res);
                            break;
                        default:
                            themeHolder.rankNum.setImageResource(rank100Res);
                            break;
                    }
                    themeHolder.rankNumDesc.setText((position + 1) + "");
                    // The follow icon reflects the current attention state. The button is
                    // re-enabled each time the row is bound.
                    boolean isFollowed = AttentionHelper.isStateFollowed(mData.getAttentionState());
                    themeHolder.attentionOperation.setEnabled(true);
                    if (isFollowed) {
                        themeHolder.attentionOperation.setImageResource(followedIconRes);
                    } else {
                        themeHolder.attentionOperation.setImageResource(followIconRes);
                    }
                    // The cover loads with the theme's default avatar as placeholder and rounded
                    // corners, and the fade animation is turned off.
                    imageManager.load(mThemeData.getPic())
                            .placeholder(defaultAvatarRes)
                            .bitmapTransform(roundedCorners)
                            .dontAnimate()
                            .into(themeHolder.recommendPic);
                }

                // The tag is shown only when the theme has a tag name. Otherwise it is removed
                // from the layout.
                if (!TextUtils.isEmpty(mThemeData.getTag_name())) {
                    themeHolder.tagView.setVisibility(View.VISIBLE);
                    themeHolder.tagView.setText(mThemeData.getTag_name());
                    themeHolder.tagView.setTextColor(focusTextColor);
                    themeHolder.tagView.setCompoundDrawablesWithIntrinsicBounds(themeMode == 0 ? R.mipmap.icon_recommend_tag : R.mipmap.icon_recommend_tag_night, 0, 0, 0);
                } else {
                    themeHolder.tagView.setVisibility(View.GONE);
                }

                // The count is formatted by TimeFormatUtils only when it is zero or more. A
                // negative count leaves this view as it was.
                if (mThemeData.getFansNum() >= 0) {
                    themeHolder.focusNum.setText(TimeFormatUtils.formatFollowerCount(mThemeData.getFansNum()));
                    themeHolder.focusNum.setTextColor(focusTextColor);
                    themeHolder.focusNum.setCompoundDrawablesWithIntrinsicBounds(themeMode == 0 ? R.mipmap.icon_recommend_user : R.mipmap.icon_recommend_user_night, 0, 0, 0);
                }
            }

        } else if (holder instanceof NoMoreHolder) {
            // The footer only needs its colours refreshed for the current theme.
            NoMoreHolder noMoreHolder = (NoMoreHolder) holder;
            noMoreHolder.noMoreText.setTextColor(textColor5);
            noMoreHolder.dividerLeft.setBackgroundColor(dividerColor);
            noMoreHolder.dividerRight.setBackgroundColor(dividerColor);
        }
    }

    @Override
    public BaseViewHolder obtainViewHolder(View itemView, int viewType) {
        if (viewType == VIEW_TYPE_NO_MORE) {
            // The footer gets no click listener.
            return new NoMoreHolder(itemView, null);
        }
        // This adapter receives the row's clicks through holderOnClickListener.
        return new ThemeRankHolder(itemView, this);
    }

    @Override
    public void initThemeMode(Context context, int themeMode) {
        // Base colours are set first. Only modes 0 and 1 change the fields below.
        super.initThemeMode(context, themeMode);
        switch (themeMode) {
            case 0:
                defaultAvatarRes = R.mipmap.default_icon_for_theme_avatar_small;
                textColorRes = R.color.c_999999;
                dividerColor = context.getResources().getColor(R.color.c_c2c2c2);
                focusTextColor = context.getResources().getColor(R.color.c_999999);
                // getIdentifier resolves by name at run time and returns 0 if no such mipmap
                // exists.
                rank1Res = context.getResources().getIdentifier("bg_theme_rank_1", "mipmap", context.getPackageName());
                rank2Res = context.getResources().getIdentifier("bg_theme_rank_2", "mipmap", context.getPackageName());
                rank3Res = context.getResources().getIdentifier("bg_theme_rank_3", "mipmap", context.getPackageName());
                rank100Res = context.getResources().getIdentifier("bg_theme_rank_100", "mipmap", context.getPackageName());
                followedIconRes = context.getResources().getIdentifier("feed_followed", "mipmap", context.getPackageName());
                followIconRes = context.getResources().getIdentifier("feed_follow", "mipmap", context.getPackageName());
                break;
            case 1:
                defaultAvatarRes = R.mipmap.default_icon_for_theme_avatar_small_night;
                textColorRes = R.color.c_555555;
                dividerColor = context.getResources().getColor(R.color.c_333333);
                focusTextColor = context.getResources().getColor(R.color.c_555555);
                rank1Res = context.getResources().getIdentifier("bg_theme_rank_1_night", "mipmap",  context.getPackageName());
                rank2Res = context.getResources().getIdentifier("bg_theme_rank_2_night", "mipmap", context.getPackageName());
                rank3Res = context.getResources().getIdentifier("bg_theme_rank_3_night", "mipmap", context.getPackageName());
                rank100Res = context.getResources().getIdentifier("bg_theme_rank_100_night", "mipmap", context.getPackageName());
                followedIconRes = context.getResources().getIdentifier("feed_followed_night", "mipmap", context.getPackageName());
                followIconRes = context.getResources().getIdentifier("feed_follow_night", "mipmap", context.getPackageName());
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemLayoutId(int viewType) {
        if (viewType == VIEW_TYPE_NO_MORE) {
            // Layout for the "no more" footer. Every other view type uses the rank item layout.
            return R.layout.ab_common_no_more;
        }
        return R.layout.item_theme_topic_rank;
    }

    @Override
    public boolean needShowLastToast() {
        return false;
    }

    @Override
    public void holderOnClickListener(View view, BaseViewHolder viewHolder, int position) {
        // Footer clicks carry no listener and are never handled here.
        if (viewHolder instanceof ThemeRankHolder) {
            IFind mData = getItem(position);
            if (mData instanceof FindTheme) {
                FindTheme mThemeData = (FindTheme) mData;
                if (mThemeData != null) {
                    switch (view.getId()) {
                        case R.id.attention_operation:
                            // A guest tapping follow is sent to login, and attention is not
                            // toggled.
                            if (LoginManager.getInstance().isGuest()) {
                                //未登录状态下点击关注，直接跳转登录
                                ActivityNavigator.startLoginWithSource(activity, false, "FROM_MAIN_ACTIVITY");
                            } else {
                                // The event is chosen from the state at click time, before
                                // toggleAttention runs: follow when the state is none, unfollow
                                // otherwise.
                                if (AttentionHelper.isStateNone(mThemeData.getAttentionState())) {
                                    //关注操作
                                    BlogApplication.sinaLogger.logEvent("Ztph", "Gzzt", "C", null);
                                } else {
                                    //取消关注操作
                                    BlogApplication.sinaLogger.logEvent("Ztph", "Qgzt", "C", null);
                                }
                                // AttentionHelper receives the clicked view, this adapter and the
                                // row position along with the theme.
                                AttentionHelper.toggleAttention(mThemeData, view, activity, this, position);
                            }
                            break;
                        // Tapping the card logs an event and opens the theme's page by id and
                        // name.
                        case R.id.layout_container:
                            BlogApplication.sinaLogger.logEvent("Ztph", "Ztcard", "C", null);
                            ActivityNavigator.startThemeInfo(activity, mThemeData.getTheme_id(), mThemeData.getTheme_name(), null);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Long clicks are ignored.
     */
    @Override
    public void holderOnLongClickListener(View view, BaseViewHolder viewHolder, int position) {

    }

    private class NoMoreHolder extends BaseViewHolder {
        TextView noMoreText;
        View dividerLeft;
        View dividerRight;

        private NoMoreHolder(View itemView, ViewHolderClickListener onItemClick) {
            super(itemView, onItemClick);
            noMoreText = itemView.findViewById(R.id.tv_no_more);
            dividerLeft = itemView.findViewById(R.id.divider_left);
            dividerRight = itemView.findViewById(R.id.divider_right);
        }
    }

    /**
     * Row views of one theme item. Only attentionOperation and layoutContainer forward clicks, and
     * their ids are the ones holderOnClickListener switches on.
     */
    public static class ThemeRankHolder extends BaseViewHolder{
        public View layoutContainer;
        public ImageView recommendPic;
        public TextView recommendName;
        public TextView recommendDesc;
        public ImageView attentionOperation;
        public TextView tagView;
        public TextView focusNum;
        public ImageView rankNum;
        public TextView rankNumDesc;

        public ThemeRankHolder(View itemView, ViewHolderClickListener onItemClick) {
            super(itemView, onItemClick);
            layoutContainer = itemView.findViewById(R.id.layout_container);
            recommendPic = itemView.findViewById(R.id.recommend_pic);
            recommendName = itemView.findViewById(R.id.recommend_name);
            recommendDesc = itemView.findViewById(R.id.recommend_desc);
            attentionOperation = itemView.findViewById(R.id.attention_operation);
            tagView = itemView.findViewById(R.id.tv_recommend_tag);
            focusNum = itemView.findViewById(R.id.tv_focus_num);
            rankNum = itemView.findViewById(R.id.rank_num);
            rankNumDesc = itemView.findViewById(R.id.rank_num_desc);

            attentionOperation.setOnClickListener(this);
            layoutContainer.setOnClickListener(this);
        }

    }

    /**
     * Adds extra space above the first row of the list and leaves the other rows' offsets to the
     * default.
     */
    public static class TopMarginDecoration extends RecyclerView.ItemDecoration {
        private final int topMargin;

        public TopMarginDecoration(int topMargin) {
            this.topMargin = topMargin;
        }

        public TopMarginDecoration(@NonNull Context context, @androidx.annotation.Dimension int id) {
            // Converts a dimension resource into whole pixels.
            this(context.getResources().getDimensionPixelSize(id));
        }


        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // NO_POSITION means the view has no adapter position, for example during removal, so
            // no offset is applied.
            int position = parent.getChildAdapterPosition(view);
            if (position == RecyclerView.NO_POSITION) {
                return;
            } else if (position == 0) {
                outRect.set(view.getPaddingLeft(), view.getPaddingTop() + topMargin, view.getPaddingRight(), view.getPaddingBottom());
            }

        }
    }
}

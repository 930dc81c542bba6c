/*
 * Renders the discovery list of topics in three row kinds: an entry card at row 0 with rank,
 * my-attention and create shortcuts, a topic card for each FindTheme, and a closing "no more" row
 * for a FindTheme whose viewType is TYPE_NO_MORE. getItemViewType picks the kind, getItemLayoutId
 * and obtainViewHolder turn it into a layout and holder, and handlerViewHolder fills that holder
 * with item data and theme colors. The icons, drawables and colors it reads are set by
 * initThemeMode, which HotThemeFragment.applyTheme calls again on a theme change before
 * notifyDataSetChanged. Clicks come back through holderOnClickListener, which opens screens or
 * hands follow toggling to AttentionHelper.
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
import com.sina.sinablog.models.jsonui.topic.FindTheme;
import com.sina.sinablog.models.jsonui.topic.IFind;
import com.sina.sinablog.ui.ActivityNavigator;
import com.sina.sinablog.ui.account.LoginManager;
import com.sina.sinablog.ui.base.BaseViewHolder;
import com.sina.sinablog.ui.base.list.BaseRecyclerAdapter;
import com.sina.sinablog.util.TimeFormatUtils;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/**
 * The adapter is itself the click listener that obtainViewHolder gives to DefaultHolder and
 * ThemeHolder; NoMoreHolder gets null instead.
 */
public class FindAdapter extends BaseRecyclerAdapter<BaseViewHolder, IFind> implements BaseViewHolder.ViewHolderClickListener {

    private static final String TAG = "g";
    /**
     * HotThemeFragment writes these same values into FindTheme.viewType to build placeholder rows,
     * and reportExposure compares row types against them to skip non-topic rows.
     */
    public static final int TYPE_DEFAULT = 3;// 推荐默认项
    public static final int TYPE_NO_MORE = 2;// 没有更多内容
    /**
     * Resource ids looked up by name in initThemeMode; getIdentifier yields 0 when no mipmap of
     * that name exists.
     */
    private int rankIcon1, rankIcon2, rankIcon3, rankIcon100, followedIcon, followIcon;
    /**
     * Top compound drawables for the entry card's three shortcuts, switched between day and night
     * selectors.
     */
    private int rankDrawable, attentionDrawable, createDrawable;
    /**
     * tagTextColor and dividerColor hold resolved color ints, while secondaryColor holds a color
     * resource id.
     */
    private int tagTextColor, dividerColor, secondaryColor;
    private Activity activity;
    private int defaultAvatarRes;
    /**
     * One rounded-corner transform shared by every picture load: radius 8, margin 0, all four
     * corners, drawing on Glide's bitmap pool.
     */
    private RoundedCornersTransformation cornerTransform;
    private com.bumptech.glide.RequestManager glideManager;

    public FindAdapter(Activity activity, int theme) {
        super(activity, theme);
        this.activity = activity;
        // Glide.with(activity) ties image requests to the activity's lifecycle.
        glideManager = com.bumptech.glide.Glide.with(activity);
        cornerTransform = new RoundedCornersTransformation(
                com.bumptech.glide.Glide.get(activity).getBitmapPool(),
                8, 0, RoundedCornersTransformation.CornerType.ALL);
    }


    @Override
    public int getItemViewType(int position) {
        // Row 0 is the entry card whatever item sits there; on refresh HotThemeFragment puts a
        // TYPE_DEFAULT cell first, so data index 0 and this row line up.
        if (position == 0) { // 首项固定为默认卡片
            return TYPE_DEFAULT;
        }
        // Only a FindTheme flagged TYPE_NO_MORE becomes the closing row; every other item takes
        // the base type, which obtainViewHolder maps to ThemeHolder.
        IFind entity = getItem(position);
        if (entity instanceof FindTheme) {
            FindTheme findTheme = ((FindTheme) entity);
            if (findTheme.viewType == TYPE_NO_MORE) {
                return TYPE_NO_MORE;
            }
        }
        return super.getItemViewType(position);
    }

    @SuppressWarnings({"UnnecessaryLocalVariable", "StringConcatenationInLoop"})
    @Override
    public void handlerViewHolder(BaseViewHolder viewHolder, int position) {
        if (viewHolder instanceof DefaultHolder) {
            // The entry card carries no item data; binding only applies the text color and the day
            // or night top drawables to its three shortcuts.
            DefaultHolder holder = (DefaultHolder) viewHolder;
            holder.rankView.setTextColor(textColor1);
            holder.createView.setTextColor(textColor1);
            holder.attentionView.setTextColor(textColor1);
            holder.rankView.setCompoundDrawablesWithIntrinsicBounds(0, rankDrawable, 0, 0);
            holder.createView.setCompoundDrawablesWithIntrinsicBounds(0, createDrawable, 0, 0);
            holder.attentionView.setCompoundDrawablesWithIntrinsicBounds(0, attentionDrawable, 0, 0);
            return;
        }

        if (viewHolder instanceof ThemeHolder) {
            ThemeHolder holder = (ThemeHolder) viewHolder;
            IFind entity = getItem(position);
            // Alpha and name color are set before the type check, so non-topic items still get
            // themed; they then return with the rest of the recycled holder left as it was.
            holder.picture.setAlpha(imgAlpha);
            holder.nameText.setTextColor(textColor1);
            if (entity == null || !(entity instanceof FindTheme)) { // 非话题
                return;
            }
            final FindTheme theme = (FindTheme) entity;
            if (theme != null) {
                // 标题
                if (!TextUtils.isEmpty(theme.getTheme_name())) {
                    holder.nameText.setText(Html.fromHtml(theme.getTheme_name()));
                } else if (!TextUtils.isEmpty(theme.getTheme_id())) {
                    String defaultName = "主题" + theme.getTheme_id();
                    holder.nameText.setText(defaultName);
                } else {
                    holder.nameText.setText("");
                }
                // 描述
                if (!TextUtils.isEmpty(theme.getDesc())) {
                    holder.descText.setText(theme.getDesc());
                } else {
                    holder.descText.setText("");
                }
                // Follow state is read from the entity each bind, and the button is re-enabled
                // every time because holders are reused across positions.
                boolean isAttention = AttentionHelper.isStateFollowed(entity.getAttentionState());
                // 关注按钮
                holder.attentionButton.setEnabled(true);
                if (isAttention) {
                    holder.attentionButton.setImageResource(followedIcon);
                } else {
                    holder.attentionButton.setImageResource(followIcon);
                }
                // 加载图片
                glideManager.load(theme.getPic()).placeholder(defaultAvatarRes).bitmapTransform(cornerTransform).dontAnimate().into(holder.picture);
                // 标签和粉丝量
                if (!TextUtils.isEmpty(theme.getTag_name())) {
                    holder.tagText.setVisibility(View.VISIBLE);
                    holder.tagText.setText(theme.getTag_name());
                    holder.tagText.setTextColor(tagTextColor);
                    holder.tagText.setCompoundDrawablesWithIntrinsicBounds(themeMode == 0 ? R.mipmap.icon_recommend_tag : R.mipmap.icon_recommend_tag_night, 0, 0, 0);
                } else { // 无标签时隐藏
                    holder.tagText.setVisibility(View.GONE);
                }
                // A negative fan count skips this block, leaving the view as the recycled holder
                // had it; zero and above are formatted by TimeFormatUtils.formatFollowerCount.
                if (entity.getFansNum() >= 0) {
                    holder.fansText.setText(TimeFormatUtils.formatFollowerCount(entity.getFansNum()));
                    holder.fansText.setTextColor(tagTextColor);
                    // drawableLeft 跟 TextColor 没有关系 要另外设置
                    holder.fansText.setCompoundDrawablesWithIntrinsicBounds(themeMode == 0 ? R.mipmap.icon_recommend_user : R.mipmap.icon_recommend_user_night, 0, 0, 0);
                }
            }
            return;
        }
        if (viewHolder instanceof NoMoreHolder) {
            NoMoreHolder holder = (NoMoreHolder) viewHolder;
            holder.emptyText.setTextColor(textColor5);
            holder.dividerLeft.setBackgroundColor(dividerColor);
            holder.dividerRight.setBackgroundColor(dividerColor);
            return;
        }
    }

    @Override
    public void holderOnClickListener(View v, BaseViewHolder holder, int position) {
        if (holder instanceof DefaultHolder) {
            // Entry card clicks are told apart by the id of the clicked shortcut; each opens its
            // screen and nothing else.
            switch (v.getId()) {
                case R.id.hot_theme_topic_default_rank: { // 排行
                    // 打开排行界面
                    ActivityNavigator.startTopicHotRank(activity);
                }
                break;
                case R.id.hot_theme_topic_default_attention: { // 关注
                    // 打开我的关注
                    ActivityNavigator.startMyThemeTopicAttention(activity);
                }
                break;
                case R.id.hot_theme_topic_default_create: { // 创建
                    // 打开创建界面
                    ActivityNavigator.startThemeCreateIfAllowed(activity);
                }
                break;
            }
            return;
        }
        if (holder instanceof ThemeHolder) {
            ThemeHolder themeHolder = (ThemeHolder) holder;
            IFind entity = getItem(position);
            // Clicks on a non-topic row are ignored; for a topic the clicked view id decides
            // between opening details and toggling follow.
            if (entity != null && (entity instanceof FindTheme)) { // 非话题不处理
                FindTheme theme = (FindTheme) entity;
                if (theme != null) {
                    switch (v.getId()) {
                        case R.id.layout_container: {// 条目本身的点击回调
                            BlogApplication.sinaLogger.logEvent("Zt", "Ztcard", "C", null);
                            // Opens the topic detail screen with its id and name after logging the
                            // card click.
                            ActivityNavigator.startThemeInfo(activity, theme.getTheme_id(), theme.getTheme_name(), null);
                        }
                        break;
                        case R.id.attention_operation: {// 关注按钮不同状态的操作
                            // Guests are sent to login instead, and nothing is logged or toggled.
                            if (LoginManager.getInstance().isGuest()) { // 未登录时跳转登录
                                ActivityNavigator.startLoginWithSource(activity, false, "FROM_MAIN_ACTIVITY");
                                return;
                            }
                            // The logged event depends on the state before toggling: a state of
                            // none logs the follow event, any other state logs the unfollow event.
                            if (AttentionHelper.isStateNone(theme.getAttentionState())) {
                                BlogApplication.sinaLogger.logEvent("Zt", "Gzzt", "C", null);
                            } else {
                                BlogApplication.sinaLogger.logEvent("Zt", "Qgzt", "C", null);
                            }
                            // The toggle gets the clicked view, this adapter and the row position
                            // along with the theme.
                            AttentionHelper.toggleAttention(theme, v, activity, this, position);
                        }
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void holderOnLongClickListener(View v, BaseViewHolder holder, int position) {

    }

    @Override
    public boolean needShowLastToast() {
        return false;
    }

    @SuppressWarnings("UnusedParameters")
    @Override
    public void initThemeMode(Context context, int themeMode) {
        // The base class runs first; a themeMode other than 0 or 1 matches neither case and leaves
        // every field below as it was, which is 0 before the first call.
        super.initThemeMode(context, themeMode);
        switch (themeMode) {
            case 0: // 日间
                defaultAvatarRes = R.mipmap.default_icon_for_theme_avatar_small;
                dividerColor = context.getResources().getColor(R.color.c_c2c2c2);
                secondaryColor = R.color.c_999999;
                tagTextColor = context.getResources().getColor(R.color.c_999999);
                // Day mode looks up the plain icon names; night mode below looks up the same names
                // with a "_night" suffix.
                rankIcon1 = context.getResources().getIdentifier("bg_theme_rank_1", "mipmap", context.getPackageName());
                rankIcon2 = context.getResources().getIdentifier("bg_theme_rank_2", "mipmap", context.getPackageName());
                rankIcon3 = context.getResources().getIdentifier("bg_theme_rank_3", "mipmap", context.getPackageName());
                rankIcon100 = context.getResources().getIdentifier("bg_theme_rank_100", "mipmap", context.getPackageName());
                followedIcon = context.getResources().getIdentifier("feed_followed", "mipmap", context.getPackageName());
                followIcon = context.getResources().getIdentifier("feed_follow", "mipmap", context.getPackageName());
                rankDrawable = R.drawable.selector_theme_topic_rank_item;
                attentionDrawable = R.drawable.selector_theme_topic_my_attention_item;
                createDrawable = R.drawable.selector_theme_topic_create_item;
                break;
            case 1: // 夜间
                defaultAvatarRes = R.mipmap.default_icon_for_theme_avatar_small_night;
                dividerColor = context.getResources().getColor(R.color.c_333333);
                secondaryColor = R.color.c_555555;
                tagTextColor = context.getResources().getColor(R.color.c_555555);
                rankIcon1 = context.getResources().getIdentifier("bg_theme_rank_1_night", "mipmap", context.getPackageName());
                rankIcon2 = context.getResources().getIdentifier("bg_theme_rank_2_night", "mipmap", context.getPackageName());
                rankIcon3 = context.getResources().getIdentifier("bg_theme_rank_3_night", "mipmap", context.getPackageName());
                rankIcon100 = context.getResources().getIdentifier("bg_theme_rank_100_night", "mipmap", context.getPackageName());
                followedIcon = context.getResources().getIdentifier("feed_followed_night", "mipmap", context.getPackageName());
                followIcon = context.getResources().getIdentifier("feed_follow_night", "mipmap", context.getPackageName());
                rankDrawable = R.drawable.selector_theme_topic_rank_item_night;
                attentionDrawable = R.drawable.selector_theme_topic_my_attention_item_night;
                createDrawable = R.drawable.selector_theme_topic_create_item_night;
                break;
        }
    }

    /**
     * Both the whole card and the follow button send clicks to the listener given here, which
     * obtainViewHolder sets to the adapter, so holderOnClickListener tells them apart by view id.
     */
    protected class ThemeHolder extends BaseViewHolder {
        public View container;
        public ImageView picture, attentionButton;
        public TextView nameText, descText;
        private TextView tagText, fansText;

        public ThemeHolder(View itemView, ViewHolderClickListener clickListener) {
            super(itemView, clickListener);
            container = itemView.findViewById(R.id.layout_container);
            picture = (ImageView) itemView.findViewById(R.id.recommend_pic);
            nameText = (TextView) itemView.findViewById(R.id.recommend_name);
            descText = (TextView) itemView.findViewById(R.id.recommend_desc);
            attentionButton = (ImageView) itemView.findViewById(R.id.attention_operation);
            tagText = (TextView) itemView.findViewById(R.id.tv_recommend_tag);
            fansText = (TextView) itemView.findViewById(R.id.tv_focus_num);
            attentionButton.setOnClickListener(this);
            container.setOnClickListener(this);
        }

    }

    @Override
    public int getItemLayoutId(int viewType) {
        // Any type other than TYPE_NO_MORE and TYPE_DEFAULT gets the topic card layout.
        if (viewType == TYPE_NO_MORE) {
            return R.layout.ab_common_no_more;
        }
        if (viewType == TYPE_DEFAULT) {
            return R.layout.item_hot_topic_theme_default;
        }
        return R.layout.item_theme_topic_rank;
    }

    @Override
    public BaseViewHolder obtainViewHolder(View view, int viewType) {
        if (viewType == TYPE_NO_MORE) {
            // The closing row gets no click listener.
            return new NoMoreHolder(view, null);
        }
        if (viewType == TYPE_DEFAULT) {
            return new DefaultHolder(view, this);
        }
        return new ThemeHolder(view, this);
    }

    /**
     * The entry card holder; its three shortcuts each forward clicks to the adapter.
     */
    private class DefaultHolder extends BaseViewHolder {

        private TextView rankView, attentionView, createView;

        public DefaultHolder(View itemView, ViewHolderClickListener clickListener) {
            super(itemView, clickListener);
            rankView = (TextView) itemView.findViewById(R.id.hot_theme_topic_default_rank);
            attentionView = (TextView) itemView.findViewById(R.id.hot_theme_topic_default_attention);
            createView = (TextView) itemView.findViewById(R.id.hot_theme_topic_default_create);
            rankView.setOnClickListener(this);
            attentionView.setOnClickListener(this);
            createView.setOnClickListener(this);
        }

        /**
         * This constructor looks up no child views, so rankView, attentionView and createView stay
         * null.
         */
        public DefaultHolder(View view, ViewHolderClickListener clickListener, boolean isHeader) {
            super(view, clickListener, isHeader);
        }
    }

    /**
     * Holds the closing row's label and its two dividers, which handlerViewHolder recolors for the
     * theme.
     */
    private class NoMoreHolder extends BaseViewHolder {
        TextView emptyText;
        View dividerLeft, dividerRight;

        private NoMoreHolder(View view, ViewHolderClickListener clickListener) {
            super(view, clickListener);
            this.emptyText = (TextView) view.findViewById(R.id.tv_no_more);
            this.dividerLeft = view.findViewById(R.id.divider_left);
            this.dividerRight = view.findViewById(R.id.divider_right);
        }

    }
}

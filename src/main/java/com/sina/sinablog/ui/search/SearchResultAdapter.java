/*
 * Shows mixed search results in one RecyclerView list: section headers, users, themes and
 * articles, all held as IRecommend items. getItemViewType picks a view type from each item's
 * runtime class, and for SearchArticle also from its header_type. getItemLayoutId and
 * obtainViewHolder then turn that type into a layout and a holder. handlerViewHolder binds the
 * item and highlights the keyword from setKeyword in titles and text. Taps arrive in
 * holderOnClickListener, which opens the matching screen or toggles follow state, sending guests
 * to login first, while the theme mode given to the constructor picks day or night images and
 * accent colors throughout.
 */
package com.sina.sinablog.ui.search;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.customview.ProgressView;
import com.sina.sinablog.models.jsonui.SearchArticle;
import com.sina.sinablog.models.jsonui.topic.IRecommend;
import com.sina.sinablog.models.jsonui.topic.RecommendTheme;
import com.sina.sinablog.models.jsonui.topic.RecommendUser;
import com.sina.sinablog.ui.ActivityNavigator;
import com.sina.sinablog.ui.account.LoginManager;
import com.sina.sinablog.ui.base.BaseViewHolder;
import com.sina.sinablog.ui.base.list.BaseRecyclerAdapter;
import com.sina.sinablog.ui.find.AttentionHelper;
import com.sina.sinablog.ui.home.FeedViewHolders.ArticleFeedViewHolder;

import jp.wasabeef.glide.transformations.CropCircleTransformation;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/**
 * Description: 搜索结果适配器
 */

public class SearchResultAdapter extends BaseRecyclerAdapter<BaseViewHolder, IRecommend> implements BaseViewHolder.ViewHolderClickListener {
    private static final String TAG = "d";

    /**
     * View-type ids returned by getItemViewType and read by getItemLayoutId and obtainViewHolder;
     * the three methods must agree on them, and any other type falls back to the superclass type,
     * for which no layout or holder is given here.
     */
    private static final int TYPE_HEADER = 2;
    private static final int TYPE_USER = 3;
    private static final int TYPE_THEME = 4;
    private static final int TYPE_ARTICLE = 5;

    /**
     * Used for string and color lookups, the Glide request manager and launching other screens.
     */
    private Activity activity;
    /**
     * The same value is passed to super; 0 selects the resources without the _night suffix
     * (placeholders, VIP icons, accent color) and any other value selects the night ones.
     */
    private int themeMode;
    /**
     * Starts as an empty string, so highlighting and the more-results searches get a non-null
     * keyword unless setKeyword is called with null.
     */
    private String keyword = "";

    //glide
    private RequestManager glideManager;
    private CropCircleTransformation avatarTransform;
    private RoundedCornersTransformation cornersTransform;

    public SearchResultAdapter(Activity activity, int mode) {
        super(activity, mode);
        this.activity = activity;
        this.themeMode = mode;

        // Request manager tied to the activity, reused for every user and theme avatar load in
        // handlerViewHolder.
        glideManager = Glide.with(activity);
        // Both transforms share Glide's bitmap pool; user avatars are cropped to circles, and
        // theme pictures get corners rounded with radius 20 and margin 0 on all four corners.
        avatarTransform = new CropCircleTransformation(Glide.get(activity).getBitmapPool());
        cornersTransform = new RoundedCornersTransformation(Glide.get(activity).getBitmapPool(), 20, 0,
                RoundedCornersTransformation.CornerType.ALL);
    }

    public String getKeyword() {
        return keyword;
    }

    /**
     * Set this before the list is bound; rows already on screen keep their old highlight until
     * they are bound again.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * Binds one row by testing the holder's class and casting getItem(pos) to the model that
     * getItemViewType matched to that holder; a null item leaves the holder untouched.
     */
    @Override
    public void handlerViewHolder(BaseViewHolder holder, int pos) {
        // 这是容器Holder
        if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
            SearchArticle root = (SearchArticle) getItem(pos);
            if (root != null) {
                // Header types come in pairs: 10 and 20 show the user or theme title with the more
                // button, and 11 and 21 show the same title without it. 31 shows the blog title
                // without the button, and any other value leaves title and button as they were.
                // Example: header_type 20 shows the theme title with a visible more button, which
                // holderOnClickListener maps to the more-themes search.
                switch (root.getHeader_type()) {
                    case 11:
                        headerHolder.title.setText(R.string.search_hint_user);
                        headerHolder.moreButton.setVisibility(View.GONE);
                        break;
                    case 10:
                        headerHolder.title.setText(R.string.search_hint_user);
                        headerHolder.moreButton.setVisibility(View.VISIBLE);
                        break;
                    case 21:
                        headerHolder.title.setText(R.string.search_hint_theme);
                        headerHolder.moreButton.setVisibility(View.GONE);
                        break;
                    case 20:
                        headerHolder.title.setText(R.string.search_hint_theme);
                        headerHolder.moreButton.setVisibility(View.VISIBLE);
                        break;
                    case 31:
                        headerHolder.title.setText(R.string.search_hint_blog);
                        headerHolder.moreButton.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }

                // Only a header at the very top of the list shows its divider, painted with the
                // inherited groundColor; headers further down hide it.
                if (pos == 0) {
                    headerHolder.divider.setVisibility(View.VISIBLE);
                    headerHolder.divider.setBackgroundColor(groundColor);
                } else {
                    headerHolder.divider.setVisibility(View.GONE);
                }
            }
        } else if (holder instanceof UserViewHolder) {
            // 用户的Holder
            UserViewHolder userHolder = (UserViewHolder) holder;
            RecommendUser user = (RecommendUser) getItem(pos);
            if (user != null) {
                //设置属性
                userHolder.dividerView.setBackgroundColor(dividerColor);
                userHolder.nameView.setTextColor(textColor1);
                if (!TextUtils.isEmpty(user.getTitle())) {
                    // Html.fromHtml(...).toString() strips the markup, so the keyword is matched
                    // against plain text.
                    highlightText(userHolder.nameView, getKeyword(), Html.fromHtml(user.getTitle()).toString(), themeMode);
                } else {
                    userHolder.nameView.setText("");
                }
                // An empty resume hides the line entirely, and a non-empty one is shown again, so
                // a recycled holder cannot keep a hidden or stale resume.
                if (TextUtils.isEmpty(user.getResume())) {
                    userHolder.resumeView.setVisibility(View.GONE);
                } else {
                    userHolder.resumeView.setText(Html.fromHtml(user.getResume()));
                    userHolder.resumeView.setVisibility(View.VISIBLE);
                    userHolder.resumeView.setTextColor(textColor2);
                }

                if (user.getIs_attention_by() == 1) {
                    //互相关注
                    userHolder.attentionButton.setTextOff(activity.getString(R.string.attention_each_other));
                } else {
                    //已关注
                    userHolder.attentionButton.setTextOff(activity.getString(R.string.allready_attention));
                }
                setVipIcon(userHolder.vipIcon, user.getVip_type());
                // The follow state drives the button: isAdder is true only for the value 110, and
                // the second flag is true for every state that AttentionHelper.isStateNone does
                // not treat as none.
                int state = user.getIs_attention();
                boolean isAdder = (state == 110);
                // The off label depends on is_attention_by, which the click callback rewrites
                // before notifyItemChanged, so rebinding after a toggle refreshes this text.
                userHolder.attentionButton.setTextOff(user.getIs_attention_by() == 1 ? "互相关注" : "已关注");
                userHolder.attentionButton.updateUI(isAdder, !AttentionHelper.isStateNone(state));
                userHolder.attentionButton.setmIconAdd(attentionAddIcon);
                userHolder.attentionButton.setTextOnColor(attentionTextColor);
                userHolder.attentionButton.setTextOffColor(R.color.c_666666);
                userHolder.attentionButton.setBackgroundResource(attentionResId);
                // dontAnimate skips Glide's fade for user avatars, and the placeholder is the day
                // or night default avatar depending on themeMode.
                glideManager.load(user.getPic()).bitmapTransform(avatarTransform).dontAnimate()
                        .placeholder(themeMode == 0 ? R.mipmap.default_icon_for_user_avatar_small : R.mipmap.default_icon_for_user_avatar_small_night)
                        .into(userHolder.avatar);
                // imgAlpha comes from the base adapter and is applied on every bind, because
                // holders are recycled across rows.
                userHolder.avatar.setAlpha(imgAlpha);
            }
        } else if (holder instanceof ThemeViewHolder) {
            // 主题的Holder
            ThemeViewHolder themeHolder = (ThemeViewHolder) holder;
            RecommendTheme theme = (RecommendTheme) getItem(pos);
            if (theme != null) {
                //设置属性
                themeHolder.divider.setBackgroundColor(dividerColor);
                themeHolder.title.setTextColor(textColor1);
                if (!TextUtils.isEmpty(theme.getTitle())) {
                    highlightText(themeHolder.title, getKeyword(), Html.fromHtml(theme.getTitle()).toString(), themeMode);
                } else {
                    themeHolder.title.setText("");
                }
                // Empty content clears the text instead of hiding the view, unlike the user
                // resume.
                if (!TextUtils.isEmpty(theme.getContent(activity))) {
                    themeHolder.content.setText(Html.fromHtml(theme.getContent(activity)));
                } else {
                    themeHolder.content.setText("");
                }
                themeHolder.content.setTextColor(textColor2);
                // Themes read is_focus but use the same rule as users: 110 sets isAdder, and
                // isStateNone decides the second flag.
                int state = theme.getIs_focus();
                boolean isAdder = (state == 110);
                themeHolder.attentionButton.updateUI(isAdder, !AttentionHelper.isStateNone(state));
                themeHolder.attentionButton.setmIconAdd(attentionAddIcon);
                themeHolder.attentionButton.setTextOnColor(attentionTextColor);
                themeHolder.attentionButton.setTextOffColor(R.color.c_666666);
                themeHolder.attentionButton.setBackgroundResource(attentionResId);
                glideManager.load(theme.getPic()).bitmapTransform(cornersTransform)
                        .placeholder(themeMode == 0 ? R.mipmap.default_icon_for_theme_avatar_small : R.mipmap.default_icon_for_theme_avatar_small_night)
                        .into(themeHolder.avatar);
                themeHolder.avatar.setAlpha(imgAlpha);
            }
        } else if (holder instanceof ArticleFeedViewHolder) {
            // 文章的Holder
            ArticleFeedViewHolder articleHolder = (ArticleFeedViewHolder) holder;
            SearchArticle article = (SearchArticle) getItem(pos);
            if (article != null) {
                // The title color is only set when there is a title; an empty title just clears
                // the text.
                if (TextUtils.isEmpty(article.getTitle())) {
                    articleHolder.articleTitleView.setText("");
                } else {
                    articleHolder.articleTitleView.setTextColor(textColor1);
                    highlightText(articleHolder.articleTitleView, getKeyword(), Html.fromHtml(article.getTitle()).toString(), themeMode);
                }
                if (TextUtils.isEmpty(article.getContent(activity))) {
                    articleHolder.articleDescView.setText("");
                } else {
                    articleHolder.articleDescView.setTextColor(textColor2);
                    // After the HTML is stripped, every full-width ideographic space (U+3000) is
                    // removed, so indentation in the article body does not show in the snippet.
                    highlightText(articleHolder.articleDescView, getKeyword(), Html.fromHtml(article.getContent(activity)).toString().replace("\u3000", ""), themeMode);
                }
                // Without a nickname the row shows a fixed label followed by the uid, for example
                // uid 42 gives the label then 42.
                if (TextUtils.isEmpty(article.getNick())) {
                    String str = "用户" + article.getUid();
                    articleHolder.userNameView.setText(str);
                } else {
                    articleHolder.userNameView.setText(article.getNick());
                    articleHolder.userNameView.setTextColor(textColor1);
                }
                // The picture frame is hidden on every bind, so search article rows show text
                // only.
                articleHolder.articlePicFrame.setVisibility(View.GONE);
                //修改分隔条颜色
                articleHolder.dividerView.setVisibility(View.VISIBLE);
                articleHolder.dividerView.setBackgroundColor(dividerColor);
            }
        }
    }

    /**
     * Dispatches on the holder class as binding does; view is the tapped view, so its id tells an
     * action button from a tap on the rest of the row.
     */
    @Override
    public void holderOnClickListener(View view, BaseViewHolder holder, int pos) {
        // 这是容器Holder
        if (holder instanceof HeaderViewHolder) {
            SearchArticle model = (SearchArticle) getItem(pos);
            // Only the more button acts, and only types 10 and 20 open a further search with the
            // current keyword; these are the two types whose button binding made visible.
            if (view.getId() == R.id.item_search_more && model != null) {
                // 点击查看更多
                switch (model.getHeader_type()) {
                    case 10:
                        ActivityNavigator.startSearchMoreUser(activity, getKeyword());
                        break;
                    case 20:
                        ActivityNavigator.startSearchMoreTheme(activity, getKeyword());
                        break;
                    default:
                        break;
                }
            }
        } else if (holder instanceof UserViewHolder) {
            // 用户的Holder
            final RecommendUser user = (RecommendUser) getItem(pos);
            if (user != null) {
                if (view.getId() == R.id.atv_item_search_attention) {
                    // Guests are sent to login with a source tag and the method returns before
                    // anything is logged or toggled.
                    if (LoginManager.getInstance().isGuest()) {
                        ActivityNavigator.startLoginWithSource(activity, false, "FROM_SEARCH_RESULT_ADAPTER");
                        return;
                    }
                    // Logging runs before the toggle and reads the current state: a none state
                    // logs two follow events, and any other state logs one cancel event; the
                    // follow and cancel events are tagged with the target id.
                    if (AttentionHelper.isStateNone(user.getAttentionState())) {
                        BlogApplication.sinaLogger.logEvent("", "", "BS_SEARCH_USER_ATTENTION_CLICK", null);
                        BlogApplication.sinaLogger.logEvent("ssjg", "", "BS_USER_ATTENTION_ALL_CLICK",
                                new String[][]{{"blog_uid", user.getAttentionOptionId()}});
                    } else {
                        BlogApplication.sinaLogger.logEvent("ssjg", "", "BS_ATT_USER_CNL_CLK",
                                new String[][]{{"blog_uid", user.getAttentionOptionId()}});
                    }
                    // When the helper reports back, onResultWithState stores the returned state in
                    // is_attention_by and onResult does not. Both then rebind the row at the
                    // clicked position, so the button redraws with its new label.
                    AttentionHelper.toggleAttentionWithCallback(user, view, activity, new AttentionHelper.AttentionCallback() {
                        @Override
                        public void onResultWithState(boolean state, int attState) {
                            user.setIs_attention_by(attState);
                            notifyItemChanged(pos);
                        }

                        @Override
                        public void onResult(boolean b) {
                            notifyItemChanged(pos);
                        }
                    });
                } else {
                    //用户层
                    ActivityNavigator.startUserCenter(view.getContext(), user.getUid());
                }
            }
        } else if (holder instanceof ThemeViewHolder) {
            // 主题的Holder
            RecommendTheme theme = (RecommendTheme) getItem(pos);
            if (theme != null) {
                // Same guest check and before-toggle logging as the user branch, keyed by the
                // theme's attention id.
                if (view.getId() == R.id.attention_operation) {
                    if (LoginManager.getInstance().isGuest()) {
                        ActivityNavigator.startLoginWithSource(activity, false, "FROM_SEARCH_RESULT_ADAPTER");
                        return;
                    }
                    if (AttentionHelper.isStateNone(theme.getAttentionState())) {
                        BlogApplication.sinaLogger.logEvent("", "", "BS_SEARCH_TOPIC_ATTENTION_CLICK", null);
                        BlogApplication.sinaLogger.logEvent("ssjg", "", "BS_TOPIC_ATTENTION_ALL_CLICK",
                                new String[][]{{"channel_id ", theme.getAttentionOptionId()}});
                    } else {
                        BlogApplication.sinaLogger.logEvent("ssjg", "", "BS_ATT_TOPIC_CNL_CLK",
                                new String[][]{{"channel_id ", theme.getAttentionOptionId()}});
                    }
                    // Themes use the toggle overload that takes this adapter and the position
                    // instead of a callback.
                    AttentionHelper.toggleAttention(theme, view, activity, this, pos);
                } else {
                    //主题详情
                    ActivityNavigator.startThemeInfo(activity, theme.getTheme_id(), theme.getTheme_name(), theme.getCreate_uid());
                }
            }
        } else if (holder instanceof ArticleFeedViewHolder) {
            // 文章的Holder
            SearchArticle article = (SearchArticle) getItem(pos);
            // A tap anywhere on an article row opens the reader with the article id and its
            // content.
            if (article != null) {
                //文章层
                ActivityNavigator.startReaderPageWithNumber(activity, article.getArticle_id(),
                        "", article.getContent(activity), 0);
            }
        }
    }

    /**
     * Long presses are ignored for every row type.
     */
    @Override
    public void holderOnLongClickListener(View view, BaseViewHolder holder, int position) {

    }

    /**
     * Delegates to HighlightHelper with the accent color for the mode, 0 for day and anything else
     * for night; the final argument is always true here.
     */
    private void highlightText(TextView v, String highlight, String content, int mode) {
        if (mode == 0) {
            HighlightHelper.highlightKeyword(v, activity.getResources().getColor(R.color.color_accent),
                    highlight, content, true);
        } else {
            HighlightHelper.highlightKeyword(v, activity.getResources().getColor(R.color.color_accent_night),
                    highlight, content, true);
        }
    }

    /**
     * 1 shows the yellow icon and 2 the blue one, each in its day or night variant; 0 and every
     * other value hide the view. Every branch sets visibility, so a recycled holder never keeps a
     * stale icon.
     */
    private void setVipIcon(ImageView iconView, int vipType) {
        switch (vipType) {
            case 0:
                iconView.setVisibility(View.GONE);
                break;
            case 1:
                if (themeMode == 0) {
                    iconView.setImageResource(R.mipmap.vip_yellow_big_icon);
                } else {
                    iconView.setImageResource(R.mipmap.vip_yellow_big_icon_night);
                }
                iconView.setVisibility(View.VISIBLE);
                break;
            case 2:
                if (themeMode == 0) {
                    iconView.setImageResource(R.mipmap.vip_blue_big_icon);
                } else {
                    iconView.setImageResource(R.mipmap.vip_blue_big_icon_night);
                }
                iconView.setVisibility(View.VISIBLE);
                break;
            default:
                iconView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Example: a SearchArticle with header_type 31 gives TYPE_HEADER, and one with header_type 0
     * gives TYPE_ARTICLE. A null item or any other class falls back to the superclass type.
     */
    @Override
    public int getItemViewType(int position) {
        IRecommend iRecommend = getItem(position);
        if (iRecommend != null) {
            if (iRecommend instanceof RecommendUser) {
                // 用户
                return TYPE_USER;
            } else if (iRecommend instanceof RecommendTheme) {
                // 主题
                return TYPE_THEME;
            } else if (iRecommend instanceof SearchArticle) {
                // Section headers are SearchArticle objects too, told apart only by a positive
                // header_type.
                if (((SearchArticle) iRecommend).getHeader_type() > 0) {
                    // 头部
                    return TYPE_HEADER;
                } else {
                    // 文章
                    return TYPE_ARTICLE;
                }
            }
        }
        return super.getItemViewType(position);
    }

    /**
     * Returns null for any type other than the four defined here, so only those types may reach
     * this method.
     */
    @Override
    public BaseViewHolder obtainViewHolder(View itemView, int viewType) {
        if (viewType == TYPE_HEADER) {
            // 容器Holder
            return new HeaderViewHolder(itemView, this);
        } else if (viewType == TYPE_USER) {
            // 用户的Holder
            return new UserViewHolder(itemView, this);
        } else if (viewType == TYPE_THEME) {
            // 主题的Holder
            return new ThemeViewHolder(itemView, this);
        } else if (viewType == TYPE_ARTICLE) {
            // 文章的Holder(等同于feed流布局)
            return new ArticleFeedViewHolder(itemView, this, true, false);
        } else {
            return null;
        }
    }

    /**
     * Returns -1 for any type outside the four defined here; it must stay in step with
     * obtainViewHolder.
     */
    @Override
    public int getItemLayoutId(int viewType) {
        if (viewType == TYPE_HEADER) {
            // 头部
            return R.layout.item_search_header;
        } else if (viewType == TYPE_USER) {
            // 用户
            return R.layout.item_search_user;
        } else if (viewType == TYPE_THEME) {
            // 主题
            return R.layout.item_my_theme;
        } else if (viewType == TYPE_ARTICLE) {
            // 文章
            return R.layout.item_feed_list;
        }
        return -1;
    }
    // ------------------- viewHolder  -------------------

    static class HeaderViewHolder extends BaseViewHolder {

        /**
         * Shown only when the header is the first row, see handlerViewHolder.
         */
        private View divider;

        private TextView title;

        private TextView moreButton;

        /**
         * Only the more button gets the holder as its click listener, and holderOnClickListener
         * recognises it by the id item_search_more.
         */
        private HeaderViewHolder(View itemView, ViewHolderClickListener listener) {
            super(itemView, listener);

            divider = itemView.findViewById(R.id.divider);
            title = (TextView) itemView.findViewById(R.id.item_fixed_title);
            moreButton = (TextView) itemView.findViewById(R.id.item_search_more);
            moreButton.setOnClickListener(this);
        }
    }

    /**
     * 搜索主题
     */
    static class ThemeViewHolder extends BaseViewHolder {

        private ImageView avatar;

        private TextView title, content;

        private ProgressView attentionButton;

        private View divider;

        /**
         * The follow button registers the holder as its listener, so its taps reach
         * holderOnClickListener with the id attention_operation.
         */
        private ThemeViewHolder(View itemView, ViewHolderClickListener listener) {
            super(itemView, listener);

            avatar = (ImageView) itemView.findViewById(R.id.iv_avatar);
            title = (TextView) itemView.findViewById(R.id.tv_title);
            content = (TextView) itemView.findViewById(R.id.tv_content);
            attentionButton = (ProgressView) itemView.findViewById(R.id.attention_operation);
            attentionButton.setOnClickListener(this);
            divider = itemView.findViewById(R.id.divider_line);
        }
    }

    /**
     * 搜索用户
     */
    static class UserViewHolder extends BaseViewHolder {

        private ImageView avatar;

        private ImageView vipIcon;

        private TextView nameView;

        private TextView resumeView;

        private ProgressView attentionButton;

        private View dividerView;

        /**
         * The follow button registers the holder as its listener, so its taps reach
         * holderOnClickListener with the id atv_item_search_attention; other ids open the user
         * page.
         */
        private UserViewHolder(View itemView, ViewHolderClickListener listener) {
            super(itemView, listener);

            avatar = (ImageView) itemView.findViewById(R.id.iv_item_search_user_head);
            vipIcon = (ImageView) itemView.findViewById(R.id.iv_item_search_user_vip);
            nameView = (TextView) itemView.findViewById(R.id.tv_item_search_user_name);
            resumeView = (TextView) itemView.findViewById(R.id.tv_item_search_user_resume);
            attentionButton = (ProgressView) itemView.findViewById(R.id.atv_item_search_attention);
            attentionButton.setOnClickListener(this);
            dividerView = itemView.findViewById(R.id.divider_line);
        }
    }
}

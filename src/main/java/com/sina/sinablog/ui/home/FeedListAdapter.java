/*
 * Drives the home feed RecyclerView. It maps adapter positions to FeedChannel items, picks a view
 * type and holder for each row, and binds article cards with theme-dependent colours and Glide
 * images. Besides article rows, the list can hold a carousel header at position 0 and an
 * empty-state row. For the channel whose tag id is "11" it also holds a refresh tip and horizontal
 * user and theme recommendation rows placed among the articles. getItemViewType, getFeedChannel
 * and getTopItemCount must agree on where these extra rows sit. Nested holders load recommendation
 * cards through FindDataLoader, keeping at most six cards, and route clicks back through
 * holderOnClickListener.
 */
package com.sina.sinablog.ui.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.Html;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Transformation;
import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.config.SinaThumbnailLoader;
import com.sina.sinablog.database.FeedTable;
import com.sina.sinablog.database.RecommendListDao;
import com.sina.sinablog.cache.channel.ChannelTagDao;
import com.sina.sinablog.models.jsondata.topic.DataGetFindBaseList;
import com.sina.sinablog.models.jsonui.FeedChannel;
import com.sina.sinablog.models.jsonui.FocusInfo;
import com.sina.sinablog.models.jsonui.topic.ChannelTag;
import com.sina.sinablog.models.jsonui.topic.FindTheme;
import com.sina.sinablog.models.jsonui.topic.FindUser;
import com.sina.sinablog.models.jsonui.topic.IFind;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.network.RequestAction;
import com.sina.sinablog.ui.ActivityNavigator;
import com.sina.sinablog.ui.account.LoginManager;
import com.sina.sinablog.ui.base.BaseViewHolder;
import com.sina.sinablog.ui.base.list.BaseRecyclerAdapter;
import com.sina.sinablog.ui.find.AttentionHelper;
import com.sina.sinablog.ui.find.AttentionRecommendActivity;
import com.sina.sinablog.ui.find.FindDataLoader;
import com.sina.sinablog.ui.guide2.DisplayUtils;
import com.sina.sinablog.ui.home.channel.ProgramFragment;
import com.sina.sinablog.ui.home.focus.CirclePageIndicator;
import com.sina.sinablog.ui.home.focus.FocusPagerAdapter;
import com.sina.sinablog.ui.home.focus.FocusPagerView;
import com.sina.sinablog.util.DisplayUtil;
import com.sina.sinablog.util.Logger;
import com.sina.sinablog.util.TimeFormatUtils;
import com.sina.sinablog.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class FeedListAdapter extends BaseRecyclerAdapter<BaseViewHolder, FeedChannel> implements BaseViewHolder.ViewHolderClickListener {
    public static final String TAG = "b";
    /**
     * View-type ids that getItemViewType returns and that getItemLayoutId and obtainViewHolder map
     * to layouts and holders; any other value comes from the superclass and falls into their
     * default branches.
     */
    private static final int TYPE_HEADER = 2, TYPE_THEME_HEADER = 3, TYPE_EMPTY = 4, TYPE_SIGN = 5,
                             TYPE_USER_HEADER = 6, TYPE_SERIAL = 7, TYPE_REFRESH_TIP = 8;
    /**
     * setChannelTag compares the channel tag id with this value to decide whether the
     * recommendation rows are inserted.
     */
    private static final String TAG_ID_FOLLOW = "11";
    private final int focusSlot = 1,
            themeSlot = 1,
            topDataLimit = 9,
            topOffset = 4;
    /**
     * Reassigned in obtainViewHolder each time a holder of that type is created, so these point at
     * the most recently created theme and user header holders.
     */
    public ThemeHeaderHolder themeHeader;
    public UserHeaderHolder userHeader;
    /**
     * Filled by setChannelTags, which the carousel holder calls with ChannelTagDao.getAllTags()
     * when it is constructed.
     */
    private List<ChannelTag> channelTags = new ArrayList<>();
    /**
     * hasTopList is true only while the current channel is the follow channel; it switches on the
     * two extra header rows and the position shifts in getFeedChannel. showHeader adds the
     * carousel row at position 0.
     */
    private boolean hasTopList = false,
            showHeader = false;
    /**
     * Stays null until setFocusList receives a non-empty list; it then holds the wrapped copy that
     * is built for looping.
     */
    private List<FocusInfo> focusList = null;
    private ChannelTag channelTag = null;
    private ProgramFragment feedListener;
    private boolean isSmallScreen;
    private Activity activity;
    private Resources resources;
    private RequestManager glideManager;
    /**
     * picConfig is created without the flag and nightPicConfig with it; bindFeedItem uses
     * nightPicConfig for basic and serial cards and picConfig for normal cards when isSmallScreen
     * is false.
     */
    private SinaThumbnailLoader picConfig, nightPicConfig;
    private jp.wasabeef.glide.transformations.CropCircleTransformation roundTransform;
    private int themeMode;

    /**
     * Caches the Glide request manager, thumbnail loaders and resources once, so binding rows does
     * not rebuild them.
     */
    public FeedListAdapter(Activity activity, ProgramFragment feedListener, boolean showHeader, int
            themeMode) {
        super(activity, themeMode);
        this.showHeader = showHeader;
        this.activity = activity;
        this.feedListener = feedListener;
        this.themeMode = themeMode;
        resources = activity.getResources();
        glideManager = Glide.with(activity);
        roundTransform = new jp.wasabeef.glide.transformations.CropCircleTransformation(Glide.get(activity)
                .getBitmapPool());
        picConfig = new SinaThumbnailLoader(activity);
        nightPicConfig = new SinaThumbnailLoader(activity, true);
        // Assigned only here from the Wi-Fi check, so a later network change does not alter which
        // loader bindFeedItem picks for this adapter.
        isSmallScreen = NetworkUtils.isWifi(activity);
    }

    /*快讯数据显示*/
    private void bindFeedItem(FeedViewHolders.ArticleFeedViewHolder viewHolder, FeedChannel aUItem, int position) {
        // A null item leaves the recycled holder showing whatever it showed before.
        if (aUItem == null) {
            return;
        }
        // 设定底部分割线
        viewHolder.dividerView.setBackgroundColor(dividerColor);
        // 设定正文描述*
        if (viewHolder.articleDescView != null) {
            // Empty content hides the description. Otherwise the HTML is converted to plain text
            // and full-width spaces are removed before it is shown.
            if (TextUtils.isEmpty(aUItem.content)) {
                viewHolder.articleDescView.setVisibility(View.GONE);
            } else {
                viewHolder.articleDescView.setVisibility(View.VISIBLE);
                viewHolder.articleDescView.setText(Html.fromHtml(aUItem.content)
                        .toString()
                        .replace("　", ""));
            }
            // Read items get the dimmer textColorRead. holderOnClickListener sets is_read and
            // rebinds the row, so after a click the change shows at once.
            viewHolder.articleDescView.setTextColor(aUItem.is_read ? textColorRead : textColor2);
        }
        // 设定图片*
        String url = aUItem.pic_url;
        if (!TextUtils.isEmpty(url)) {
            // Basic and serial cards show or hide the image view itself and always load through
            // nightPicConfig. Normal cards toggle the surrounding frame, pick a loader from
            // isSmallScreen and get the rounded-corner background.
            if (viewHolder instanceof FeedViewHolders.BasicArticleFeedViewHolder || viewHolder instanceof
                    FeedViewHolders.SerialFeedViewHolder) {
                // 基础或专栏模式
                viewHolder.articlePicView.setVisibility(View.VISIBLE);
                glideManager.using(nightPicConfig)
                        .load(url)
                        .asBitmap()
                        .placeholder(themeMode == 0 ? R.mipmap.default_icon_for_article : R.mipmap
                                .default_icon_for_article_night)
                        .dontAnimate()
                        .into(viewHolder.articlePicView);
            } else {
                // 普通模式
                viewHolder.articlePicFrame.setVisibility(View.VISIBLE);
                if (isSmallScreen) {
                    glideManager.load(url)
                            .asBitmap()
                            .placeholder(themeMode == 0 ? R.mipmap.default_icon_for_article : R.mipmap
                                    .default_icon_for_article_night)
                            .dontAnimate()
                            .into(viewHolder.articlePicView);
                } else {
                    glideManager.using(picConfig)
                            .load(url)
                            .asBitmap()
                            .placeholder(themeMode == 0 ? R.mipmap.default_icon_for_article : R.mipmap
                                    .default_icon_for_article_night)
                            .dontAnimate()
                            .into(viewHolder.articlePicView);
                }
                viewHolder.roundCornerFrame.setBackgroundResource(roundCornerResId);
            }
            // The alpha set by the current theme is applied to the image whichever loader was
            // used.
            viewHolder.articlePicView.setAlpha(imgAlpha);
        } else {
            if (viewHolder instanceof FeedViewHolders.BasicArticleFeedViewHolder || viewHolder instanceof
                    FeedViewHolders.SerialFeedViewHolder) {
                // 基础或专栏模式
                viewHolder.articlePicView.setVisibility(View.GONE);
            } else {
                // 普通模式
                viewHolder.articlePicFrame.setVisibility(View.GONE);
            }
        }
        // 设定评论次数*
        if (aUItem.comment_num == 0) {
            // A zero count hides the label. Otherwise TimeFormatUtils.formatCount produces the
            // number and the comment suffix is appended. The like count below follows the same
            // rule.
            viewHolder.commentCountView.setVisibility(View.GONE);
        } else {
            viewHolder.commentCountView.setVisibility(View.VISIBLE);
            viewHolder.commentCountView.setText(TimeFormatUtils.formatCount(aUItem.comment_num) + "评论");
            viewHolder.commentCountView.setTextColor(textColor1);
            viewHolder.commentCountView.setBackgroundResource(themeMode == 0 ? R.drawable
                    .common_tag_style_bg : R.drawable
                    .common_tag_style_bg_night);
        }
        // 设定喜欢次数*
        if (aUItem.like_num == 0) {
            viewHolder.likeNumView.setVisibility(View.GONE);
        } else {
            viewHolder.likeNumView.setVisibility(View.VISIBLE);
            viewHolder.likeNumView.setText(TimeFormatUtils.formatCount(aUItem.like_num) + "喜欢");
            viewHolder.likeNumView.setTextColor(textColor1);
            viewHolder.likeNumView.setBackgroundResource(themeMode == 0 ? R.drawable
                    .common_tag_style_bg : R.drawable
                    .common_tag_style_bg_night);
        }

        // Only serial cards have the serial caption, so its colour is set after a type check.
        if (viewHolder instanceof FeedViewHolders.SerialFeedViewHolder) {
            ((FeedViewHolders.SerialFeedViewHolder) viewHolder).fromSerialText.setTextColor
                    (textColor5);
        }

        // 设定标题*
        if (TextUtils.isEmpty(aUItem.article_title)) {
            // The empty text is set explicitly because holders are recycled; without it an item
            // with no title would show the previous item's title.
            viewHolder.articleTitleView.setText("");
        } else {
            viewHolder.articleTitleView.setText(Html.fromHtml(aUItem.article_title));
        }
        // 在当前目录配色方案下动态设置标题的颜色
        viewHolder.articleTitleView.setTextColor(aUItem.is_read ? textColorRead : textColor1);

        // 设定文章作者*
        String nick = DisplayUtil.getDisplayName(aUItem.feed_user_nick, aUItem
                .blog_uid);
        // Uses the display name when there is one. Otherwise it falls back to the user prefix
        // followed by blog_uid, and to an empty name when blog_uid is also empty.
        if (!TextUtils.isEmpty(nick)) {
            viewHolder.userNameView.setText(Html.fromHtml(nick));
        } else if (!TextUtils.isEmpty(aUItem.blog_uid)) {
            nick = "用户" + aUItem.blog_uid;
            viewHolder.userNameView.setText(nick);
        } else {
            viewHolder.userNameView.setText("");
        }
        viewHolder.userNameView.setTextColor(textColor7);
        viewHolder.authorPicView.setImageResource(themeMode == 0 ? R.mipmap
                .feed_item_author : R.mipmap.feed_item_author_night);
    }

    /**
     * Number of carousel rows before the list: 1 when showHeader is set, otherwise 0.
     */
    public int getHeaderCount() {
        return showHeader ? 1 : 0;
    }

    /**
     * Turns an adapter position into a data index by removing the rows that hold no item. Worked
     * case: header shown, follow channel, listTopDataCount and listTopDataTotalCount both 0.
     * Position 3 becomes 2, position 6 becomes 5 then 4 (after the user header), and position 11
     * becomes 10 then 8 (after both headers). The rows at positions 5 and 10 are the headers
     * themselves and are never resolved here.
     */
    public FeedChannel getFeedChannel(int position) {
        position -= getHeaderCount();
        // 跳过插入在列表中的刷新提示、用户头和主题头
        if (hasTopList) {
            if (listTopDataCount != 0 && position > listTopDataCount) {
                position -= 1;
            }
            if (position > listTopDataTotalCount + 9) {
                position -= 2;
            } else if (position > listTopDataTotalCount + 4) {
                position -= 1;
            }
        }
        return getItem(position);
    }

    // 数据条目数加上顶部附加条目数
    @Override
    public int getDataSize() {
        // With the header shown, the follow channel and a superclass data size of 5, this returns
        // 5 + (1 + 0 + 2) = 8.
        return super.getDataSize() + getTopItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        // dataSize is the number of real feed items. The extra rows decide types by position
        // first, and only positions that hold an article fall through to the item-based checks at
        // the end.
        int dataSize = getRealDataSize();
        int count = 0;
        if (showHeader) {
            count++;
        }
        // Position 0 is the carousel only when showHeader is set; without it, position 0 is
        // handled as an ordinary row.
        if (position == 0 && count != 0) {//0 is from header
            return TYPE_HEADER;
        }
        if (position == 0 + count) {
            // The first row after the header becomes the empty-state row when there are no items.
            // With items, it falls through to the item checks, and the branches below are skipped
            // for it.
            if (dataSize <= 0) {
                return TYPE_EMPTY;
            }
        } else if (hasTopList) {
            if (listTopDataTotalCount != 0 && position == 1 + listTopDataCount) {
                return TYPE_REFRESH_TIP;
            } else if (position == 1 + count) {
                // For lists of one to three items, the user header moves up to sit right after the
                // last articles, picked by dataSize. Longer lists use the fixed slot in the next
                // branch.
                if (dataSize <= 1) {
                    return TYPE_USER_HEADER;
                }
            } else if (position == 4 + count + listTopDataTotalCount + (listTopDataTotalCount == 0 ? 0 : 1)) {
                return TYPE_USER_HEADER;
            } else if (position == 3 + count) {
                if (dataSize == 2) {
                    return TYPE_USER_HEADER;
                }
            } else if (position == 4 + count) {
                if (dataSize == 3) {
                    return TYPE_USER_HEADER;
                }
            } else if (position == 9 + count + listTopDataTotalCount + (listTopDataTotalCount == 0 ? 0 : 1)) {
                return TYPE_THEME_HEADER;
            }
        }
        FeedChannel aUItem = getFeedChannel(position);
        // Sign and serial items get their own layouts. Every other item uses the superclass type
        // and the default article layout.
        if (aUItem != null && aUItem.isArticleSign()) {
            return TYPE_SIGN;
        }
        if (aUItem != null && aUItem.getSerial_info() != null) {
            return TYPE_SERIAL;
        }
        return super.getItemViewType(position);
    }

    @Override
    public int getItemLayoutId(int typeLayout) {
        switch (typeLayout) {
            case TYPE_HEADER:
                return R.layout.layout_feed_list_header;
            // User and theme headers share a layout; UserHeaderHolder only changes the title text.
            case TYPE_THEME_HEADER:
            case TYPE_USER_HEADER:
                return R.layout.layout_feed_list_header_theme;
            case TYPE_EMPTY:
                return R.layout.layout_feed_empty;
            case TYPE_SIGN:
                return R.layout.item_feed_list_sign;
            case TYPE_SERIAL:
                return R.layout.item_feed_list_serial;
            case TYPE_REFRESH_TIP:
                return R.layout.item_feed_list_refresh_tip;
            default:
                return R.layout.item_feed_list;
        }
    }

    @Override
    public BaseViewHolder obtainViewHolder(View itemView, int typeLayout) {
        switch (typeLayout) {
            case TYPE_HEADER:
                // The carousel holder gets no click listener; it binds from focusList in
                // handlerViewHolder.
                return new FocusHeaderHolder(itemView, null, themeMode);
            case TYPE_THEME_HEADER:
                return themeHeader = new ThemeHeaderHolder(itemView, this, channelTag, glideManager, showHeader,
                        themeMode);
            case TYPE_USER_HEADER:
                userHeader = new UserHeaderHolder(itemView, this, channelTag, glideManager, showHeader,
                        themeMode);
                int dataSize = getRealDataSize();
                // With the carousel shown and no feed items, the new user header starts with load
                // more enabled, so its first bindChannelTag always issues a request.
                if (showHeader && dataSize <= 0) {
                    userHeader.setLoadMoreEnabled(true);
                }
                return userHeader;
            case TYPE_SIGN:
                // Sign rows reuse the basic article holder, so bindFeedItem treats them as basic
                // cards (image view toggled, nightPicConfig used).
                return new FeedViewHolders.BasicArticleFeedViewHolder(itemView, this, true);
            case TYPE_EMPTY:
                return new EmptyHolder(itemView, null);
            case TYPE_SERIAL:
                return new FeedViewHolders.SerialFeedViewHolder(itemView, this, true);
            case TYPE_REFRESH_TIP:
                return new RefreshTipHolder(itemView, this);
            default:
                return new FeedViewHolders.ArticleFeedViewHolder(itemView, this, true);
        }
    }

    @Override
    public void handlerViewHolder(BaseViewHolder holder, int position) {
        // The carousel rebinds with the current focusList, which is null until setFocusList
        // succeeds. bindFocus then returns without touching the pager.
        if (holder instanceof FocusHeaderHolder) {
            FocusHeaderHolder headerHolder = (FocusHeaderHolder) holder;
            headerHolder.bindFocus(focusList, themeMode);
            // Indicator and fill colours are picked for the light theme (0) or any other mode.
            headerHolder.pageIndicator.setColor(themeMode == 0 ? 0xffc2c2c2 : 0xff333333);
            headerHolder.pageIndicator.setFillColor(themeMode == 0 ? 0xffff7043 : 0xffa34424);
            headerHolder.focusPager.setBackgroundColor(backgroundColor);
        } else if (holder instanceof FeedViewHolders.ArticleFeedViewHolder) {
            // Every article-holder row is resolved through getFeedChannel, so the position shifts
            // there must match the types chosen in getItemViewType.
            FeedChannel model = getFeedChannel(position);
            bindFeedItem((FeedViewHolders.ArticleFeedViewHolder) holder, model, position);
        } else if (holder instanceof ThemeHeaderHolder) {
            ThemeHeaderHolder themeHeaderHolder = (ThemeHeaderHolder) holder;
            themeHeaderHolder.bindChannelTag(channelTag);
            themeHeaderHolder.moreButton.setTextColor(textColor5);
            themeHeaderHolder.headerTitle.setTextColor(textColor1);
            ((ThemeHeaderHolder) holder).applyTheme(activity, themeMode);
        } else if (holder instanceof EmptyHolder) {
            EmptyHolder emptyHolder = (EmptyHolder) holder;
            if (themeMode == 0) {
                glideManager.load(R.mipmap.default_icon_for_feed_article_empty)
                        .asBitmap()
                        .dontAnimate()
                        .into(emptyHolder.emptyImage);
            } else {
                glideManager.load(R.mipmap.default_icon_for_feed_article_empty_night)
                        .asBitmap()
                        .dontAnimate()
                        .into(emptyHolder.emptyImage);
            }
        } else if (holder instanceof RefreshTipHolder) {
            RefreshTipHolder refreshTipHolder = (RefreshTipHolder) holder;
            refreshTipHolder.hintView.setTextColor(textColor2);
            refreshTipHolder.refreshButton.setTextColor(accentColor);
            refreshTipHolder.refreshButton.setCompoundDrawablesWithIntrinsicBounds
                    (0, 0, themeMode == 0 ? R.mipmap.icon_item_click_refresh :
                            R.mipmap.icon_item_click_refresh_night, 0);
        }
    }

    @Override
    public void holderOnClickListener(View view, BaseViewHolder holder, int position) {
        if (holder instanceof FeedViewHolders.ArticleFeedViewHolder) {
            FeedChannel model = getFeedChannel(position);
            if(model == null){
                return;
            }
            switch (view.getId()) {
                // Tapping the theme label opens the page of the item's first theme.
                case R.id.feed_article_theme:
                    ActivityNavigator.startThemeInfo(view.getContext(), model.getFirstBtId(), model.getFirstBtName(),
                            null);
                    break;
                case R.id.feedlist_user_layout:
                    ActivityNavigator.startUserCenter(activity, model.blog_uid);
                    BlogApplication.sinaLogger.logEvent("", "", "BS_FEED_USERLOGO", new String[][]{{"uid", model.blog_uid}});
                    break;
                case R.id.serial_layout:
                    ActivityNavigator.startSerialDetail(view.getContext(), model.getSerial_info().getBlog_uid(),
                            model.getSerial_info().getClass_id());
                    break;
                default:
                    // Any other view in the card opens the reader with the article id, author uid,
                    // content and hit count.
                    ActivityNavigator.startReaderPageWithNumber(activity, model.article_id, model.blog_uid, model
                                    .content,
                            model.hits_num);
                    // Marking read only once avoids repeated database writes on later clicks.
                    // notifyItemChanged rebinds the row so it takes the read colours.
                    if (!model.is_read) {
                        model.is_read = true;
                        //先更新feed数据库
                        FeedTable.updateFeed(model);
                        //再更新推荐数据库
                        RecommendListDao.updateSample(model);
                        notifyItemChanged(position);
                    }
                    if (model != null) {
                        BlogApplication.sinaLogger.trackTagEvent(channelTag, model.info, true, model.article_id);
                    }
                    BlogApplication.sinaLogger.logEvent("", "", "BS_DISCOVERY_ARTICLE_CLICK", new String[][]{{"articleid ",
                            model.article_id}});
                    break;
            }
        } else if (holder instanceof ThemeHeaderHolder) {
            ThemeHeaderHolder themeHolder = (ThemeHeaderHolder) holder;

            switch (view.getId()) {
                case R.id.tv_theme_more:
                    activity.startActivity(new Intent(activity, AttentionRecommendActivity.class)
                            .putExtra("tab_index", themeHolder
                                    .isUserMode ? 0 : 1));
                    break;
            }
        } else if (holder instanceof RefreshTipHolder) {
            switch (view.getId()) {
                case R.id.refresh_text2:
                    if (feedListener != null) {
                        // The refresh tip delegates to the fragment, which scrolls to the top and
                        // refreshes.
                        feedListener.scrollTop2Refresh();
                    }
                    break;
            }
        }
    }

    @Override
    public void holderOnLongClickListener(View view, BaseViewHolder holder, int position) {

    }

    /**
     * Rows that are not feed items: carousel (0 or 1), empty-state row (1 only when there are no
     * items) and the two recommendation headers on the follow channel.
     */
    public int getTopItemCount() {
        return getHeaderCount() + (getRealDataSize() > 0 ? 0 : 1) + (hasTopList ? 2 : 0);
    }

    public boolean isHeaderShown() {
        return showHeader;
    }

    /**
     * Copies the given tags into the adapter's own list. A null argument throws from addAll.
     */
    public void setChannelTags(List<ChannelTag> channelTags) {
        this.channelTags.clear();
        this.channelTags.addAll(channelTags);
    }

    public String getChannelKey(FeedChannel model) {
        return "";
    }

    /**
     * Sends no notify call, so rows and positions change only on the next notify. A null tag
     * throws when its id is read.
     */
    public void setChannelTag(ChannelTag channelTag) {
        this.channelTag = channelTag;
        // tag_id 为 11 时在列表中插入关注推荐
        hasTopList = TextUtils.equals(channelTag.getTag_id(), TAG_ID_FOLLOW);
    }

    // 设定轮播图数据
    public void setFocusList(List<FocusInfo> focusList) {
        // A null or empty list leaves the previous carousel data unchanged.
        if (focusList == null || focusList.isEmpty()) {
            Logger.debug(TAG, "error: the focus list data is emptAy...");
            return;
        }

        /*以下三行的用法实则是setData(focusList),但我们有着无限轮播动画的特殊需求*/
        if (this.focusList == null) {
            this.focusList = new ArrayList<>();
        } else {
            this.focusList.clear();
        }

        /*循环轮播,首尾拼接*/
        this.focusList.add(focusList.get(focusList.size() - 1));// 追加最后一个轮播元素
        this.focusList.addAll(focusList);// 追加所有元素
        this.focusList.add(focusList.get(0));// 追加第一个轮播元素
        notifyItemChanged(0);
    }

    /**
     * The whole list is refreshed because the header changes every later position.
     */
    public void setHeaderShown(boolean headerShown) {
        showHeader = headerShown;
        notifyDataSetChanged();
    }

    /**
     * Re-reads the theme colours before refreshing all rows, so each holder binds with the new
     * palette.
     */
    public void setThemeMode(int themeMode) {
        this.themeMode = themeMode;
        initThemeMode(activity, themeMode);
        notifyDataSetChanged();
    }

    /**
     * Shows the empty-feed image; its light or night version is chosen in handlerViewHolder.
     */
    static class EmptyHolder extends BaseViewHolder {
        ImageView emptyImage;

        public EmptyHolder(View itemView, ViewHolderClickListener listener) {
            super(itemView, listener);
            emptyImage = (ImageView) itemView.findViewById(R.id.iv_feed_empty);
        }
    }

    /**
     * Clicks on the refresh text pass through the holder's listener to holderOnClickListener.
     */
    private class RefreshTipHolder extends BaseViewHolder {
        TextView hintView;
        TextView refreshButton;

        public RefreshTipHolder(View itemView, ViewHolderClickListener listener) {
            super(itemView, listener);
            hintView = (TextView) itemView.findViewById(R.id.refresh_text1);
            refreshButton = (TextView) itemView.findViewById(R.id.refresh_text2);
            refreshButton.setOnClickListener(this);
        }
    }

    /**
     * One horizontal recommendation card. Only the attention button gets an explicit click
     * registration here.
     */
    static class ThemeCardHolder extends BaseViewHolder {
        ImageView avatarView, attentionButton;
        TextView titleView, descView;
        RelativeLayout contentLayout;
        CardView container;

        ThemeCardHolder(View itemView, ViewHolderClickListener listener) {
            super(itemView, listener);
            container = (CardView) itemView.findViewById(R.id.container);
            contentLayout = (RelativeLayout) itemView.findViewById(R.id.content_layout);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_avatar);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            descView = (TextView) itemView.findViewById(R.id.tv_desc);
            attentionButton = (ImageView) itemView.findViewById(R.id.attention_operation);
            attentionButton.setOnClickListener(this);

        }

    }

    /**
     * Horizontal card list for recommended users or themes. isUserMode chooses circle-cropped
     * avatars, the user placeholder and shorter cards. Otherwise images get top rounded corners.
     * isRecommend only changes which click event is logged.
     */
    static class ThemeAttentionAdapter extends BaseRecyclerAdapter<ThemeCardHolder, IFind> implements
            BaseViewHolder.ViewHolderClickListener<ThemeCardHolder> {
        private boolean isUserMode, isRecommend;
        private Context context;
        private Resources resources;
        private RequestManager glideManager;
        private Transformation transformation;
        private int placeholderRes;

        public ThemeAttentionAdapter(Context context, boolean isRecommend, boolean isUserMode, int themeMode) {
            super(context, themeMode);
            this.context = context;
            glideManager = Glide.with(context);
            resources = context.getResources();
            this.isRecommend = isRecommend;
            this.isUserMode = isUserMode;
            int roundCornerSize = resources.getDimensionPixelSize(R.dimen.feed_theme_chip_radius);
            int imageBorder = resources.getDimensionPixelSize(R.dimen.feed_theme_chip_stroke);
            // Only the user placeholder has a night variant; themes use the article placeholder in
            // both modes.
            if (themeMode == 0) {
                placeholderRes = isUserMode ? R.mipmap.default_icon_for_user_avatar_big : R.mipmap
                        .default_icon_for_article;
            } else {
                placeholderRes = isUserMode ? R.mipmap.default_icon_for_user_avatar_big_night : R.mipmap
                        .default_icon_for_article;
            }
            transformation = isUserMode ? new jp.wasabeef.glide.transformations.CropCircleTransformation(Glide.get(context)
                    .getBitmapPool()) :
                    new RoundedCornersTransformation(Glide.get(context)
                            .getBitmapPool(), roundCornerSize, imageBorder,
                            RoundedCornersTransformation.CornerType.TOP);
        }

        @Override
        public int getItemLayoutId(int typeLayout) {
            return R.layout.item_feed_theme_attention;
        }

        @Override
        public ThemeCardHolder obtainViewHolder(View itemView, int typeLayout) {
            return new ThemeCardHolder(itemView, this);
        }

        @Override
        public void handlerViewHolder(ThemeCardHolder holder, int position) {
            // Rows with no item are left as they are.
            IFind item = getItem(position);
            if (item == null) {
                return;
            }

            holder.titleView.setText(item.getTitle());
            holder.titleView.setTextColor(textColor1);

            holder.descView.setText(resources.getString(R.string.feed_list_item_attention,
                    TimeFormatUtils.formatCount(item.getFansNum())));
            holder.descView.setTextColor(textColor1);
            holder.descView.setBackgroundResource(themeMode == 0 ? R.drawable.common_tag_style_bg :
                    R.drawable.common_tag_style_bg_night);

            // Followed items show the selected state and are disabled, so a followed card cannot
            // be toggled from here.
            holder.attentionButton.setSelected(AttentionHelper.isStateFollowed(item.getAttentionState()));
            holder.attentionButton.setEnabled(!holder.attentionButton.isSelected());
            holder.attentionButton.setImageResource(themeMode == 0 ? R.drawable.feed_follow : R
                    .drawable.feed_follow_night);

            holder.contentLayout.setBackgroundColor(backgroundColor);

            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams)
                    holder.container.getLayoutParams();
            // The first card gets a 15 dp left margin and the others 10 dp. Only the last card
            // gets a 15 dp right margin, so the row has equal outer padding. Example with three
            // cards: lefts 15, 10, 10 and rights 0, 0, 15.
            layoutParams.leftMargin = DisplayUtils.dpToPx(context, position == 0 ? 15 : 10);
            layoutParams.rightMargin = DisplayUtils.dpToPx(context, position == getItemCount() - 1 ? 15 : 0);
            layoutParams.height = DisplayUtils.dpToPx(context, isUserMode ? 200 : 235);
            glideManager
                    .load(item.getPic())
                    .placeholder(placeholderRes)
                    .bitmapTransform(transformation)
                    .dontAnimate()
                    .dontAnimate()
                    .into(holder.avatarView);
            holder.avatarView.setAlpha(imgAlpha);

            android.widget.RelativeLayout.LayoutParams imageParams = ((android.widget.RelativeLayout
                    .LayoutParams) holder.avatarView.getLayoutParams());
            // User avatars are a 100 dp square with a top margin. Theme images span the card width
            // (-1 is MATCH_PARENT) at 150 dp high.
            if (isUserMode) {
                imageParams.width = imageParams.height = DisplayUtils.dpToPx(context, 100);
                imageParams.topMargin = DisplayUtils.dpToPx(context, 15);
            } else {
                imageParams.width = -1;
                imageParams.height = DisplayUtils.dpToPx(context, 150);
                imageParams.rightMargin = imageParams.leftMargin = imageParams.topMargin = -1;
            }
        }

        @Override
        public void holderOnClickListener(View view, ThemeCardHolder holder, int position) {
            IFind item = getItem(position);
            if (item == null) {
                return;
            }
            if (view.getId() == R.id.attention_operation) {
                // Guests are sent to login instead of toggling attention.
                if (LoginManager.getInstance().isGuest()) {
                    ActivityNavigator.startLoginWithSource(context, false, "FROM_MAIN_ACTIVITY");
                } else if (item instanceof FindUser) {
                    FindUser findUser = (FindUser) item;
                    if (AttentionHelper.isStateNone(findUser.getAttentionState())) {
                        BlogApplication.sinaLogger.logEvent("feed", "", "BS_USER_ATTENTION_ALL_CLICK", new String[][]{
                                {"blog_uid", findUser.getAttentionOptionId()}});
                    } else {
                        BlogApplication.sinaLogger.logEvent("feed", "", "BS_ATT_USER_CNL_CLK", new String[][]{
                                {"blog_uid", findUser.getAttentionOptionId()}});
                    }
                    // For users, the callback stores the returned state on the item before the
                    // card is rebound, so the button reflects the server result.
                    AttentionHelper.toggleAttentionWithCallback(findUser, view, context, new AttentionHelper
                            .AttentionCallback() {

                        @Override
                        public void onResultWithState(boolean success, int state) {
                            findUser.setIs_attention_by(state);
                            notifyItemChanged(position);
                        }

                        @Override
                        public void onResult(boolean success) {
                            notifyItemChanged(position);
                        }
                    });
                } else {
                    if (AttentionHelper.isStateNone(item.getAttentionState())) {
                        BlogApplication.sinaLogger.logEvent("", "", "BS_DISCOVERY_HOTRECOMMEND_TOPIC_ATTENTION_CLICK",
                                null);
                        BlogApplication.sinaLogger.logEvent("feed", "", "BS_TOPIC_ATTENTION_ALL_CLICK", new String[][]{
                                {"channel_id ", item.getAttentionOptionId()}});
                    } else {
                        BlogApplication.sinaLogger.logEvent("feed", "", "BS_ATT_TOPIC_CNL_CLK", new String[][]{
                                {"channel_id ", item.getAttentionOptionId()}});
                    }
                    // For themes, AttentionHelper receives this adapter and the position to update
                    // the card itself.
                    AttentionHelper.toggleAttention(item, view, view.getContext(), this,
                            position);
                }
            } else {
                if (item instanceof FindTheme) {
                    // Non-button clicks open the theme page or the user centre. Only theme clicks
                    // are logged, with the event name picked by isRecommend.
                    ActivityNavigator.startThemeInfoWithOptions(view.getContext(), item
                            .getAttentionOptionId(), item.getTitle(), null, false, 3);
                    if (isRecommend) {
                        BlogApplication.sinaLogger.logEvent("", "", "BS_DISCOVERY_TUIJIAN_TOPIC_CLICK", new String[][]{
                                {"topicId", item.getAttentionOptionId()}});
                    } else {
                        BlogApplication.sinaLogger.logEvent("", "", "BS_DISCOVERY_TOPIC_CLICK", new String[][]{
                                {"topicId", item.getAttentionOptionId()}});
                    }
                } else if (item instanceof FindUser) {
                    ActivityNavigator.startUserCenter(view.getContext(), item.getAttentionOptionId());
                }
            }
        }

        @Override
        protected int getMoreViewLayoutId() {
            return R.layout.layout_load_more_foot_horizontal;
        }

        @Override
        public void holderOnLongClickListener(View view, ThemeCardHolder holder, int position) {

        }
    }

    /**
     * Header row holding the horizontal recommendation list for the current channel tag. It shows
     * cached data first, then requests fresh data through FindDataLoader. isLoading keeps one
     * request in flight, and results are cut to MAX_COUNT cards. Loading again when the last card
     * becomes visible goes through the same guarded path.
     */
    public static class ThemeHeaderHolder<T extends DataGetFindBaseList> extends BaseViewHolder implements BaseRecyclerAdapter
            .OnLastItemVisibleListener {

        /**
         * Upper bound on cards kept from a response; bindChannelTag also refetches when the cached
         * list is shorter than this.
         */
        public static final int MAX_COUNT = 6;
        public View themeListLayout;
        TextView headerTitle;
        private String logPrefix;
        private boolean isLoading;
        private TextView moreButton;
        private ThemeAttentionAdapter adapter;
        private RecyclerView recyclerView;
        private ChannelTag channelTag;
        /**
         * canLoadMore starts true, so the first channel bound always triggers a request.
         */
        private boolean canLoadMore = true, isUserMode;
        private RequestManager glideManager;

        public ThemeHeaderHolder(View itemView, ViewHolderClickListener listener, ChannelTag
                channelTag, RequestManager glideManager,
                                 boolean showHeader, int themeMode) {
            this(itemView, listener, channelTag, glideManager, showHeader, false, themeMode);
        }

        public ThemeHeaderHolder(View itemView, ViewHolderClickListener listener, ChannelTag
                channelTag, RequestManager
                                         glideManager, boolean hasHeader, boolean isUserMode, int themeMode) {
            super(itemView, listener);
            this.isUserMode = isUserMode;
            // The prefix is joined to the tag id to form the tag passed with each request.
            logPrefix = isUserMode ? "UserHeaderViewHolder_" : "ThemeHeaderViewHolder_";
            this.glideManager = glideManager;
            themeListLayout = itemView.findViewById(R.id.theme_list_layout);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.recycler_view);
            recyclerView.setFocusableInTouchMode(false);
            recyclerView.requestFocus();
            headerTitle = (TextView) itemView.findViewById(R.id.header_title);
            moreButton = (TextView) itemView.findViewById(R.id.tv_theme_more);
            moreButton.setOnClickListener(this);
            LinearLayoutManager manager = new LinearLayoutManager(itemView.getContext(),
                    RecyclerView.HORIZONTAL, false);
            Context context = itemView.getContext();
            recyclerView.setLayoutManager(manager);
            adapter = new ThemeAttentionAdapter(context, hasHeader, isUserMode, themeMode);
            // The card adapter's own load-more footer and paging are turned off; further loading
            // is driven by onLastItemVisible instead.
            adapter.setNeedLoadMore(false);
            adapter.setCanLoadMore(false);
            adapter.setOnLastItemVisibleListener(this);
            // The adapter's scroll listener is what detects the last visible card;
            // removeScrollListener undoes this registration.
            recyclerView.addOnScrollListener(adapter.getScrollListener());
            recyclerView.setAdapter(adapter);
        }

        /**
         * Finds the first card whose id matches and updates only that card. In user mode every
         * item must be a FindUser, otherwise a FindTheme, or the cast throws.
         */
        public void updateAttentionState(String id, int
                topicSubState) {
            if (adapter == null || adapter.getData() == null) return;
            for (int i = 0; i < adapter.getData().size(); i++) {
                IFind dataModel = adapter.getData().get(i);
                String objectId = isUserMode ? ((FindUser) dataModel).getUid() : ((FindTheme)
                        dataModel).getTheme_id();
                if (TextUtils.equals(objectId, id)) {
                    dataModel.setAttentionState(topicSubState);
                    adapter.notifyItemChanged(i);
                    break;
                }
            }
        }

        void bindChannelTag(ChannelTag channelTag) {
            // Runs only when the tag really changes, by reference and by tag id, so rebinding the
            // same row does not reload. Cached page-0 data is shown first. A request follows when
            // load more is enabled, or the cache is missing or holds fewer than six items. Load
            // more is then switched off, so a later tag with a full cache shows only the cache.
            if (this.channelTag != channelTag && (channelTag == null || !channelTag.checkTagIdIsEquals
                    (this.channelTag))) {
                this.channelTag = channelTag;
                List data = FindDataLoader.loadFindList(isUserMode, channelTag, 0);
                setInitialData(data);
                if (canLoadMore || data == null || data.size() < MAX_COUNT) {
                    setLoadMoreEnabled(false);
                    loadData();
                }
            }
        }

        private void requestData() {
            // Without a tag there is nothing to request. While a request is running, further calls
            // return, which guards against both rebinds and last-card scrolling.
            if (channelTag == null) {
                return;
            }

            if (isLoading) {
                return;
            }

            isLoading = true;
            FindDataLoader.requestFindList(isUserMode,
                    logPrefix + channelTag
                            .getTag_id(),
                    channelTag, new FindDataLoader.FindLoadCallback<T>() {

                        @Override
                        public void onFailure(String logTag, ResponseResult<T> result) {
                            // Failure for the current tag clears the loading flag, so the next
                            // trigger can retry.
                            if (logTag.equals(channelTag.getTag_id())) {// 只处理当前频道的结果
                                isLoading = false;
                                setLoadMoreEnabled(false);
                            }
                            System.out.println("mChannelTag.getTag_id() = " + channelTag.getTag_id() + " , " +
                                    "tagId = " + logTag + " , " + result.getExtra() + " , " + result.getTag());
                        }

                        @Override
                        public void onSuccess(String logTag, T response) {
                            if (logTag.equals(channelTag.getTag_id())) {// 只处理当前频道的结果
                                isLoading = false;
                                setLoadMoreEnabled(false);
                                // The list update is posted to the main-thread handler, so adapter
                                // changes run on the UI thread whichever thread delivers the
                                // callback.
                                BlogApplication.mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        DataGetFindBaseList.DataList dataList = response.getDataList();
                                        if (dataList != null) {
                                            List listModels = dataList.getData();
                                            // 最多保留 MAX_COUNT 条
                                            while (listModels != null && listModels.size() > MAX_COUNT) {
                                                listModels.remove(listModels.size() - 1);
                                            }
                                            // A non-empty list replaces the cards and returns. An
                                            // empty or missing list falls through to the lines
                                            // below.
                                            if (listModels != null && listModels.size() > 0) {
                                                setData(listModels, response.getAction() ==
                                                        RequestAction
                                                                .REQUEST_REFRESH);
                                                return;
                                            }
                                        }
                                        adapter.setCanLoadMore(false);//数据为空,隐藏底部进度条
                                        adapter.notifyDataSetChanged();
                                    }
                                });
                            }
                        }

                    });

        }

        public void loadData() {
            requestData();
        }

        public void applyTheme(Context context, int mode) {
            // Re-reads colours for the card adapter and rebinds every card.
            adapter.initThemeMode(context, mode);
            adapter.notifyDataSetChanged();
        }

        public void removeScrollListener() {
            if (recyclerView != null && adapter != null) {
                recyclerView.removeOnScrollListener(adapter.getScrollListener());
            }
        }

        /**
         * isRefresh is not read here; both calls replace the card list the same way.
         */
        void setData(List<IFind> items, boolean isRefresh) {
            adapter.setData(items);
        }

        void setInitialData(List<IFind> items) {
            setData(items, true);
        }

        /**
         * Only bindChannelTag reads this flag.
         */
        void setLoadMoreEnabled(boolean canLoadMore) {
            this.canLoadMore = canLoadMore;
        }

        @Override
        public void onLastItemVisible() {
            // Called when the last card becomes visible. It requests the current tag's list again
            // unless a request is already running.
            if (isLoading) {
                return;
            }
            requestData();
        }

    }

    /**
     * Same header in user mode: FindUser cards, user placeholder and circle crop, with the user
     * title set over the shared layout.
     */
    public static class UserHeaderHolder extends ThemeHeaderHolder {

        public UserHeaderHolder(View itemView, ViewHolderClickListener listener, ChannelTag
                channelTag, RequestManager glideManager,
                                boolean hasHeader, int themeMode) {
            super(itemView, listener, channelTag, glideManager, hasHeader, true, themeMode);
            headerTitle.setText(R.string.feed_title_user);
        }
    }

    /**
     * Inner (non-static) holder, so it can call setChannelTags on the enclosing adapter when it is
     * created.
     */
    class FocusHeaderHolder extends BaseViewHolder {

        private Context context;
        private CirclePageIndicator pageIndicator;
        private FocusPagerView focusPager;
        private FocusPagerAdapter focusAdapter;
        private int themeMode;

        public FocusHeaderHolder(View itemView, ViewHolderClickListener listener, int themeMode) {
            super(itemView, listener);

            context = itemView.getContext();

            this.themeMode = themeMode;
            pageIndicator = (CirclePageIndicator) itemView.findViewById(R.id.feedlist_header_indicator);
            focusPager = (FocusPagerView) itemView.findViewById(R.id.feedlist_header_pager);
            setChannelTags(ChannelTagDao.getAllTags());
            // 拖动轮播图时禁用下拉刷新
            focusPager.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    ViewParent rootView = focusPager.getParent().getParent().getParent();
                    if (rootView instanceof SwipeRefreshLayout) {
                        SwipeRefreshLayout layout = (SwipeRefreshLayout) rootView;
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                break;
                            case MotionEvent.ACTION_MOVE:
                                layout.setEnabled(false);
                                break;
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                layout.setEnabled(true);
                                break;
                            default:
                        }
                    }
                    return false;
                }
            });
        }

        void bindFocus(List<FocusInfo> bean, int themeMode) {
            // A null list, which the adapter passes before setFocusList succeeds, leaves the pager
            // untouched.
            if (bean == null) {
                return;
            }
            // Auto-scroll is stopped before the adapter and data are swapped and restarted
            // afterwards, so scrolling never runs over half-updated data.
            if (focusPager.isAutoScroll()) {
                focusPager.setAutoScroll(false);
            }
            if (focusAdapter == null) {
                focusAdapter = new FocusPagerAdapter(itemView.getContext(), themeMode);
            }
            // The pager gets a copy of the list, because setFocusList clears and refills the
            // adapter's own list in place.
            focusAdapter.setData(new ArrayList<>(bean), themeMode);
            focusPager.setAdapter(focusAdapter);
            focusPager.setPagerIndicator(pageIndicator);
            focusPager.setAutoScroll(true);
        }
    }
}

/*
 * Shows the articles of one topic as feed cards and adds a single "no more" footer row once there
 * is data and the base adapter reports no further pages. handlerViewHolder fills each card with
 * its title, summary, author, avatar, counts, picture and VIP badge. It picks icons and colours by
 * themeMode and by whether ThemeArticleReadTable has marked the article read. Taps come back
 * through holderOnClickListener: the avatar or name opens the author, the more icon opens a
 * report/remove dialog, and any other view marks the article read, opens the reader and logs an
 * event chosen by sourceType. initThemeMode sets the footer divider colour that binding later
 * applies.
 */
package com.sina.sinablog.ui.topic.info;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.ui.ActivityNavigator;
import com.sina.sinablog.ui.article.contribute.ThemeContributeUtils;
import com.sina.sinablog.ui.base.BaseViewHolder;
import com.sina.sinablog.ui.base.list.BaseRecyclerAdapter;
import com.sina.sinablog.ui.home.FeedViewHolders;
import com.sina.sinablog.cache.channel.ThemeArticleReadTable;
import com.sina.sinablog.customview.dialog.BottomSelectDialog;
import com.sina.sinablog.models.jsonui.topic.ThemeArticleInfo;
import com.sina.sinablog.util.DisplayUtil;
import com.sina.sinablog.util.TimeDisplayUtil;
import com.sina.sinablog.util.TimeFormatUtils;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * Describe:话题文章列表适配器
 */

public class TopicArticleAdapter extends BaseRecyclerAdapter<BaseViewHolder, ThemeArticleInfo> implements BaseViewHolder.ViewHolderClickListener<BaseViewHolder> {
    /**
     * View type of the footer row. getItemLayoutId and obtainViewHolder send it to the no-more
     * layout and holder; every other type becomes a feed card.
     */
    private static final int VIEW_TYPE_NO_MORE = 2;
    /**
     * Created once from the activity and reused by every bind to load avatars and article
     * pictures.
     */
    private RequestManager glideManager;
    /**
     * Crops avatars into circles, drawing its bitmaps from Glide's shared pool.
     */
    private CropCircleTransformation circleTransform;
    /**
     * Set only in initThemeMode, and only for themeMode 0 or 1; any other mode leaves the earlier
     * value, which starts at 0.
     */
    private int noMoreDividerColor;
    /**
     * Sent with removal requests so the removal targets this topic.
     */
    private String topicId;
    /**
     * Passed into each BottomSelectDialog when it is built, so a change only affects dialogs
     * opened afterwards.
     */
    private boolean hideFooter;
    private Activity activity;
    /**
     * Chooses the click event name: 1 and 2 log the attentional-topic event, 3 the discovery-topic
     * event, and any other value logs nothing.
     */
    private int sourceType;

    public TopicArticleAdapter(Activity activity, String topicId, int sourceType, int themeMode) {
        super(activity, themeMode);

        this.activity = activity;
        this.topicId = topicId;
        this.sourceType = sourceType;
        // Glide.with ties these requests to the activity rather than to a single view.
        glideManager = Glide.with(activity);
        circleTransform = new CropCircleTransformation(Glide.get(activity).getBitmapPool());
    }

    /**
     * Builds a new dialog on every tap of the more icon, capturing the tapped article and its
     * adapter position for the two callbacks.
     */
    private void showMoreDialog(final ThemeArticleInfo article, final int adapterPosition) {
        BottomSelectDialog bottomSelectDialog = new BottomSelectDialog(activity, themeMode, hideFooter);
        bottomSelectDialog.setClickCallbackListener(new BottomSelectDialog.reportClickListener() {
            @Override
            public void fromReport(BottomSelectDialog dialog) {
                // article is non-null here because holderOnClickListener returns before calling
                // showMoreDialog when the item is null.
                ActivityNavigator.startBlogReportForArticle(activity, article.getArticle_id(),
                        article.getBlog_uid(), article.getUser_nick(), article.getArticle_title());
                dialog.dismiss();
            }

            @Override
            public void fromRemove(BottomSelectDialog dialog) {
                // Without an article id no removal request is sent, and the dialog is left open.
                if (article == null || TextUtils.isEmpty(article.getArticle_id())) {
                    return;
                }

                // Hands this adapter and the tapped position to ThemeContributeUtils together with
                // the article and topic ids.
                ThemeContributeUtils.editThemeBlog(8, article.getArticle_id(), topicId, null, activity, TopicArticleAdapter.this, adapterPosition);
                dialog.dismiss();
            }
        });
        bottomSelectDialog.show();
    }

    /**
     * One footer row only when data exists and nothing more can load. Example: 10 items and
     * canLoadMore false gives 1; 10 items still paging gives 0; an empty list gives 0, so an empty
     * topic shows no footer.
     */
    public int getFooterCount() {
        return getRealDataSize() > 0 && !canLoadMore() ? 1 : 0;
    }

    @Override
    public int getDataSize() {
        // The footer is counted after the real items, so with 10 articles it takes position 10.
        return getRealDataSize() + getFooterCount();
    }

    @Override
    public int getItemViewType(int position) {
        // Matches the footer slot counted in getFooterCount: the first position past the real
        // data, once loading has finished.
        if (position == getRealDataSize() && !canLoadMore()) {
            return VIEW_TYPE_NO_MORE;
        }

        return super.getItemViewType(position);
    }

    public void setHideFooter(boolean hide) {
        // Redraws only on an actual change, so repeating the same value costs nothing.
        if (hideFooter != hide) {
            hideFooter = hide;
            notifyDataSetChanged();
        }
    }

    @Override
    public void handlerViewHolder(BaseViewHolder holder, int position) {
        // Footer rows carry no data and only take the current theme colours.
        if (holder instanceof NoMoreViewHolder) {
            NoMoreViewHolder noMoreViewHolder = (NoMoreViewHolder) holder;
            noMoreViewHolder.noMoreText.setTextColor(textColor5);
            noMoreViewHolder.dividerLeft.setBackgroundColor(noMoreDividerColor);
            noMoreViewHolder.dividerRight.setBackgroundColor(noMoreDividerColor);
        } else if (holder instanceof FeedViewHolders.PicFeedViewHolder) {
            FeedViewHolders.PicFeedViewHolder picFeedViewHolder = (FeedViewHolders.PicFeedViewHolder) holder;

            // A null item stops the bind, and the recycled card keeps whatever the previous bind
            // left in it.
            ThemeArticleInfo article = getItem(position);
            if (article == null) {
                return;
            }

            // dividerView may not exist in the card layout, so it is colored only when found.
            if (picFeedViewHolder.dividerView != null) {
                picFeedViewHolder.dividerView.setBackgroundColor(dividerColor);
            }
            // themeMode 0 uses the day icon; any other mode uses the night icon.
            picFeedViewHolder.moreView.setImageResource(themeMode == 0 ? R.mipmap.icon_feed_article_more : R.mipmap.icon_feed_article_more_night);

            // Title, summary and nickname go through Html.fromHtml so markup and entities render.
            // Empty values are set to "" so a recycled card does not keep an earlier article's
            // text.
            String title = article.getArticle_title();
            if (TextUtils.isEmpty(title)) {
                picFeedViewHolder.articleTitleView.setText("");
            } else {
                picFeedViewHolder.articleTitleView.setText(Html.fromHtml(title));
            }

            // Read articles grey title, summary and name with textColor5. The else branch restores
            // the normal colours, which a recycled card needs after showing a read article.
            if (ThemeArticleReadTable.isRead(article.getArticle_id())) {
                picFeedViewHolder.articleTitleView.setTextColor(textColor5);
                picFeedViewHolder.articleDescView.setTextColor(textColor5);
                picFeedViewHolder.userNameView.setTextColor(textColor5);
            } else {
                picFeedViewHolder.articleTitleView.setTextColor(textColor1);
                picFeedViewHolder.articleDescView.setTextColor(textColor2);
                picFeedViewHolder.userNameView.setTextColor(textColor1);
            }

            if (picFeedViewHolder.articleDescView != null) {
                String summary = article.getArticle_desc();
                if (TextUtils.isEmpty(summary)) {
                    picFeedViewHolder.articleDescView.setText("");
                } else {
                    // The summary is turned into plain text, then every full-width space is
                    // removed, e.g. an indent of two of them at the start disappears.
                    picFeedViewHolder.articleDescView.setText(Html.fromHtml(summary).toString().replace("　", ""));
                }
            }

            String nickname = article.getUser_nick();
            if (TextUtils.isEmpty(nickname)) {
                picFeedViewHolder.userNameView.setText("");
            } else {
                picFeedViewHolder.userNameView.setText(Html.fromHtml(nickname));
            }

            String showTime = TimeDisplayUtil.getShowTimeFromString(article.getTougao_time());
            picFeedViewHolder.pubTimeView.setText(showTime);
            picFeedViewHolder.pubTimeView.setTextColor(textColor5);

            // In themeMode 1 the avatar is drawn at 0.6 opacity before the image is loaded.
            if (themeMode == 1) {
                picFeedViewHolder.userPicView.setAlpha(0.6f);
            }
            // The blog uid goes to loadAvatar with the picture URL, and a theme-specific default
            // image is used as the fallback.
            DisplayUtil.loadAvatar(glideManager, circleTransform, picFeedViewHolder.userPicView, article.getBlog_uid(), article.getUser_pic(), themeMode == 0 ? R.mipmap.feed_item_author : R.mipmap.feed_item_author_night);

            // Read counts are hidden when zero or negative; comment and like counts further down
            // are hidden only when exactly 0. Hiding both the number and its icon keeps the row
            // free of an empty label.
            if (article.getRead() <= 0) {
                picFeedViewHolder.readCountView.setVisibility(View.GONE);
                picFeedViewHolder.readIcon.setVisibility(View.GONE);
            } else {
                picFeedViewHolder.readCountView.setVisibility(View.VISIBLE);
                picFeedViewHolder.readIcon.setVisibility(View.VISIBLE);
                picFeedViewHolder.readIcon.setImageResource(themeMode == 0 ? R.mipmap.icon_read_count : R.mipmap.icon_read_count_night);
                // formatCount shortens large numbers for display. The same formatting is applied
                // to comments and likes.
                picFeedViewHolder.readCountView.setText(TimeFormatUtils.formatCount(article.getRead()));
            }
            picFeedViewHolder.readCountView.setTextColor(textColor5);

            if (article.getComment() == 0) {
                picFeedViewHolder.commentCountView.setVisibility(View.GONE);
                picFeedViewHolder.commentIcon.setVisibility(View.GONE);
            } else {
                picFeedViewHolder.commentCountView.setVisibility(View.VISIBLE);
                picFeedViewHolder.commentIcon.setVisibility(View.VISIBLE);
                picFeedViewHolder.commentIcon.setImageResource(themeMode == 0 ? R.mipmap.icon_cmnt_count : R.mipmap.icon_cmnt_count_night);
                picFeedViewHolder.commentCountView.setText(TimeFormatUtils.formatCount(article.getComment()));
            }
            picFeedViewHolder.commentCountView.setTextColor(textColor5);

            if (article.getLike() == 0) {
                picFeedViewHolder.likeCountView.setVisibility(View.GONE);
                picFeedViewHolder.likeIcon.setVisibility(View.GONE);
            } else {
                picFeedViewHolder.likeCountView.setVisibility(View.VISIBLE);
                picFeedViewHolder.likeIcon.setVisibility(View.VISIBLE);
                picFeedViewHolder.likeIcon.setImageResource(themeMode == 0 ? R.mipmap.icon_like_count : R.mipmap.icon_like_count_night);
                picFeedViewHolder.likeCountView.setText(TimeFormatUtils.formatCount(article.getLike()));
            }
            picFeedViewHolder.likeCountView.setTextColor(textColor5);

            // With no picture URL the image view is removed from the layout. Otherwise signed
            // articles are stretched with FIT_XY, the rest are cropped to fill, and dontAnimate
            // stops Glide's crossfade when cards are recycled.
            String pic = article.getArticle_pic_url();
            if (TextUtils.isEmpty(pic)) {
                picFeedViewHolder.articlePicView.setVisibility(View.GONE);
            } else {
                picFeedViewHolder.articlePicView.setVisibility(View.VISIBLE);
                picFeedViewHolder.articlePicView.setAlpha(imgAlpha);
                if (article.isArticleSign()) {
                    picFeedViewHolder.articlePicView.setScaleType(ImageView.ScaleType.FIT_XY);
                } else {
                    picFeedViewHolder.articlePicView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                glideManager.load(pic)
                        .placeholder(themeMode == 0 ? R.mipmap.default_icon_for_article : R.mipmap.default_icon_for_article_night)
                        .dontAnimate()
                        .into(picFeedViewHolder.articlePicView);
            }

            /**
             * vip_type：1 黄V，2 蓝V
             */
            switch (article.vip_type) {
                case 1:
                    picFeedViewHolder.userVipView.setVisibility(View.VISIBLE);
                    if (themeMode == 0) {
                        picFeedViewHolder.userVipView.setImageResource(R.mipmap.vip_yellow_small_icon);
                    } else {
                        picFeedViewHolder.userVipView.setImageResource(R.mipmap.vip_yellow_small_icon_night);
                    }
                    break;
                case 2:
                    picFeedViewHolder.userVipView.setVisibility(View.VISIBLE);
                    if (themeMode == 0) {
                        picFeedViewHolder.userVipView.setImageResource(R.mipmap.vip_blue_small_icon);
                    } else {
                        picFeedViewHolder.userVipView.setImageResource(R.mipmap.vip_blue_small_icon_night);
                    }
                    break;
                // Any vip_type other than 1 or 2 hides the badge, which also clears a badge left
                // by a recycled card.
                default:
                    picFeedViewHolder.userVipView.setVisibility(View.GONE);
                    break;
            }
        }
    }

    @Override
    public void holderOnClickListener(final View v, BaseViewHolder viewHolder, final int position) {
        // Taps on a position with no item are ignored.
        ThemeArticleInfo articleInfo = getItem(position);
        if (articleInfo == null) {
            return;
        }

        switch (v.getId()) {
            // Avatar and name share one action: open the author's user center by blog uid.
            case R.id.feedlist_user_pic:
            case R.id.feedlist_user_name:
                ActivityNavigator.startUserCenter(activity, articleInfo.getBlog_uid());
                break;
            case R.id.iv_feed_more:
                // The position goes with the article so a later removal knows which row to act on.
                showMoreDialog(articleInfo, position);
                break;
            default:
                // Marks the article read and greys the card right away, without waiting for the
                // list to rebind.
                if (viewHolder instanceof FeedViewHolders.PicFeedViewHolder) {
                    ThemeArticleReadTable.markRead(articleInfo.getArticle_id());
                    FeedViewHolders.PicFeedViewHolder picFeedViewHolder = (FeedViewHolders.PicFeedViewHolder) viewHolder;
                    picFeedViewHolder.articleTitleView.setTextColor(textColor5);
                    picFeedViewHolder.articleDescView.setTextColor(textColor5);
                    picFeedViewHolder.userNameView.setTextColor(textColor5);
                }

                String articleId = articleInfo.getArticle_id();
                // The article id is the only value passed from the item; the other arguments are
                // fixed.
                ActivityNavigator.startReaderPageWithNumber(activity, articleId, "", "", 0);
                // sourceType 1 and 2 log the same event name, each with the article id as its
                // single parameter.
                if (sourceType == 1) {
                    BlogApplication.sinaLogger.logEvent("", "", "BS_ATTENTIONAL_TOPIC_ARTICLE_CLICK", new String[][]{
                            new String[]{"articleId", articleId},
                    });
                } else if (sourceType == 2) {
                    BlogApplication.sinaLogger.logEvent("", "", "BS_ATTENTIONAL_TOPIC_ARTICLE_CLICK", new String[][]{
                            new String[]{"articleId", articleId},
                    });
                } else if (sourceType == 3) {
                    BlogApplication.sinaLogger.logEvent("", "", "BS_DISCOVERY_TOPIC_ARTICLE_CLICK", new String[][]{
                            new String[]{"articleId", articleId},
                    });
                }
                break;
        }
    }

    @Override
    public void holderOnLongClickListener(View v, BaseViewHolder viewHolder, int position) {

    }

    @Override
    public void initThemeMode(Context context, int themeMode) {
        // Base theme colours are set first; this method then adds only the footer divider colour.
        super.initThemeMode(context, themeMode);
        switch (themeMode) {
            case 0:
                noMoreDividerColor = context.getResources().getColor(R.color.c_c2c2c2);
                break;
            case 1:
                noMoreDividerColor = context.getResources().getColor(R.color.c_333333);
                break;
        }
    }

    @Override
    public int getItemLayoutId(int viewType) {
        switch (viewType) {
            default:
                // A default placed before a case makes no difference in Java; every view type
                // except VIEW_TYPE_NO_MORE gets the card layout.
                return R.layout.item_feed_theme_list;
            case VIEW_TYPE_NO_MORE:
                return R.layout.ab_common_no_more;
        }
    }

    @Override
    public BaseViewHolder obtainViewHolder(View layout, int viewType) {
        switch (viewType) {
            default:
                return new FeedViewHolders.PicFeedViewHolder(layout, this);
            case VIEW_TYPE_NO_MORE:
                // The footer holder gets a null click listener, while cards get this adapter as
                // theirs.
                return new NoMoreViewHolder(layout, null);
        }
    }

    /**
     * Looks up the footer's text and its two divider views once, when the holder is created.
     */
    private class NoMoreViewHolder extends BaseViewHolder {
        TextView noMoreText;
        View dividerLeft;
        View dividerRight;

        private NoMoreViewHolder(View itemView, BaseViewHolder.ViewHolderClickListener clickListener) {
            super(itemView, clickListener);
            noMoreText = (TextView) itemView.findViewById(R.id.tv_no_more);
            dividerLeft = itemView.findViewById(R.id.divider_left);
            dividerRight = itemView.findViewById(R.id.divider_right);
        }
    }
}

/*
 * Gives FeedUserAttention items their own row in an AttentionThemeAdapter. getItemViewType marks
 * those items with view type 5, getItemLayoutId maps that type to the circle feed layout, and
 * obtainViewHolder builds a ThemeFeedViewHolder for it; every other item falls through to the
 * superclass. In circle mode, handlerViewHolder fills that holder with the title, excerpt, author,
 * counts, theme and serial tags, avatar and thumbnail, choosing default or night resources from
 * themeType. holderOnClickListener sends each tap, by view id, to a like or unlike request, the
 * share or report dialog, or a navigation call. The request callbacks write their results back
 * into the item and the holder they were given.
 */
package com.sina.sinablog.ui.find;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.config.SinaThumbnailLoader;
import com.sina.sinablog.customview.dialog.BottomSelectDialog;
import com.sina.sinablog.database.FeedTable;
import com.sina.sinablog.models.jsondata.BaseJsonData;
import com.sina.sinablog.models.jsondata.DataString;
import com.sina.sinablog.models.jsonui.FeedUserAttention;
import com.sina.sinablog.models.jsonui.topic.IAttention;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.network.ArticleLikeCancelService;
import com.sina.sinablog.network.ArticleLikeService;
import com.sina.sinablog.ui.ActivityNavigator;
import com.sina.sinablog.ui.MainActivity;
import com.sina.sinablog.ui.base.BaseViewHolder;
import com.sina.sinablog.ui.home.FeedViewHolders.ThemeFeedViewHolder;
import com.sina.sinablog.ui.reader.share.ShareDialog;
import com.sina.sinablog.ui.reader.share.SharePlatformAdapter;
import com.sina.sinablog.util.CommentErrorHandler;
import com.sina.sinablog.util.DisplayUtil;
import com.sina.sinablog.util.TimeDisplayUtil;
import com.sina.sinablog.util.TimeFormatUtils;
import com.sina.sinablog.utils.NetworkUtils;
import com.sina.sinablog.utils.ToastUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class FeedUserAttentionAdapter extends AttentionThemeAdapter {
    /**
     * Tag handed to both the like and the unlike request objects; the like request is also given
     * the separate tag "HttpLike".
     */
    private static final String REQUEST_TAG = "k";
    /**
     * View type returned for FeedUserAttention items; getItemLayoutId and obtainViewHolder both
     * compare against it, so all three must stay in step.
     */
    private static final int FEED_USER_VIEW_TYPE = 5;
    /**
     * When false, handlerViewHolder hands every row to the superclass, so the custom binding is
     * skipped even for FeedUserAttention rows; click handling does not check this flag.
     */
    private boolean isCircleMode = false;
    // 喜欢action
    private ArticleLikeService likeRequest;
    private ArticleLikeCancelService unlikeRequest;
    Activity activity;
    /**
     * Custom model loader passed to Glide's using() for thumbnails when nightMode is false.
     */
    private SinaThumbnailLoader imageConfig;
    private Resources resources;
    /**
     * Set once from NetworkUtils.isWifi at construction and never refreshed; when true, thumbnails
     * load straight from the URL, otherwise through imageConfig.
     */
    private boolean nightMode;
    /**
     * A value of 0 selects the default resources everywhere in this class; any other value selects
     * the _night variants.
     */
    int themeType;

    /**
     * Passes true as the superclass's third argument. Both request services are created here, and
     * likeArticle and unlikeArticle recreate them if they are null.
     */
    public FeedUserAttentionAdapter(Activity activity, int itemLayerType, int themeMode, boolean isCircleMode) {
        super(activity, itemLayerType, true, themeMode);
        this.isCircleMode = isCircleMode;
        this.activity = activity;
        resources = activity.getResources();
        imageConfig = new SinaThumbnailLoader(activity);
        nightMode = NetworkUtils.isWifi(activity);
        likeRequest = new ArticleLikeService();
        unlikeRequest = new ArticleLikeCancelService();
        this.themeType = themeMode;
    }

    @Override
    public void setThemeMode(int themeType) {
        super.setThemeMode(themeType);
        // Kept locally so that bindings and click callbacks made after a theme switch pick the
        // matching resources.
        this.themeType = themeType;
    }

    @Override
    public int getItemLayoutId(int itemLayerType) {
        // Only type 5 gets the circle layout; any other type keeps the superclass mapping.
        if (itemLayerType == FEED_USER_VIEW_TYPE) {
            return R.layout.item_feed_user_circle;
        }
        return super.getItemLayoutId(itemLayerType);
    }

    @Override
    public int getItemViewType(int position) {
        // Items that are not FeedUserAttention keep whatever view type the superclass assigns.
        IAttention item = getAttention(position);
        if (item instanceof FeedUserAttention) {
            return FEED_USER_VIEW_TYPE;
        }
        return super.getItemViewType(position);
    }

    @Override
    public void handlerViewHolder(BaseViewHolder baseHolder, int position) {
        // Three guards fall back to the superclass binding: circle mode is off, the holder is not
        // a ThemeFeedViewHolder, or the item is not a FeedUserAttention.
        if (!isCircleMode) {
            super.handlerViewHolder(baseHolder, position);
            return;
        }
        if (!(baseHolder instanceof ThemeFeedViewHolder)) {
            super.handlerViewHolder(baseHolder, position);
            return;
        }
        IAttention item = getAttention(position);
        if (!(item instanceof FeedUserAttention)) {
            super.handlerViewHolder(baseHolder, position);
            return;
        }
        ThemeFeedViewHolder holder = (ThemeFeedViewHolder) baseHolder;
        FeedUserAttention article = (FeedUserAttention) item;
        // The card background is set on every bind, so a row that is rebound after a theme change
        // shows the right background.
        holder.circleLayout.setBackgroundResource(themeType == 0 ? R.drawable.me_list_item_bg : R.drawable.me_list_item_bg_night);
        // 设置文章标题
        if (TextUtils.isEmpty(article.article_title)) {
            // An empty or null title is cleared explicitly, because a recycled holder would
            // otherwise still show the previous row's title.
            holder.articleTitleView.setText("");
        } else {
            holder.articleTitleView.setText(Html.fromHtml(article.article_title));
        }
        // 夜间未读标题使用灰色 0xFF808080
        holder.articleTitleView.setTextColor(themeType == 0 ? resources.getColor(article.is_read ? R.color.c_999999 : R.color.c_333333) : (article.is_read ? resources.getColor(R.color.c_555555) : -8355712));
        // 设置文章内容
        if (holder.articleDescView != null) {
            // The excerpt view may be absent from the layout, hence the null check; an empty
            // excerpt hides the view instead of leaving blank space.
            if (TextUtils.isEmpty(article.content)) {
                holder.articleDescView.setVisibility(View.GONE);
            } else {
                holder.articleDescView.setVisibility(View.VISIBLE);
                String content = Html.fromHtml(article.content).toString();
                content = content.replace("&nbs", "").replace("　", "");
                holder.articleDescView.setText(content);
            }
            holder.articleDescView.setTextColor(themeType == 0 ? resources.getColor(article.is_read ? R.color.c_999999 : R.color.c_666666) : resources.getColor(article.is_read ? R.color.c_555555 : R.color.c_666666));
        }
        // 设置发表时间
        holder.pubTimeView.setText(resources.getString(R.string.blogger_feed_action_time, TimeDisplayUtil
                .getShowTimeFromString(article.feed_time),article.getFeedType()));
        holder.pubTimeView.setTextColor(themeType == 0 ? resources.getColor(R.color.c_999999) : resources.getColor(R.color.c_555555));
        // 设置作者信息
        String name = DisplayUtil.getDisplayName(article.feed_user_nick, article.blog_uid);
        if (!TextUtils.isEmpty(name)) {
            holder.userNameView.setText(Html.fromHtml(name));
        } else if (!TextUtils.isEmpty(article.blog_uid)) {
            name = "用户" + article.blog_uid;
            holder.userNameView.setText(name);
        } else {
            holder.userNameView.setText("");
        }
        holder.userNameView.setTextColor(themeType == 0 ? resources.getColor(article.is_read ? R.color.c_999999 : R.color.c_333333) : (resources.getColor(article.is_read ? R.color.c_555555 : R.color.c_333333_night)));
        //点赞数量
        if (holder.likeCountView != null) {
            // A positive count is shown formatted by TimeFormatUtils.formatCount, and zero or
            // below shows the label "喜欢". An is_like of 1 picks the filled icon and any other
            // value the outline icon.
            holder.likeCountView.setText(article.like_num > 0 ? "" + TimeFormatUtils.formatCount(article.like_num) : "喜欢");
            if (article.is_like == 1) {
                holder.likeImageView.setImageResource(themeType == 0 ? R.mipmap.icon_feed_article_liked : R.mipmap.icon_feed_article_liked_night);
            } else {
                holder.likeImageView.setImageResource(themeType == 0 ? R.mipmap.icon_feed_article_like : R.mipmap.icon_feed_article_like_night);
            }
            holder.likeCountView.setTextColor(themeType == 0 ? resources.getColor(R.color.c_333333): resources.getColor(R.color.c_333333_night));
        }
        //评论数量
        if (holder.cmntCountView != null) {
            // Same rule as the like count: a positive comment_num is formatted, and zero or below
            // shows the label "评论".
            holder.cmntCountView.setText(article.comment_num > 0 ? "" + TimeFormatUtils.formatCount(article.comment_num) : "评论");
            holder.cmntCountView.setCompoundDrawablesWithIntrinsicBounds(themeType == 0 ? R.drawable.feed_article_item_comment : R.drawable.feed_article_item_comment_night,0,0,0);
            if (themeType == 0) {
                // Colour state lists are used here instead of single colours, so the text colour
                // follows the view state that the selector defines.
                holder.cmntCountView.setTextColor(activity.getResources().getColorStateList(R.drawable.feed_article_text_selector_color));
            } else {
                holder.cmntCountView.setTextColor(activity.getResources().getColorStateList(R.drawable.feed_article_text_selector_color_night));
            }
        }
        //分享按钮相关
        if (holder.shareView != null) {
            holder.shareView.setCompoundDrawablesWithIntrinsicBounds(themeType == 0 ? R.drawable.feed_article_item_share : R.mipmap.icon_feed_article_share_night, 0, 0, 0);
            if (themeType == 0) {
                holder.shareView.setTextColor(activity.getResources().getColorStateList(R.drawable.feed_article_text_selector_color));
            } else {
                holder.shareView.setTextColor(activity.getResources().getColorStateList(R.drawable.feed_article_text_selector_color_night));
            }
        }
        //分割线相关
        if (holder.dividerSpaceView != null) {
            holder.dividerSpaceView.setBackgroundColor(themeType == 0 ? resources.getColor(R.color.common_page_bg_space) : resources.getColor(R.color.common_page_bg_space_night));
        }
        //更多按钮
        if (holder.moreView != null) {
            holder.moreView.setImageResource(themeType == 0 ? R.mipmap.icon_feed_article_more : R.mipmap.icon_feed_article_more_night);
        }
        // 设置专辑&主题
        if (article.theme_info != null || article.serial_info != null) {
            holder.serialLayout.setVisibility(View.VISIBLE);
            // 主题数据
            if (article.theme_info != null) {
                holder.themeLayout.setVisibility(View.VISIBLE);
                holder.themeTextView.setText(article.theme_info.getChannel_name());
                holder.themeTextView.setTextColor(themeType == 0 ? resources.getColor(R.color.c_333333) : resources.getColor(R.color.c_333333_night));
                holder.themePicView.setImageResource(themeType == 0 ? R.mipmap.icon_feed_article_theme : R.mipmap.icon_feed_article_theme_night);
                holder.themeLayout.setBackgroundResource(themeType == 0 ? R.drawable.feed_article_theme_shape : R.drawable.feed_article_theme_shape_night);
            } else {
                holder.themeLayout.setVisibility(View.GONE);
            }
            // 专辑数据
            if (article.serial_info != null) {
                holder.serialContainer.setVisibility(View.VISIBLE);
                holder.serialTextView.setText(article.serial_info.getSerial_title());
                holder.serialTextView.setTextColor(themeType == 0 ? resources.getColor(R.color.c_333333) : resources.getColor(R.color.c_333333_night));
                holder.serialPicView.setImageResource(themeType == 0 ? R.mipmap.icon_feed_article_serial : R.mipmap.icon_feed_article_serial_night);
                holder.serialContainer.setBackgroundResource(themeType == 0 ? R.drawable.feed_article_theme_shape : R.drawable.feed_article_theme_shape_night);
            } else {
                holder.serialContainer.setVisibility(View.GONE);
            }
        } else {
            holder.serialLayout.setVisibility(View.GONE);
            holder.themeLayout.setVisibility(View.GONE);
        }
        // 设置作者头像
        DisplayUtil.loadAvatar(glideManager, avatarTransformation, holder.userPicView, article.blog_uid, article.user_pic, themeType == 0 ? R.mipmap.default_icon_for_user_avatar_small : R.mipmap.default_icon_for_user_avatar_small_night);
        // Non-zero themes dim the avatar with a partial alpha; theme 0 sets full opacity again,
        // which a recycled view needs after a theme switch.
        holder.userPicView.setAlpha(themeType == 0 ? 1.0F : 0.6652174F);

        // 设置作者VIP
        switch (article.vip_type) {
            default:
                holder.userVipView.setVisibility(View.GONE);
                break;
            case 1:
                holder.userVipView.setVisibility(View.VISIBLE);
                if (themeType == 0) {
                    holder.userVipView.setImageResource(R.mipmap.vip_yellow_small_icon);
                } else {
                    holder.userVipView.setImageResource(R.mipmap.vip_yellow_small_icon_night);
                }
                break;
            case 2:
                holder.userVipView.setVisibility(View.VISIBLE);
                if (themeType == 0) {
                    holder.userVipView.setImageResource(R.mipmap.vip_blue_small_icon);
                } else {
                    holder.userVipView.setImageResource(R.mipmap.vip_blue_small_icon_night);
                }
                break;
        }
        // 设置文章缩略图
        String avatarUrl = article.pic_url;
        if (!TextUtils.isEmpty(avatarUrl)) {
            holder.articlePicView.setVisibility(View.VISIBLE);
            // Both branches load the image with asBitmap, so an animated image shows as a still
            // frame; the only difference is whether the imageConfig loader builds the request.
            if (nightMode) {
                glideManager.load(avatarUrl).asBitmap().placeholder(
                        themeType == 0 ? R.mipmap.default_icon_for_article : R.mipmap.default_icon_for_article_night).into(holder.articlePicView);
            } else {
                glideManager.using(imageConfig).load(avatarUrl).asBitmap().placeholder(
                        themeType == 0 ? R.mipmap.default_icon_for_article : R.mipmap.default_icon_for_article_night).into(holder.articlePicView);
            }
            holder.articlePicView.setAlpha(themeType == 0 ? 1f : 0.6652174F);
        } else {
            holder.articlePicView.setVisibility(View.GONE);
        }
        // The rounded frame is themed even when the thumbnail is hidden.
        holder.roundCornerFrame.setBackgroundResource(themeType == 0 ? R.drawable.round_corners_frame : R.drawable.round_corners_frame_night);
    }

    @Override
    public void holderOnClickListener(final View v, BaseViewHolder baseHolder, final int position) {
        // Holders of other types are handled by the superclass. For a ThemeFeedViewHolder the item
        // at the position is cast to FeedUserAttention, and the tap is ignored if it is null.
        if (!(baseHolder instanceof ThemeFeedViewHolder)) {
            super.holderOnClickListener(v, baseHolder, position);
            return;
        }
        final ThemeFeedViewHolder holder = (ThemeFeedViewHolder) baseHolder;
        FeedUserAttention item = (FeedUserAttention) getAttention(position);
        if (null == item) return;
        switch (v.getId()) {
            case R.id.tv_like_img:
            case R.id.tv_like_count:
                // The like control stays disabled until the request settles, so repeated taps
                // cannot send overlapping requests. It is enabled again on request failure, after
                // a successful unlike, or when the like animation ends.
                holder.likeCountView.setEnabled(false);
                BlogApplication.sinaLogger.logEvent("gzByq", "Like", "C", null);
                // An is_like of 0 sends a like request and 1 sends an unlike request.
                if (item.is_like == 0) {
                    likeArticle(holder, item, position);
                } else if (item.is_like == 1) {
                    unlikeArticle(holder, item, position);
                }
                break;
            case R.id.tv_cmnt_count:
                BlogApplication.sinaLogger.logEvent("gzByq", "Comment", "C", null);
                // A comment tap opens the same reader page as a plain row tap but does not mark
                // the item as read.
                ActivityNavigator.startReaderPageWithNumber(activity, item.article_id, item.blog_uid, item.content, item.hits_num);
                break;
            case R.id.tv_share:
                BlogApplication.sinaLogger.logEvent("gzByq", "Share", "C", null);
                // Falls back to the common share text when the article has no excerpt.
                String shareContent = TextUtils.isEmpty(item.content) ? activity.getString(R.string.share_common_content) : item.content;
                showShareDialog(item.article_id, item.article_title, shareContent,item.feed_user_nick,item.pic_url ,themeType);
                break;
            case R.id.iv_feed_more:
                BlogApplication.sinaLogger.logEvent("gzByq", "More", "C", null);
                showReportDialog(item.article_id, item.blog_uid,item.feed_user_nick, item.article_title,themeType);
                break;
            // A tap anywhere in the author area opens that user's page and logs the uid.
            case R.id.feedlist_user_pic:
            case R.id.feedlist_user_name:
            case R.id.feedlist_article_pubtime:
            case R.id.feedlist_user_layout:
                // 跳转用户个人页面
                ActivityNavigator.startUserCenter(activity, item.blog_uid);
                BlogApplication.sinaLogger.logEvent("", "", "BS_ATTENTIONAL_USERFEED_USER_CLICK", new String[][]{{"userId", item.blog_uid}});
                break;
            case R.id.layout_feed_serial:
                // Serial and theme taps do nothing when the item carries no such data.
                if (item.serial_info != null) {
                    BlogApplication.sinaLogger.logEvent("gzByq", "Lzbq", "C", null);
                    // 跳转到专辑详情
                    ActivityNavigator.startSerialDetail(activity, item.serial_info.getBlog_uid(), item.serial_info.getClass_id());
                }
                break;
            case R.id.layout_feed_theme:
                if (item.theme_info != null) {
                    BlogApplication.sinaLogger.logEvent("gzByq", "Ztbq", "C", null);
                    // 专题点击
                    ActivityNavigator.startThemeFromSample(activity, item.theme_info);
                }
                break;
            // Any other id, such as the row itself, opens the article. The first open marks the
            // item read, saves it through FeedTable and rebinds the row so the greyed read colours
            // appear.
            default:
                // 跳转到文章详情
                ActivityNavigator.startReaderPageWithNumber(activity, item.article_id, item.blog_uid,item.content,item.hits_num);
                BlogApplication.sinaLogger.logEvent("", "", "BS_ATTENTIONAL_USERFEED_ARTICLE_CLICK", new String[][]{{"articleId", item.article_id}});
                if (!item.is_read) {
                    item.is_read = true;
                    FeedTable.updateFeed(item);
                    notifyItemChanged(position);
                }
                break;
        }
    }

    @Override
    public BaseViewHolder obtainViewHolder(View itemView, int layoutType) {
        // Only type 5 builds a ThemeFeedViewHolder, which handlerViewHolder and
        // holderOnClickListener then recognise with instanceof.
        if (layoutType != FEED_USER_VIEW_TYPE) {
            return super.obtainViewHolder(itemView, layoutType);
        }
        return new ThemeFeedViewHolder(itemView, this);
    }

    /**
     * Callback for one like request; it holds the tapped item and holder so the result is written
     * back to exactly those objects.
     */
    class LikeCallback extends ArticleLikeService.ArticleLikeRequest {
        final FeedUserAttention attention;
        final ThemeFeedViewHolder holder;

        LikeCallback(Object tag, String requestTag, FeedUserAttention attention, ThemeFeedViewHolder holder) {
            super(tag, requestTag);
            this.attention = attention;
            this.holder = holder;
        }

        @Override
        public void onRequestFail(ResponseResult<DataString> response) {
            // On request failure the response tag is shown as the toast text and the control is
            // enabled again; the item is left unchanged.
            ToastUtils.makeShortToast(activity, response.getTag());
            holder.likeCountView.setEnabled(true);
        }

        @Override
        public void onRequestSucc(Object response) {
            // On a successful reply the item is marked liked and its count goes up before the
            // animation starts, but the count text is refreshed only when the animation ends.
            // Other server codes go either to CommentErrorHandler or to a toast with the server
            // message.
            if (response instanceof DataString) {
                BaseJsonData data = (DataString) response;
                if (data.isSucc()) {
                    attention.is_like = 1;
                    attention.like_num++;
                    //播放喜欢动画
                    Glide.with(activity)
                            .load(themeType == 0 ? R.drawable.feed_liked : R.drawable.feed_liked_night)//GifDrawable
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE).listener(new LikeImageListener()).centerCrop().into(holder.likeImageView);
                } else {
                    if (CommentErrorHandler.isSpecialCode(data.getCode())) {
                        CommentErrorHandler.handleSpecialCodeError(activity,themeMode, data.getCode());
                    } else {
                        ToastUtils.makeShortToast(activity, data.getMsg());
                    }
                }
            }
        }

        /**
         * Listener for the like GIF; both methods return false, so Glide still puts the result
         * into the target itself.
         */
        class LikeImageListener implements RequestListener<Integer, GlideDrawable> {

            @Override
            public boolean onException(Exception e, Integer model, Target<GlideDrawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, Integer model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                // The loaded resource is cast to a GIF, and its total play time is the sum of the
                // per-frame delays, e.g. 10 frames of 40 ms give 400 ms.
                Drawable drawable = ((GifDrawable) resource);
                GifDecoder decoder = ((GifDrawable) drawable).getDecoder();
                int frameCount = ((GifDrawable) drawable).getFrameCount();
                int duration = 0;
                for (int i = 0; i < frameCount; i++) {
                    int d = decoder.getDelay(i);
                    duration += d;
                }
                // The original padding is saved first so it can be restored exactly; the padding
                // is then cut by 10 px on each side horizontally and 20 px vertically, which
                // enlarges the image while the GIF plays.
                int paddingLeft = holder.likeImageView.getPaddingLeft();
                int paddingTop = holder.likeImageView.getPaddingTop();
                int paddingRight = holder.likeImageView.getPaddingRight();
                int paddingBottom = holder.likeImageView.getPaddingBottom();
                //改变内边距，使图片偏大
                holder.likeImageView.setPadding(paddingLeft - 10, paddingTop - 20, paddingRight - 10, paddingBottom - 20);
                //在图片播放结束时，恢复原有内边距
                new Handler().postDelayed(new PaddingRestoreRunnable(paddingLeft, paddingTop, paddingRight, paddingBottom), duration);
                return false;
            }

            /**
             * Runs once the GIF's total duration has passed: it restores the saved padding, shows
             * the new count, enables the control again and swaps the GIF for the static liked
             * icon.
             */
            class PaddingRestoreRunnable implements Runnable {
                final int left;
                final int top;
                final int right;
                final int bottom;

                PaddingRestoreRunnable(int left, int top, int right, int bottom) {
                    this.left = left;
                    this.top = top;
                    this.right = right;
                    this.bottom = bottom;
                }

                @Override
                public void run() {
                    holder.likeImageView.setPadding(left, top, right, bottom);
                    holder.likeCountView.setText(attention.like_num > 0 ? "" + TimeFormatUtils.formatCount(attention.like_num) : "喜欢");
                    holder.likeCountView.setEnabled(true);
                    holder.likeImageView.setImageResource(themeType == 0 ? R.mipmap.icon_feed_article_liked : R.mipmap.icon_feed_article_liked_night);
                }
            }
        }
    }

    /**
     * 取消喜欢（点赞）某篇文章
     */
    private void unlikeArticle(final ThemeFeedViewHolder holder, final FeedUserAttention attention, final int position) {
        // Recreates the service if the field is null, although the constructor already sets it.
        if (unlikeRequest == null) {
            unlikeRequest = new ArticleLikeCancelService();
        }
        unlikeRequest.fetch(new ArticleLikeCancelService.ArticleLikeCancelRequest(REQUEST_TAG) {
            @Override
            public void onRequestSucc(Object object) {
                if (object == null || !(object instanceof DataString)) {
                    return;
                }
                BaseJsonData cancelLikeResult = (DataString) object;
                // An unlike updates the item and the views right away, with no animation; e.g. a
                // like_num of 1 becomes 0, so the label goes back to "喜欢".
                if (cancelLikeResult.isSucc()) {
                    attention.is_like = 0;
                    attention.like_num--;
                    holder.likeImageView.setImageResource(themeType == 0 ? R.mipmap.icon_feed_article_like : R.mipmap.icon_feed_article_like_night);
                    holder.likeCountView.setText(attention.like_num > 0 ? "" + TimeFormatUtils.formatCount(attention.like_num) : "喜欢");
                    holder.likeCountView.setEnabled(true);
                } else if (CommentErrorHandler.isSpecialCode(cancelLikeResult.getCode())) {
                    CommentErrorHandler.handleSpecialCodeError(activity,themeMode, cancelLikeResult.getCode());
                } else {
                    ToastUtils.makeShortToast(activity, cancelLikeResult.getMsg());
                }
            }

            @Override
            public void onRequestFail(ResponseResult<DataString> response) {
                // On request failure the response tag is shown and the control is enabled again,
                // with the item left as it was.
                ToastUtils.makeShortToast(activity, response.getTag());
                holder.likeCountView.setEnabled(true);
            }
        }, attention.article_id);
    }

    private void showShareDialog(final String articleId, final String articleTitle,final String content,final String userName,
                                 final String image_url,final int themeType) {
        // The dialog's theme comes from the parameter, which holderOnClickListener fills from
        // themeType.
        final ShareDialog shareDialog = new ShareDialog(activity, themeType);
        shareDialog.setShareListener(new ShareDialog.ShareDialogListener() {
            @Override
            public void onShareTargetSelected(SharePlatformAdapter.ShareItem shareItem) {
                // The shared link is built from the share_format_url_article template with the
                // article id.
                String mUrl = activity.getString(R.string.share_format_url_article,articleId);
                // One media type is shared only when the tapped entry's text resource also
                // matches, and it goes through ActivityNavigator. Every other platform goes
                // through the host's shareManager, which needs the activity to be a MainActivity;
                // otherwise the tap does nothing.
                if (shareItem.media == SHARE_MEDIA.SINA) {
                    if (shareItem.textResId == R.string.share_app_weibo) {
                        ActivityNavigator.shareToWeibo(activity,articleId,articleTitle,userName,image_url,mUrl);
                    }
                } else if (activity instanceof MainActivity){
                    ((MainActivity) activity).shareManager.prepareForPlatform(activity, shareItem);
                    ((MainActivity) activity).shareManager.shareLinkWithArticle(activity, shareItem.media, articleTitle, content, image_url, mUrl, false, articleId);
                }
            }
        });
        shareDialog.prepare();
        shareDialog.show();
    }

    /**
     * 喜欢（点赞）某篇文章
     */
    private void likeArticle(final ThemeFeedViewHolder holder, final FeedUserAttention attention, final int position) {
        if (likeRequest == null) {
            likeRequest = new ArticleLikeService();
        }
        // LikeCallback carries the item and the holder, so a successful like can update the item
        // and play the animation on that row.
        likeRequest.fetch(new LikeCallback("HttpLike", REQUEST_TAG, attention, holder), attention.article_id);
    }
    /**
     * 举报对话框
     */
    private void showReportDialog(final String articleId, final String userId,final String articleName,
                                  final String articleDesc,final int themeType) {
        // When called from holderOnClickListener, articleName receives the feed user's nick and
        // articleDesc receives the article title.
        final BottomSelectDialog dialog = new BottomSelectDialog(activity, themeType);
        dialog.setClickCallbackListener(new BottomSelectDialog.reportClickListener() {
            @Override
            public void fromRemove(BottomSelectDialog dialog) {
            }
            @Override
            public void fromReport(BottomSelectDialog dialog) {
                // A report logs the event, opens the report page for the article and then
                // dismisses the dialog.
                BlogApplication.sinaLogger.logEvent("gzByq", "Report", "C", null);
                ActivityNavigator.startBlogReportForArticle(activity, articleId,userId,articleName,articleDesc);
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}

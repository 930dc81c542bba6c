/*
 * Backs a RecyclerView list of one user's articles, with two row kinds: sign items and normal feed
 * items, each with its own layout and holder class. Binding fills title, summary, counts and an
 * optional picture from each ArticleSample, and hides counts depending on whether the list belongs
 * to the logged-in user. A tap opens the reader and remembers the tapped item and position. When
 * the reader reports new counts through updateClickedItem, the row is updated, written to
 * ArticleSampleTable and refreshed. Because tap and update share clickedItem and clickedPosition,
 * the update should follow the tap it belongs to.
 */
package com.sina.sinablog.ui.account;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.config.SinaThumbnailLoader;
import com.sina.sinablog.customview.dialog.CommonDialog;
import com.sina.sinablog.customview.dialog.EditBlogDialog;
import com.sina.sinablog.database.ArticleSampleTable;
import com.sina.sinablog.models.event.FavouriteChange;
import com.sina.sinablog.models.jsonui.ArticleID;
import com.sina.sinablog.models.jsonui.ArticleSample;
import com.sina.sinablog.models.jsonui.UserInfo;
import com.sina.sinablog.ui.ActivityNavigator;
import com.sina.sinablog.ui.base.BaseViewHolder;
import com.sina.sinablog.ui.base.list.BaseRecyclerAdapter;
import com.sina.sinablog.ui.guide2.DisplayUtils;
import com.sina.sinablog.ui.home.FeedViewHolders;
import com.sina.sinablog.util.Logger;
import com.sina.sinablog.util.TimeFormatUtils;
import com.sina.sinablog.utils.NetworkUtils;
import jp.wasabeef.glide.transformations.CropCircleTransformation;

import java.util.List;

public class AttentionArticleAdapter extends BaseRecyclerAdapter<FeedViewHolders.ArticleFeedViewHolder, ArticleSample> implements
        BaseViewHolder.ViewHolderClickListener<FeedViewHolders.ArticleFeedViewHolder> {

    /**  the tag of {@link Logger} */
    public static final String TAG = "e";

    /**
     * View type returned for items whose isArticleSign() is true; it selects the sign layout and
     * BasicArticleFeedViewHolder.
     */
    private static final int VIEW_TYPE_SIGN = 2;

    /**
     * Loader passed to Glide for pictures in sign rows; built with the extra true flag.
     */
    private SinaThumbnailLoader roundAvatarOptions;
    /**
     * Loader used for pictures in normal rows when the device was not on Wi-Fi at construction.
     */
    private SinaThumbnailLoader avatarOptions;
    private RequestManager glideManager;
    private CropCircleTransformation imageTransformation;

    /**
     * Sampled once in the constructor, so a network change while the list is alive does not switch
     * the loading path.
     */
    private boolean loadImageOnWifi;

    private UserInfo userInfo;
    private String userId;
    /**
     * Set on tap and cleared by updateClickedItem once counts are applied or found unchanged;
     * while null, updateClickedItem searches the data by article id instead.
     */
    private ArticleSample clickedItem;
    /**
     * Adapter position of clickedItem, passed to notifyItemChanged; starts at -1 before any tap.
     */
    private int clickedPosition = -1;
    /**
     * True when setUserId got null or the login uid, enabling the owner-only hiding rules in
     * handlerViewHolder.
     */
    private boolean isSelf = false;
    private Activity activity;
    private Context context;

    private CommonDialog commonDialog;
    private int savedTextColor;
    private EditBlogDialog editBlogDialog;
    private String currentUserId;

    /**
     * The context is cast to Activity, so it must be an Activity or construction fails with
     * ClassCastException.
     */
    public AttentionArticleAdapter(Context context, int viewType) {
        super(context, viewType);
        this.context = context;
        glideManager = Glide.with(context);

        imageTransformation = new CropCircleTransformation(Glide.get(context).getBitmapPool());

        avatarOptions = new SinaThumbnailLoader(context);
        roundAvatarOptions = new SinaThumbnailLoader(context, true);

        loadImageOnWifi = NetworkUtils.isWifi(context);

        activity = (Activity)context;

        // Login uid is read only here; setUserId compares against this value.
        currentUserId = BlogApplication.getInstance().getLoginUid();
    }

    /**
     * Nothing in the shown code changes it from 0, so every position-minus-headerCount offset is
     * currently a no-op.
     */
    private int headerCount = 0;

    private int getHeaderCount() {
        return headerCount;
    }

    /**
     * When isAllCountUpdate is set, favouriteIncrement holds the new total and an equal total
     * returns early without saving; otherwise it is a delta, e.g. count 5 with increment -1 gives
     * 4. Either change is saved through UserInfoSP; nothing happens before setUserInfo has
     * supplied a UserInfo.
     */
    public void onFavouriteChanged(FavouriteChange event) {
        if (userInfo == null) {
            return;
        }
        if (event.isAllCountUpdate) {
            boolean favouriteSame = event.favouriteIncrement == userInfo.getFav_count();
            if (favouriteSame) {
                return;
            }
            userInfo.setFav_count(event.favouriteIncrement);
        } else {
            userInfo.setFav_count(userInfo.getFav_count() + event.favouriteIncrement);
        }
        UserInfoSP.getInstance().saveFavCount(userInfo);
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    @Override
    public int getDataSize() {
        // Header rows are counted in the size reported to the base adapter.
        return getHeaderCount() + super.getDataSize();
    }

    @Override
    public int getItemViewType(int position) {
        // Positions are shifted by headerCount before reading data; a null item or a non-sign item
        // falls back to the base view type.
        ArticleSample articleSample = this.getItem(position - headerCount);
        if (articleSample != null) {
            if (articleSample.isArticleSign()) {
                return VIEW_TYPE_SIGN;
            }
        }
        return super.getItemViewType(position);
    }

    /**
     * Binds one row; every visibility is set explicitly in both directions where it varies,
     * because recycled holders keep whatever a previous item left.
     */
    @Override
    public void handlerViewHolder(FeedViewHolders.ArticleFeedViewHolder holder, int position) {
        ArticleSample info = this.getItem(position - headerCount);
        if (info == null) {
            return;
        }
        if (userInfo == null) {
            holder.userNameView.setVisibility(View.GONE);
            holder.authorPicView.setVisibility(View.GONE);
        } else {
            holder.userNameView.setVisibility(View.GONE);
            holder.authorPicView.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(userInfo.getUser_nick())) {
                holder.userNameView.setText(userInfo.getUser_nick());
            } else {
                holder.userNameView.setText("用户" + userId);
            }
            holder.authorPicView.setImageResource(themeMode == 0 ? R.mipmap.feed_item_author : R.mipmap.feed_item_author_night);
            holder.userNameView.setTextColor(textColor7);
        }

        holder.articleTitleView.setText(Html.fromHtml(info.getArticle_title()));
        holder.articleTitleView.setTextColor(textColor1);
        if (holder.articleDescView != null) {
            if (TextUtils.isEmpty(info.getContent())) {
                holder.articleDescView.setVisibility(View.GONE);
            } else {
                holder.articleDescView.setVisibility(View.VISIBLE);
                // The summary is flattened from HTML to plain text and full-width ideographic
                // spaces are removed.
                holder.articleDescView.setText(Html.fromHtml(info.getContent()).toString().replace("　", ""));
                holder.articleDescView.setTextColor(textColor2);
            }
        }
        holder.commentCountView.setText((TimeFormatUtils.formatCount(info.getComment_num())) + "评论");
        holder.commentCountView.setTextColor(textColor1);
        holder.commentCountView.setBackgroundResource(themeMode == 0 ? R.drawable.common_tag_style_bg : R.drawable.common_tag_style_bg_night);
        // Mutates the model itself: a zero hit count becomes 1, and this value is later passed to
        // the reader on tap.
        if (info.getHits_num() == 0) {
            info.setHits_num(1);
        }
        if (info.getLike_num() == 0) {
            holder.likeNumView.setVisibility(View.GONE);
        } else {
            holder.likeNumView.setVisibility(View.VISIBLE);
            holder.likeNumView.setText((TimeFormatUtils.formatCount(info.getLike_num())) + "喜欢");
            holder.likeNumView.setBackgroundResource(themeMode == 0 ? R.drawable.common_tag_style_bg : R.drawable.common_tag_style_bg_night);
        }

        holder.likeNumView.setTextColor(textColor1);
        holder.themeView.setTextColor(textColor6);

        // 加载摘要图片
        if (!TextUtils.isEmpty(info.getArticle_picurl())) {
            // Sign rows show the picture view directly through the round loader; normal rows show
            // the picture frame, push the bottom bar down 8dp and choose the loader by the Wi-Fi
            // flag.
            if (holder instanceof FeedViewHolders.BasicArticleFeedViewHolder) {
                holder.articlePicView.setVisibility(View.VISIBLE);
                glideManager.using(roundAvatarOptions).load(info.getArticle_picurl())
                        .asBitmap()
                        .placeholder(themeMode == 0 ? R.mipmap.default_icon_for_article : R.mipmap.default_icon_for_article_night)
                        .into(holder.articlePicView);
            } else {
                holder.articlePicFrame.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.bottomLayout.getLayoutParams();
                params.topMargin = DisplayUtils.dpToPx(activity, 8);
                if (loadImageOnWifi) {
                    glideManager.load(info.getArticle_picurl()).asBitmap()
                            .placeholder(themeMode == 0 ? R.mipmap.default_icon_for_article : R.mipmap.default_icon_for_article_night)
                            .into(holder.articlePicView);
                } else {
                    glideManager.using(avatarOptions).load(info.getArticle_picurl()).asBitmap()
                            .placeholder(themeMode == 0 ? R.mipmap.default_icon_for_article : R.mipmap.default_icon_for_article_night)
                            .into(holder.articlePicView);
                }
            }
        } else {
            if (holder instanceof FeedViewHolders.BasicArticleFeedViewHolder) {
                holder.articlePicView.setVisibility(View.GONE);
            } else {
                holder.articlePicFrame.setVisibility(View.GONE);
            }
        }

        // Alpha applies even when the picture is hidden, so a later bind that shows it already has
        // the theme alpha.
        holder.articlePicView.setAlpha(imgAlpha);

        // 自己主页时
        if (isSelf) {
            int state = info.getArticle_status();
            if (state == 3) {
                holder.commentCountView.setVisibility(View.GONE);
                holder.likeNumView.setVisibility(View.GONE);
            } else if (info.getIs_secret() == 1) { // 仅自己可见状态下 隐藏评论数和点赞数
                holder.commentCountView.setVisibility(View.GONE);
                holder.likeNumView.setVisibility(View.GONE);
            } else if (info.getComment_num() == 0) {
                holder.commentCountView.setVisibility(View.GONE);
            } else {
                holder.commentCountView.setVisibility(View.VISIBLE);
            }

        } else {
            // 非本人不显示仅自己可见
            if (info.getComment_num() == 0) {
                holder.commentCountView.setVisibility(View.GONE);
            } else {
                holder.commentCountView.setVisibility(View.VISIBLE);
            }
        }
        if (holder.dividerView != null) {
            holder.dividerView.setBackgroundColor(dividerColor);
        }
    }

    @Override
    public void holderOnClickListener(View view, FeedViewHolders.ArticleFeedViewHolder holder, int position) {
        // A negative index is clamped to 0, so a tap on a header position would open the first
        // article.
        int index = position - headerCount;
        if (index < 0) {
            index = 0;
        }
        ArticleSample articleSample = this.getItem(index);
        if (articleSample == null) {
            return;
        }
        // The reader gets the list's userId, not the article's author, plus the current hit count
        // for display.
        ActivityNavigator.startReaderPageWithNumber(activity, articleSample.getArticle_id(), userId, articleSample.getContent(), articleSample.hits_num);
        clickedItem = articleSample;
        // Stores the raw adapter position, not the data index, because notifyItemChanged later
        // needs the adapter position.
        clickedPosition = position;

        BlogApplication.sinaLogger.onEvent("", "", "BS_ATTENTIONAL_USER_ARTICLE_CLICK", new String[][]{{"articleId", articleSample.getArticle_id()}});
    }

    @Override
    public void holderOnLongClickListener(View view, FeedViewHolders.ArticleFeedViewHolder holder, int position) {
    }

    /**
     * Both theme branches do the same thing: textColor3 is kept in savedTextColor and then
     * replaced by textColor2.
     */
    @Override
    public void initThemeMode(Context context, int themeMode) {
        super.initThemeMode(context, themeMode);
        this.themeMode = themeMode;
        if (themeMode == 1) {
            savedTextColor = textColor3;
            textColor3 = textColor2;
        } else {
            savedTextColor = textColor3;
            textColor3 = textColor2;
        }
    }

    /**
     * Comment-only update; the zero read and like values are ignored by the onlyCommentNum path.
     */
    public void updateCommentNum(int numCount, String articleId) {
        updateClickedItem(true, articleId, 0, numCount, 0);
    }

    /**
     * 更新当前点击过项目
     * @param onlyCommentNum 是否只更新评论数
     * @param articleId 文章ID
     * @param readNum 阅读数
     * @param numCount 评论数
     * @param likeNum 喜欢数
     */
    public void updateClickedItem(boolean onlyCommentNum, String articleId, int readNum, int numCount, int likeNum) {
        // Without a prior tap, the item is searched by id. The counter starts at -1, or at 0 when
        // a UserInfo is set, and increments before each compare, e.g. no UserInfo and a match at
        // the third item gives position 2. If nothing matches, clickedItem stays null and no
        // update happens.
        if (clickedItem == null && articleId != null) {
            List<ArticleSample> dataList = getData();
            if (dataList != null) {
                if (userInfo == null) {
                    clickedPosition = -1;
                } else {
                    clickedPosition = 0;
                }
                for (ArticleSample item : dataList) {
                    clickedPosition++;
                    if (item != null && articleId.equals(item.getArticle_id())) {
                        clickedItem = item;
                        break;
                    }
                }
            }
        }
        Logger.debug(TAG, "upDateClickedCount mClickedItem = " + clickedItem + " , read_num = " + readNum + " , article_id = " + articleId + " , mClickedPosition = "
                + clickedPosition + " , onlyUpdateCommentNum = " + onlyCommentNum);

        // A held item whose id differs from articleId is left untouched and stays held for a later
        // call.
        if (clickedItem != null && clickedItem.getArticle_id().equals(articleId)) {
            if (onlyCommentNum) {
                // Equal counts clear the held item and return before any database write or redraw.
                if (clickedItem.getComment_num() == numCount) {
                    clickedItem = null;
                    return;
                }
                clickedItem.setComment_num(numCount);
            } else {
                if (clickedItem.hits_num == readNum && clickedItem.getComment_num() == numCount && clickedItem.getLike_num() == likeNum) {
                    clickedItem = null;
                    return;
                }

                clickedItem.hits_num = readNum;
                clickedItem.setComment_num(numCount);
                clickedItem.setLike_num(likeNum);
            }
            // Counts are persisted so a reload from the table shows the same numbers as the
            // updated row.
            ArticleSampleTable.updateNumberInfo(clickedItem);

            if (clickedPosition >= -1) {
                notifyItemChanged(clickedPosition);
            }
            // Cleared after each applied update so the next call must match again by tap or by
            // search.
            clickedItem = null;
        }
    }

    @Override
    public FeedViewHolders.ArticleFeedViewHolder obtainViewHolder(View view, int viewType) {
        // Any view type other than the sign type, including the base default, gets the full feed
        // holder and layout.
        if (viewType != VIEW_TYPE_SIGN) {
            return new FeedViewHolders.ArticleFeedViewHolder(view, this, false, true);
        } else {
            return new FeedViewHolders.BasicArticleFeedViewHolder(view, this, false, false);
        }
    }

    @Override
    public int getItemLayoutId(int viewType) {
        if (viewType != VIEW_TYPE_SIGN) {
            return R.layout.item_feed_list;
        } else {
            return R.layout.item_feed_list_sign;
        }
    }

    public void removeArticle(String articleId) {
        // A fresh ArticleSample carrying only the id is the probe handed to the base remove.
        ArticleID articleID = new ArticleSample();
        articleID.setArticle_id(articleId);
        boolean r = remove(articleID);
        if (r) {
            // After a successful removal, fewer than 3 rows turns off load-more; the whole list is
            // then redrawn, since positions after the removed row shift.
            if (getDataSize() < 3) {
                if (canLoadMore()) {
                    setCanLoadMore(false);
                }
            }
            notifyDataSetChanged();
        }
    }

    public void setUserId(String userId) {
        this.userId = userId;
        // Null counts as the owner's own list, as does a match with the login uid read at
        // construction.
        this.isSelf = userId == null || userId.equals(currentUserId);
    }

    public void setUserInfo(UserInfo info) {
        Logger.info(TAG, "setUserInfo    " + info);
        // Stored only; rows already bound keep their old name text until they are bound again.
        userInfo = info;
    }
}

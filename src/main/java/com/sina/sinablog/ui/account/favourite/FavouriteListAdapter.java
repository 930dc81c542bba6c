/*
 * Binds favourited articles into a swipe-menu list and handles row taps and the swipe delete
 * action. Items flagged as article signs get view type 2, with the sign layout and a basic holder;
 * all others use the feed layout, and one bind method fills both through the shared article holder
 * type. A delete from the swipe menu first checks the network and login, then removes the row at
 * once, posts a FavouriteDel event and sends the server request, whose reply clears the local
 * favourite flag or reports the error code. The hosting activity, theme mode and request helper
 * are captured in the constructor.
 */
package com.sina.sinablog.ui.account.favourite;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.config.SinaThumbnailLoader;
import com.sina.sinablog.customview.swipemenu.SwipeMenu;
import com.sina.sinablog.customview.swipemenu.SwipeMenuLoadMoreAdapter;
import com.sina.sinablog.customview.swipemenu.SwipeMenuRecyclerView;
import com.sina.sinablog.database.ArticleContentDao;
import com.sina.sinablog.models.event.FavouriteChange;
import com.sina.sinablog.models.event.FavouriteDel;
import com.sina.sinablog.models.jsondata.DataFavouriteDel;
import com.sina.sinablog.models.jsonui.Favourite;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.network.FavouriteApi;
import com.sina.sinablog.ui.ActivityNavigator;
import com.sina.sinablog.ui.account.LoginManager;
import com.sina.sinablog.ui.base.BaseViewHolder;
import com.sina.sinablog.ui.home.FeedViewHolders;
import com.sina.sinablog.util.CommentErrorHandler;
import com.sina.sinablog.utils.NetworkUtils;
import com.sina.sinablog.utils.ToastUtils;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class FavouriteListAdapter extends SwipeMenuLoadMoreAdapter<Favourite> implements SwipeMenuRecyclerView.SwipeMenuItemClick, SwipeMenuRecyclerView.OnMenuItemClickListener {
    /**
     * Returned by getItemViewType for sign items and checked again in getItemLayoutId and
     * onCreateWrapViewHolder, so layout and holder class always agree.
     */
    private static final int VIEW_TYPE_SIGN = 2;

    private RequestManager glideManager;
    private CropCircleTransformation transformation;
    private SinaThumbnailLoader imageConfig;
    /**
     * Simple class name of the constructing context, sent along with each delete task.
     */
    private String contextName;

    public FavouriteListAdapter(Context context, SwipeMenuRecyclerView recyclerView, int themeMode) {
        super(context, recyclerView, themeMode);
        // The context must be an Activity or this cast throws; the activity is later used for
        // toasts, navigation and error dialogs.
        this.activity = (Activity) context;

        contextName = context.getClass().getSimpleName();
        glideManager = Glide.with(context);
        transformation = new CropCircleTransformation(Glide.get(context).getBitmapPool());
        imageConfig = new SinaThumbnailLoader(context, true);
        favouriteRequest = new FavouriteApi();
        nightMode = themeMode;
    }


    private Activity activity;
    /**
     * Theme mode as given; 0 selects the day images while binding, and the value is passed on to
     * the special error handler.
     */
    private int nightMode;
    private FavouriteApi favouriteRequest;

    /**
     * Removes the row at position right away, then asks the server to delete the favourite; a
     * negative position does nothing.
     */
    public void deleteItem(int position) {
        if (position < 0) {
            return;
        }
        Favourite favouriteInfo = getItem(position);
        final String originalId = favouriteInfo.getSrc_article_id();
        // The row is removed and animated out before the request is sent, so the list changes even
        // when the server later fails.
        remove(position);
        notifyItemRemoved(position);
        // The fragment receives this event in onEventMainThread, where it removes by article id
        // again and refreshes its empty view.
        FavouriteDel.eventBusFavDel(originalId);
        favouriteRequest.deleteFavourite(new FavouriteApi.FavouriteDelTask(originalId, contextName) {
            @Override
            public void onRequestFail(ResponseResult<DataFavouriteDel> apiResponse) {
                // The reply can arrive after the screen has closed, so the toast is shown only
                // while the activity is still alive.
                if (activity != null && !activity.isFinishing()) {
                    ToastUtils.makeShortToast(activity, R.string.common_del_failed);
                }
            }

            @Override
            public void onRequestSucc(Object object) {
                if (object instanceof DataFavouriteDel) {
                    final DataFavouriteDel data = (DataFavouriteDel) object;
                    if (data.isSucc()) {
                        // The task's tag is read as the article id, and that article's local
                        // favourite flag is set to 0.
                        String articleId = (String) getTag();
                        ArticleContentDao.updateFavouriteById(articleId, 0);// 已取消收藏
                        FavouriteChange.eventBusFavChange(false, object);
                    } else if (activity != null && !activity.isFinishing()) {
                        // Special codes go to the shared handler with the theme mode; code S10003
                        // shows nothing, and any other code shows the server message.
                        if (CommentErrorHandler.isSpecialCode(data.getCode())) {
                            CommentErrorHandler.handleSpecialCodeError(activity, nightMode, data.getCode());
                        } else {
                            if (!"S10003".equals(data.getCode())) {
                                ToastUtils.makeShortToast(activity, data.getMsg());
                            }
                        }
                    }
                }
            }
        }, originalId);
    }

    @Override
    public int getItemViewType(int position) {
        Favourite item = getItem(position);
        // A null item falls through to the base view type rather than the sign type.
        if (item != null && item.isArticleSign()) {
            return VIEW_TYPE_SIGN;
        }
        return super.getItemViewType(position);
    }


    @Override
    public void onItemClick(int viewHolderPosition) {
        // Positions at or past the data size are ignored, so only real data rows open the reader.
        if (viewHolderPosition >= 0 && viewHolderPosition < getDataSize()) {
            Favourite info = getItem(viewHolderPosition);
            if (info != null) {
                // Opens the reader with the article id, blog uid and stored content of the tapped
                // favourite.
                ActivityNavigator.startFavouriteReaderPage(activity, info.getSrc_article_id(), info.getSrc_blog_uid(), info.getContent());
            }
        }
    }

    @Override
    public boolean canOpenMenu(int viewHolderPosition) {
        return true;
    }

    /**
     * Builds a probe Favourite that carries only the article id and hands it to remove; whether a
     * row matches is decided by that remove call.
     */
    public void removeByArticleId(String articleId) {
        Favourite cardData = new Favourite();
        cardData.setSrc_article_id(articleId);
        if (remove(cardData)) {
            // With few rows left, paging is switched off; for example, if 4 rows drop to 3 and
            // load-more was on, it is turned off before the full redraw.
            if (getDataSize() < 4 && canLoadMore()) {
                setCanLoadMore(false);
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemLayoutId(int type) {
        if (type != VIEW_TYPE_SIGN) {
            return R.layout.item_feed_list;
        }
        return R.layout.item_feed_list_sign;
    }

    @Override
    public BaseViewHolder onCreateWrapViewHolder(View itemView, int type) {
        if (type != VIEW_TYPE_SIGN) {
            // Feed rows use the full article holder and sign rows the basic one; the bind step
            // casts both to ArticleFeedViewHolder and checks for the basic type again when loading
            // the picture.
            return new FeedViewHolders.ArticleFeedViewHolder(itemView, null, false, false);
        } else {
            return new FeedViewHolders.BasicArticleFeedViewHolder(itemView, null, false, false);
        }
    }

    @Override
    public void onBindWrapViewHolder(RecyclerView.ViewHolder holder, int position) {
        Favourite favouriteInfo = getItem(position);
        FeedViewHolders.ArticleFeedViewHolder articleFeedViewHolder = (FeedViewHolders.ArticleFeedViewHolder) holder;
        if (favouriteInfo == null) {
            return;
        }
        // 用户名称颜色
        articleFeedViewHolder.userNameView.setTextColor(textColor5);
        // Theme mode 0 gives the day author icon; any other value gives the night icon.
        articleFeedViewHolder.authorPicView.setImageResource(nightMode == 0 ? R.mipmap.feed_item_author : R.mipmap.feed_item_author_night);
        // Nick and title may contain HTML, so both are rendered through Html.fromHtml.
        articleFeedViewHolder.userNameView.setText(Html.fromHtml(favouriteInfo.getSrc_user_nick()));
        // 分割线颜色
        if (articleFeedViewHolder.dividerView != null) {
            articleFeedViewHolder.dividerView.setBackgroundColor(dividerColor);
        }
        // 文章标题颜色
        articleFeedViewHolder.articleTitleView.setTextColor(textColor1);
        articleFeedViewHolder.articleTitleView.setText(Html.fromHtml(favouriteInfo.getSrc_article_title()));
        // 配图
        String url = favouriteInfo.getPic_url();
        // With no picture URL the image view is hidden; otherwise it is shown at the theme's image
        // alpha.
        if (!TextUtils.isEmpty(url)) {
            articleFeedViewHolder.articlePicView.setAlpha(imgAlpha);
            // Sign rows load through the thumbnail loader as a bitmap, while feed rows use a plain
            // load with animation turned off; both use the day or night placeholder chosen by
            // theme mode.
            if (articleFeedViewHolder instanceof FeedViewHolders.BasicArticleFeedViewHolder) {
                articleFeedViewHolder.articlePicView.setVisibility(View.VISIBLE);
                glideManager
                        .using(imageConfig).load(url)
                        .asBitmap()
                        .placeholder(nightMode == 0 ? R.mipmap.default_icon_for_article : R.mipmap.default_icon_for_article_night).into(
                        articleFeedViewHolder.articlePicView);
            } else {
                articleFeedViewHolder.articlePicView.setVisibility(View.VISIBLE);
                glideManager.load(url).placeholder(nightMode == 0 ? R.mipmap.default_icon_for_article : R.mipmap.default_icon_for_article_night).dontAnimate().into(
                        articleFeedViewHolder.articlePicView);
            }
        } else {
            articleFeedViewHolder.articlePicView.setVisibility(View.GONE);
        }
        // 文章描述内容
        if (articleFeedViewHolder.articleDescView != null) {
            String desc = favouriteInfo.getContent();
            if (TextUtils.isEmpty(desc)) {
                articleFeedViewHolder.articleDescView.setVisibility(View.GONE);
            } else {
                articleFeedViewHolder.articleDescView.setVisibility(View.VISIBLE);

                desc = Html.fromHtml(desc).toString().replace("\u3000", "");
                articleFeedViewHolder.articleDescView.setText(desc);
                articleFeedViewHolder.articleDescView.setTextColor(textColor2);
            }
        }
    }

    @Override
    public boolean onMenuItemClick(int viewHolderPosition, SwipeMenu menu, int menuDirection) {
        // Only direction 0 is acted on, and the method returns false in every case.
        switch (menuDirection) {
            case 0: {
                // The network check comes before the login check, so an offline guest gets the
                // disconnect toast rather than the login screen.
                if (!NetworkUtils.isNetworkAvailable(BlogApplication.getInstance())) {
                    ToastUtils.makeShortToast(BlogApplication.getInstance(), R.string.common_network_disconnect);
                } else {
                    if (LoginManager.getInstance().isGuest()) {
                        // Guests are sent to login with a source tag instead of deleting.
                        ActivityNavigator.startLoginWithSource(activity, false, "FROM_FAVOURITE_ADAPTER");
                    } else {
                        deleteItem(viewHolderPosition);
                    }
                }
            }
        }
        return false;
    }
}

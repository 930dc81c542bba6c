/*
 * Holds view holders for home feed rows. Each constructor looks up the row's child views by id,
 * keeps them in public fields for binding code, and registers the holder itself as click listener
 * on tappable parts; this means BaseViewHolder must implement View.OnClickListener. Article
 * holders cover article rows, with a serial variant that adds one text view, while theme and
 * picture holders cover rows with user, like, comment and share controls. Views that some layouts
 * lack are null-checked before use; views touched without a check must be present in every layout
 * passed in.
 */
package com.sina.sinablog.ui.home;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.sinablog.R;
import com.sina.sinablog.ui.base.BaseViewHolder;

public class FeedViewHolders {
    /**
     * Adds nothing to ArticleFeedViewHolder; both constructors pass straight through, so the
     * three-argument form keeps the bottom layout visible.
     */
    public static class BasicArticleFeedViewHolder extends ArticleFeedViewHolder {
        public BasicArticleFeedViewHolder(View convertView, ViewHolderClickListener clickListener, boolean followed) {
            super(convertView, clickListener, followed);
        }

        public BasicArticleFeedViewHolder(View convertView, ViewHolderClickListener clickListener, boolean followed, boolean enableBottomLayout) {
            super(convertView, clickListener, followed, enableBottomLayout);
        }
    }

    /**
     * Article holder whose row also carries a from_serial text view.
     */
    public static class SerialFeedViewHolder extends ArticleFeedViewHolder {
        public TextView fromSerialText;

        public SerialFeedViewHolder(View convertView, ViewHolderClickListener clickListener, boolean followed) {
            super(convertView, clickListener, followed);
            bindSerialView(convertView);
        }

        public SerialFeedViewHolder(View convertView, ViewHolderClickListener clickListener, boolean followed, boolean enableBottomLayout) {
            super(convertView, clickListener, followed, enableBottomLayout);
            bindSerialView(convertView);
        }

        /**
         * Runs after the parent constructor has bound the shared views; fromSerialText is null
         * when the layout has no from_serial view.
         */
        private void bindSerialView(View convertView) {
            fromSerialText = (TextView) convertView.findViewById(R.id.from_serial);
        }
    }

    /**
     * Pass-through subclass of ThemeFeedViewHolder with no extra views.
     */
    public static class BasicThemeFeedViewHolder extends ThemeFeedViewHolder {
        public BasicThemeFeedViewHolder(View convertView, ViewHolderClickListener clickListener) {
            super(convertView, clickListener);
        }
    }

    /**
     * Binds an article row's views. Any lookup may yield null when the layout lacks that id, and
     * only bottomLayout and themeView are checked before use.
     */
    public static class ArticleFeedViewHolder extends BaseViewHolder {
        public View bottomLayout;
        public TextView commentCountView;
        public View dividerView;
        public FrameLayout articlePicFrame;
        public View roundCornerFrame;
        public ImageView articlePicView;
        public TextView likeNumView;
        public TextView articleTitleView;
        public ImageView userPicView;
        public ImageView authorPicView;
        public TextView userNameView;
        public TextView articleDescView;
        public TextView themeView;

        /**
         * Defaults enableBottomLayout to true.
         */
        public ArticleFeedViewHolder(View convertView, ViewHolderClickListener clickListener, boolean followed) {
            this(convertView, clickListener, followed, true);
        }

        public ArticleFeedViewHolder(
                View convertView,
                ViewHolderClickListener clickListener,
                boolean followed,
                boolean enableBottomLayout) {
            super(convertView, clickListener);
            // The author picture and user picture come from different ids, so a layout may carry
            // either, both or neither.
            authorPicView = (ImageView) convertView.findViewById(R.id.iv_article_author);
            userPicView = (ImageView) convertView.findViewById(R.id.feedlist_user_pic);
            userNameView = (TextView) convertView.findViewById(R.id.feedlist_user_name);
            articlePicView = (ImageView) convertView.findViewById(R.id.feedlist_article_pic);
            roundCornerFrame = convertView.findViewById(R.id.round_corner_frame);
            articlePicFrame = (FrameLayout) convertView.findViewById(R.id.feedlist_article_pic_frame);
            articleTitleView = (TextView) convertView.findViewById(R.id.feedlist_article_title);
            articleDescView = (TextView) convertView.findViewById(R.id.feedlist_article_desc);
            commentCountView = (TextView) convertView.findViewById(R.id.feedlist_article_comment_count);
            likeNumView = (TextView) convertView.findViewById(R.id.feedlist_article_like_num);
            themeView = (TextView)convertView.findViewById(R.id.feed_article_theme);
            dividerView = convertView.findViewById(R.id.feedlist_divide_line);
            bottomLayout = convertView.findViewById(R.id.feed_bottom_layout);
            // Hides the bottom layout only when asked and only if the layout has one. It is never
            // set back to visible here, so otherwise the passed view keeps its own visibility.
            if(!enableBottomLayout && bottomLayout != null){
                bottomLayout.setVisibility(View.GONE);
            }
            // themeView is the only child this constructor registers for clicks.
            if(themeView != null){
                themeView.setOnClickListener(this);
            }
        }
    }

    /**
     * Binds theme feed rows, which can show a theme link, a serial link, and like, comment and
     * share controls besides the article.
     */
    public static class ThemeFeedViewHolder extends BaseViewHolder {
        public View circleLayout;
        public View articleLayout;
        public ImageView userPicView;
        public ImageView userVipView;
        public TextView userNameView;
        public TextView pubTimeView;
        public ImageView moreView;
        public ImageView articlePicView;
        public TextView articleTitleView;
        public TextView articleDescView;
        public View themeLayout;
        public ImageView themePicView;
        public TextView themeTextView;
        public View serialLayout;
        public ImageView serialPicView;
        public TextView serialTextView;
        public View serialContainer;
        public View dividerView;
        public TextView likeCountView;
        public ImageView likeImageView;
        public TextView cmntCountView;
        public TextView shareView;
        public View dividerSpaceView;
        public View roundCornerFrame;

        public ThemeFeedViewHolder(View convertView, ViewHolderClickListener clickListener) {
            super(convertView, clickListener);
            circleLayout = convertView.findViewById(R.id.layout_item_feed_circle);
            articleLayout = convertView.findViewById(R.id.layout_feedlist_article);
            userPicView = (ImageView) convertView.findViewById(R.id.feedlist_user_pic);
            userVipView = (ImageView) convertView.findViewById(R.id.feedlist_user_vip_type);
            userNameView = (TextView) convertView.findViewById(R.id.feedlist_user_name);
            pubTimeView = (TextView) convertView.findViewById(R.id.feedlist_article_pubtime);
            moreView = (ImageView) convertView.findViewById(R.id.iv_feed_more);
            articlePicView = (ImageView) convertView.findViewById(R.id.feedlist_article_pic);
            roundCornerFrame = convertView.findViewById(R.id.round_corner_frame);
            articleTitleView = (TextView) convertView.findViewById(R.id.feedlist_article_title);
            articleDescView = (TextView) convertView.findViewById(R.id.feedlist_article_desc);
            serialContainer = convertView.findViewById(R.id.feed_theme_serial);
            themeLayout = convertView.findViewById(R.id.layout_feed_theme);
            themePicView = (ImageView) convertView.findViewById(R.id.iv_feed_theme);
            themeTextView = (TextView) convertView.findViewById(R.id.tv_feed_theme);
            serialLayout = convertView.findViewById(R.id.layout_feed_serial);
            serialPicView = (ImageView) convertView.findViewById(R.id.iv_feed_serial);
            serialTextView = (TextView) convertView.findViewById(R.id.tv_feed_serial);
            dividerView = convertView.findViewById(R.id.divide_line);
            likeCountView = (TextView) convertView.findViewById(R.id.tv_like_count);
            likeImageView = (ImageView) convertView.findViewById(R.id.tv_like_img);
            cmntCountView = (TextView) convertView.findViewById(R.id.tv_cmnt_count);
            shareView = (TextView) convertView.findViewById(R.id.tv_share);
            dividerSpaceView = convertView.findViewById(R.id.divide_space);

            // These three are registered without null checks, so every layout given to this holder
            // must contain the user picture, user name and publish time views.
            userPicView.setOnClickListener(this);
            userNameView.setOnClickListener(this);
            pubTimeView.setOnClickListener(this);
            // The remaining controls are optional per layout and wired only when found.
            if (themeLayout != null) {
                themeLayout.setOnClickListener(this);
            }
            if (serialLayout != null) {
                serialLayout.setOnClickListener(this);
            }
            if (moreView != null) {
                moreView.setOnClickListener(this);
            }
            if (likeCountView != null) {
                likeCountView.setOnClickListener(this);
            }
            if (likeImageView != null) {
                likeImageView.setOnClickListener(this);
            }
            if (cmntCountView != null) {
                cmntCountView.setOnClickListener(this);
            }
            if (shareView != null) {
                shareView.setOnClickListener(this);
            }
        }
    }

    /**
     * Binds picture feed rows with read, like and comment counters.
     */
    public static class PicFeedViewHolder extends BaseViewHolder {
        public View itemLayout;
        public ImageView userPicView;
        public ImageView userVipView;
        public TextView userNameView;
        public TextView pubTimeView;
        public ImageView moreView;
        public ImageView articlePicView;
        public TextView articleTitleView;
        public TextView articleDescView;
        public ImageView readIcon;
        public ImageView commentIcon;
        public ImageView likeIcon;
        public TextView readCountView;
        public TextView likeCountView;
        public ImageView likeImageView;
        public TextView commentCountView;
        public View dividerView;

        public PicFeedViewHolder(View convertView, ViewHolderClickListener clickListener) {
            super(convertView, clickListener);
            itemLayout = convertView.findViewById(R.id.layout_item);
            userPicView = (ImageView) convertView.findViewById(R.id.feedlist_user_pic);
            userVipView = (ImageView) convertView.findViewById(R.id.feedlist_user_vip_type);
            userNameView = (TextView) convertView.findViewById(R.id.feedlist_user_name);
            pubTimeView = (TextView) convertView.findViewById(R.id.feedlist_article_pubtime);
            moreView = (ImageView) convertView.findViewById(R.id.iv_feed_more);
            articlePicView = (ImageView) convertView.findViewById(R.id.feedlist_article_pic);
            articleTitleView = (TextView) convertView.findViewById(R.id.feedlist_article_title);
            articleDescView = (TextView) convertView.findViewById(R.id.feedlist_article_desc);
            readIcon = (ImageView) convertView.findViewById(R.id.iv_read_count);
            commentIcon = (ImageView) convertView.findViewById(R.id.iv_cmnt_count);
            likeIcon = (ImageView) convertView.findViewById(R.id.iv_like_count);
            readCountView = (TextView) convertView.findViewById(R.id.tv_read_count);
            likeCountView = (TextView) convertView.findViewById(R.id.tv_like_count);
            likeImageView = (ImageView) convertView.findViewById(R.id.tv_like_img);
            commentCountView = (TextView) convertView.findViewById(R.id.tv_cmnt_count);
            dividerView = convertView.findViewById(R.id.divide_line);
            // Four click targets, none checked for null: the whole item, the more button, the user
            // picture and the user name must all exist in the layout. The counter views are bound
            // but not made clickable here.
            itemLayout.setOnClickListener(this);
            moreView.setOnClickListener(this);
            userPicView.setOnClickListener(this);
            userNameView.setOnClickListener(this);
        }
    }
}

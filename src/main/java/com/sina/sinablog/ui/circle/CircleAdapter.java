/*
 * Builds the circle screen list: a header, section titles, an empty-state image, cards for the
 * user's own circles and cards for circles to discover, all from one list of CircleItem whose item
 * type picks the row. getItemViewType reads that type, and getItemLayoutId and obtainViewHolder
 * turn it into a layout and a holder. handlerViewHolder then fills the holder with the item's data
 * plus the icons and colors that initThemeMode stored for the current theme mode. Clicks routed to
 * holderOnClickListener send guests to login and otherwise open the editor, a reader page or a
 * circle detail route. CircleGridSpacingDecoration adds side gaps only to own-circle cards so they
 * sit in two columns.
 */
package com.sina.sinablog.ui.circle;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.makeramen.roundedimageview.RoundedImageView;
import com.sina.sinablog.R;
import com.sina.sinablog.database.CircleLatestArticleTable;
import com.sina.sinablog.flutter.PageRouter;
import com.sina.sinablog.models.jsonui.CircleItem;
import com.sina.sinablog.ui.ActivityNavigator;
import com.sina.sinablog.ui.account.LoginManager;
import com.sina.sinablog.ui.base.BaseViewHolder;
import com.sina.sinablog.ui.base.list.BaseRecyclerAdapter;
import com.sina.sinablog.ui.guide2.DisplayUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class CircleAdapter extends BaseRecyclerAdapter<BaseViewHolder, CircleItem>
        implements BaseViewHolder.ViewHolderClickListener {

    /**
     * These are the values returned by CircleItem.getmItemType(). A new type needs a case in both
     * getItemLayoutId and obtainViewHolder, or it falls back to the header layout and holder.
     */
    public static final int VIEW_TYPE_HEADER = 2;
    public static final int VIEW_TYPE_SECTION_TITLE = 3;
    public static final int VIEW_TYPE_MY_CIRCLE = 4;
    public static final int VIEW_TYPE_MY_CIRCLE_HOLDER = 5;
    public static final int VIEW_TYPE_FIND_CIRCLE = 6;

    /**
     * This is used for dp conversion, screen width, color resources and navigation.
     */
    private Activity activity;
    /**
     * One Glide request manager, bound to the constructor's context, serves every avatar load in
     * this adapter.
     */
    private RequestManager imageLoader;

    /**
     * These are theme-dependent values written by initThemeMode and read on every bind. The icon,
     * logo, placeholder and background fields hold resource ids; the color fields hold resolved
     * color values.
     */
    private int headerCreateIcon;
    private int playIcon;
    private int headerLogo;
    private int myCircleEmptyIcon;
    private int avatarPlaceholder;
    private int memberAvatarPlaceholder;
    private int primaryTextColor;
    private int secondaryTextColor;
    private int tertiaryTextColor;
    private int redDotIcon;
    private int articleNumIcon;
    private int ellipseBackground;
    private int buttonTextColor;
    private int borderColor;
    private int dividerColor;
    private int cardBackgroundColor;


    /**
     * The context is cast to Activity, so passing any other Context type throws ClassCastException
     * here.
     */
    public CircleAdapter(Context context, int defaultThemeMode) {
        super(context, defaultThemeMode);
        activity = (Activity) context;
        imageLoader = Glide.with(context);
    }


    @Override
    public int getDataSize() {
        return super.getRealDataSize();
    }

    @Override
    public int getItemViewType(int position) {
        // A type of -1 means the item set no row type of its own. That case, like a null item,
        // falls back to the base class's view type.
        CircleItem feedItem = getItem(position);
        if (feedItem != null) {
            int type = feedItem.getmItemType();
            if (type != -1) {
                return type;
            }
        }
        // Falls through for items without their own type, using whatever the base adapter reports.
        return super.getItemViewType(position);
    }

    @Override
    public void handlerViewHolder(BaseViewHolder holder, int position) {
        CircleItem feedItem = getItem(position);
        // Binding branches on the holder class that obtainViewHolder created. Header and
        // empty-state rows only get theme resources, while both card kinds also get data. An
        // own-circle card's image area is made square at (screen width − 76dp) / 2; for example,
        // if 76dp converts to 228px on a 1080px screen, each side is (1080 − 228) / 2 = 426px.
        if (holder instanceof HeaderHolder) {
            ((HeaderHolder) holder).logoImage.setImageResource(headerLogo);
            ((HeaderHolder) holder).createCircleButton.setImageResource(headerCreateIcon);
            ((HeaderHolder) holder).headerImageView.setImageResource(playIcon);
            ((HeaderHolder) holder).headerTitle.setTextColor(textColor5);
        } else if (holder instanceof TitleHolder) {
            //分区标题：根据下一项的类型设置底部间距
            CircleItem nextFeedItem = getItem(position + 1);
            // The gap under a section title depends on the next row: 12dp before an own-circle
            // card, 3dp before a discover card, and 18dp when getItem gives nothing for the next
            // position. Any other following type leaves whatever margin the reused view already
            // had.
            if (nextFeedItem != null) {
                if (nextFeedItem.getmItemType() == VIEW_TYPE_MY_CIRCLE) {
                    ((LinearLayout.LayoutParams) ((TitleHolder) holder).titleView.getLayoutParams()).bottomMargin = DisplayUtils.dp2px(activity, 12);
                } else if (nextFeedItem.getmItemType() == VIEW_TYPE_FIND_CIRCLE) {
                    ((LinearLayout.LayoutParams) ((TitleHolder) holder).titleView.getLayoutParams()).bottomMargin = DisplayUtils.dp2px(activity, 3);
                }
            } else {
                //没有下一项时的底部margin
                ((LinearLayout.LayoutParams) ((TitleHolder) holder).titleView.getLayoutParams()).bottomMargin = DisplayUtils.dp2px(activity, 18);
            }
            ((TitleHolder) holder).titleView.setTextColor(textColor1);
            ((TitleHolder) holder).titleView.setText(feedItem.getCircle_name());
        } else if (holder instanceof ImageHolder) {
            ((ImageHolder) holder).imageView.setImageResource(myCircleEmptyIcon);
        } else if (holder instanceof MyCircleHolder) {
            ((MyCircleHolder) holder).titleText.setTextColor(primaryTextColor);
            ((MyCircleHolder) holder).redPointImage.setImageResource(redDotIcon);
            ((MyCircleHolder) holder).descText.setTextColor(tertiaryTextColor);
            ((MyCircleHolder) holder).cardView.setCardBackgroundColor(cardBackgroundColor);
            // themeMode is inherited from the base adapter. Mode 0 clears the avatar tint and any
            // other mode darkens it with the c_000000_30 color. The explicit clear matters because
            // a recycled view keeps its old filter.
            if (themeMode == 0) {
                ((MyCircleHolder) holder).avatarImage.setColorFilter(null);
            } else {
                ((MyCircleHolder) holder).avatarImage.setColorFilter(activity.getResources().getColor(R.color.c_000000_30));
            }
            // Glide loads the circle picture as a bitmap and shows the theme's avatar placeholder
            // until it arrives.
            imageLoader.load(feedItem.getCircle_pic()).asBitmap().placeholder(avatarPlaceholder).into(((MyCircleHolder) holder).avatarImage);
            ((MyCircleHolder) holder).titleText.setText(feedItem.getCircle_name());
            // With unread news, the red dot shows and the text is a fixed new-message label;
            // otherwise the latest article title shows and the dot is hidden. Both branches set
            // visibility so a reused card never keeps the other state.
            if (feedItem.getmHasNewMessage()) {       //该圈子是否有未读消息
                ((MyCircleHolder) holder).redPointImage.setVisibility(View.VISIBLE);
                ((MyCircleHolder) holder).descText.setText("【有新消息】");
            } else {
                ((MyCircleHolder) holder).descText.setText(feedItem.getArticle_last_title());
                ((MyCircleHolder) holder).redPointImage.setVisibility(View.GONE);
            }
            //动态设置正方形图片布局大小：（屏幕宽 - 边距）/ 2
            int imageViewWidth = (DisplayUtils.getScreenWidth(activity) - DisplayUtils.dp2px(activity, 76)) / 2;
            ((MyCircleHolder) holder).imageLayout.getLayoutParams().width = imageViewWidth;
            ((MyCircleHolder) holder).imageLayout.getLayoutParams().height = imageViewWidth;
        } else if (holder instanceof FindCircleHolder) {
            // Only the adapter's last row gets a 15dp bottom margin, and every other discover card
            // is reset to 0 so a reused former last card drops the gap. The cast requires these
            // cards to be laid out by a GridLayoutManager.
            if (position == getItemCount() - 1) {
                ((GridLayoutManager.LayoutParams) ((FindCircleHolder) holder).findCircleCard.getLayoutParams()).bottomMargin = DisplayUtils.dp2px(activity, 15);
            } else {
                ((GridLayoutManager.LayoutParams) ((FindCircleHolder) holder).findCircleCard.getLayoutParams()).bottomMargin = 0;
            }
            ((FindCircleHolder) holder).titleText.setTextColor(primaryTextColor);
            ((FindCircleHolder) holder).subtitleText.setTextColor(tertiaryTextColor);
            ((FindCircleHolder) holder).articleNumText.setTextColor(secondaryTextColor);
            ((FindCircleHolder) holder).articleNumText.setCompoundDrawablesWithIntrinsicBounds(articleNumIcon, 0, 0, 0);
            ((FindCircleHolder) holder).memberNumText.setTextColor(secondaryTextColor);
            ((FindCircleHolder) holder).stateText.setTextColor(buttonTextColor);
            ((FindCircleHolder) holder).stateText.setBackgroundResource(ellipseBackground);
            ((FindCircleHolder) holder).findCircleCard.setCardBackgroundColor(cardBackgroundColor);
            ((FindCircleHolder) holder).divider.setBackgroundColor(dividerColor);
            ((FindCircleHolder) holder).avatarImage.setBorderColor(borderColor);
            // Discover-card avatars follow the same tint rule as own-circle avatars: no filter in
            // mode 0, a dark filter otherwise.
            if (themeMode == 0) {
                ((FindCircleHolder) holder).avatarImage.setColorFilter(null);
            } else {
                ((FindCircleHolder) holder).avatarImage.setColorFilter(activity.getResources().getColor(R.color.c_000000_30));
            }
            // The circle picture uses the circle-avatar placeholder, while member pictures below
            // use the separate user-avatar placeholder.
            imageLoader.load(feedItem.getCircle_pic()).asBitmap().placeholder(avatarPlaceholder).into(((FindCircleHolder) holder).avatarImage);
            ((FindCircleHolder) holder).titleText.setText(feedItem.getCircle_name());
            ((FindCircleHolder) holder).subtitleText.setText(feedItem.getCircle_desc());
            // Article and member counts are displayed as text and must be non-null. An empty
            // string hides its label instead of leaving a blank one.
            if (feedItem.getArticle_count().isEmpty()) {
                ((FindCircleHolder) holder).articleNumText.setVisibility(View.GONE);
            } else {
                ((FindCircleHolder) holder).articleNumText.setVisibility(View.VISIBLE);
                ((FindCircleHolder) holder).articleNumText.setText(feedItem.getArticle_count());
            }
            if (feedItem.getMember_count().isEmpty()) {
                ((FindCircleHolder) holder).memberNumText.setVisibility(View.GONE);
            } else {
                ((FindCircleHolder) holder).memberNumText.setVisibility(View.VISIBLE);
                ((FindCircleHolder) holder).memberNumText.setText(feedItem.getMember_count());
            }
            // Each of the five avatar slots is first bordered and hidden, then slot i is shown
            // with the i-th member's picture only if that member exists. With 3 members, slots 0–2
            // show and 3–4 stay hidden; members past the fifth are never shown. Hiding first
            // removes avatars left over from a reused card.
            for (int i = 0; i < ((FindCircleHolder) holder).memberAvatars.size(); i++) {
                ((FindCircleHolder) holder).memberAvatars.get(i).setBorderColor(borderColor);
                ((FindCircleHolder) holder).memberAvatars.get(i).setVisibility(View.GONE);
                if (i < feedItem.getMembers_uid().size()) {
                    CircleItem.Members members = feedItem.getMembers_uid().get(i);
                    //加载成员头像
                    imageLoader.load(members.member_uid_pic).asBitmap().placeholder(memberAvatarPlaceholder).into(((FindCircleHolder) holder).memberAvatars.get(i));
                    ((FindCircleHolder) holder).memberAvatars.get(i).setVisibility(View.VISIBLE);
                    // Member avatars take the same theme tint as the circle avatar, set per
                    // visible slot.
                    if (themeMode == 0) {
                        ((FindCircleHolder) holder).memberAvatars.get(i).setColorFilter(null);
                    } else {
                        ((FindCircleHolder) holder).memberAvatars.get(i).setColorFilter(activity.getResources().getColor(R.color.c_000000_30));
                    }
                }
            }

        }
    }

    /**
     * Handles clicks on the views that holders registered. The row is identified by holder class
     * and, for the header, by the clicked view id.
     */
    @Override
    public void holderOnClickListener(View view, BaseViewHolder viewHolder, int position) {
        // A guest is sent to login and the click is not handled further.
        if (LoginManager.getInstance().isGuest()) {
            ActivityNavigator.startLoginWithSource(activity, false, "FROM_MESSAGE_ADAPTER");
            return;
        }
        // In the header, the create button opens the circle editor route with no arguments, and
        // the header image opens a reader page for a fixed article id. Clicks on other header ids
        // are ignored.
        if (viewHolder instanceof HeaderHolder) {
            switch (view.getId()) {
                case R.id.create_circle:
                    PageRouter.openPage(activity, "flutter://circleEditor", null);
                    break;
                case R.id.header_image:
                    //圈子玩法
                    ActivityNavigator.startReaderPageById(activity, "496b2a650102y8k1");
                    break;
            }
        } else if (viewHolder instanceof MyCircleHolder) {
            // Opening an own circle that has news saves it to CircleLatestArticleTable and clears
            // its flag. notifyItemChanged then rebinds the card, which hides the red dot and shows
            // the latest title. The detail route receives the circle id under the key circle_id.
            CircleItem item = getItem(position);
            if (item != null) {
                //保存该圈子的最新文章记录并清除新消息标记
                if (item.getmHasNewMessage()) {
                    CircleLatestArticleTable.save(item);
                    item.setmHasNewMessage(false);
                }
            }
            
            notifyItemChanged(position);  //修改newmsgview为不可见
            HashMap parameters = new HashMap<>();
            parameters.put("circle_id", item.getCircle_id());
            PageRouter.openPage(activity, "flutter://circleDetail", parameters);
        } else if (viewHolder instanceof FindCircleHolder) {
            // A discover card opens the same detail route with the same circle_id parameter and
            // changes no read state.
            CircleItem item = getItem(position);
            HashMap parameters = new HashMap<>();
            parameters.put("circle_id", item.getCircle_id());
            PageRouter.openPage(activity, "flutter://circleDetail", parameters);
        }
    }

    /**
     * Long clicks do nothing for any row type.
     */
    @Override
    public void holderOnLongClickListener(View view, BaseViewHolder baseViewHolder, int position) {

    }

    /**
     * 根据主题模式，刷新相应状态值
     */
    @Override
    public void initThemeMode(Context mContext, int themeMode) {
        // The base class applies its own theme state first. Case 0 then picks the plain resources
        // and case 1 the _night variants. Any other mode leaves these fields unchanged, which
        // before the first call means 0 for every one of them.
        super.initThemeMode(mContext, themeMode);
        switch (themeMode) {
            case 0:
                headerCreateIcon = R.mipmap.circle_header_create;
                playIcon = R.mipmap.circle_play;
                headerLogo = R.mipmap.circle_header_logo;
                myCircleEmptyIcon = R.mipmap.circle_mycircle_holder;
                avatarPlaceholder = R.mipmap.default_icon_for_theme_avatar_small;
                memberAvatarPlaceholder = R.mipmap.default_icon_for_user_avatar_small;
                primaryTextColor = mContext.getResources().getColor(R.color.c_333333);
                secondaryTextColor = mContext.getResources().getColor(R.color.c_999999);
                tertiaryTextColor = mContext.getResources().getColor(R.color.c_666666);
                redDotIcon = R.mipmap.circle_reddot;
                articleNumIcon = R.mipmap.circle_article_num_icon;
                ellipseBackground = R.drawable.common_ellipse_shape;
                buttonTextColor = mContext.getResources().getColor(R.color.c_ffffff);
                // Border, divider and card colors are literal color values rather than resources,
                // so changing them per theme means editing them here.
                borderColor = 0xFFF6F6F6;
                dividerColor = 0xFFEDEDED;
                cardBackgroundColor = 0xFFFFFFFF;
                break;
            case 1:
                headerCreateIcon = R.mipmap.circle_header_create_night;
                playIcon = R.mipmap.circle_play_night;
                headerLogo = R.mipmap.circle_header_logo_night;
                myCircleEmptyIcon = R.mipmap.circle_mycircle_holder_night;
                avatarPlaceholder = R.mipmap.default_icon_for_theme_avatar_small_night;
                memberAvatarPlaceholder = R.mipmap.default_icon_for_user_avatar_small_night;
                primaryTextColor = mContext.getResources().getColor(R.color.c_333333_night);
                secondaryTextColor = mContext.getResources().getColor(R.color.c_555555);
                // Tertiary text uses the same c_666666 color in both modes.
                tertiaryTextColor = mContext.getResources().getColor(R.color.c_666666);
                redDotIcon = R.mipmap.circle_reddot_night;
                articleNumIcon = R.mipmap.circle_article_num_icon_night;
                ellipseBackground = R.drawable.common_ellipse_shape_night;
                buttonTextColor = mContext.getResources().getColor(R.color.c_c2c2c2);
                borderColor = 0xFF1D1D1D;
                dividerColor = 0xFF262626;
                cardBackgroundColor = 0xFF202020;
        }
    }

    @Override
    public BaseViewHolder obtainViewHolder(View view, int viewType) {
        BaseViewHolder viewHolder;
        // Unknown view types fall back to HeaderHolder, matching the header-layout default in
        // getItemLayoutId. The two switches must agree, or a holder would look up ids that its
        // layout lacks.
        switch (viewType) {
            case VIEW_TYPE_HEADER:
                viewHolder = new HeaderHolder(view, this);
                break;
            case VIEW_TYPE_SECTION_TITLE:
                viewHolder = new TitleHolder(view, this);
                break;
            case VIEW_TYPE_MY_CIRCLE:
                viewHolder = new MyCircleHolder(view, this);
                break;
            case VIEW_TYPE_MY_CIRCLE_HOLDER:
                viewHolder = new ImageHolder(view, this);
                break;
            case VIEW_TYPE_FIND_CIRCLE:
                viewHolder = new FindCircleHolder(view, this);
                break;
            default:
                viewHolder = new HeaderHolder(view, this);
        }
        return viewHolder;
    }

    @Override
    public int getItemLayoutId(int viewType) {
        int layoutId;
        // VIEW_TYPE_HEADER has no case of its own and reaches the header layout through default.
        switch (viewType) {
            case VIEW_TYPE_SECTION_TITLE:
                layoutId = R.layout.item_circle_section_header;
                break;
            case VIEW_TYPE_MY_CIRCLE:
                layoutId = R.layout.item_circle_mycircle;
                break;
            case VIEW_TYPE_MY_CIRCLE_HOLDER:
                layoutId = R.layout.item_circle_mycircle_holder;
                break;
            case VIEW_TYPE_FIND_CIRCLE:
                layoutId = R.layout.item_circle_findcircle;
                break;
            default:
                layoutId = R.layout.item_circle_header;
        }
        return layoutId;
    }

    /**
     * ViewHolder区分不同的ViewType
     */
    static class HeaderHolder extends BaseViewHolder {
        ImageView logoImage;
        ImageView createCircleButton;
        ImageView headerImageView;
        TextView headerTitle;

        /**
         * Only the create button and header image take this holder as their click listener. These
         * are the two ids that holderOnClickListener handles for header rows.
         */
        HeaderHolder(View itemView, ViewHolderClickListener listener) {
            super(itemView, listener);
            logoImage = (ImageView) itemView.findViewById(R.id.header_logo);
            createCircleButton = (ImageView) itemView.findViewById(R.id.create_circle);
            createCircleButton.setOnClickListener(this);
            headerImageView = (ImageView) itemView.findViewById(R.id.header_image);
            headerImageView.setOnClickListener(this);
            headerTitle = (TextView) itemView.findViewById(R.id.header_title);
        }

    }

    static class TitleHolder extends BaseViewHolder {
        TextView titleView;

        TitleHolder(View itemView, ViewHolderClickListener listener) {
            super(itemView, listener);
            titleView = (TextView) itemView.findViewById(R.id.title_tv);
        }

    }

    static class MyCircleHolder extends BaseViewHolder {
        CardView cardView;
        RoundedImageView avatarImage; //圈子头像
        ImageView redPointImage;      //有新消息提示
        TextView titleText;           //圈子名字
        TextView descText;            //最新文章标题或新消息提示
        /**
         * handlerViewHolder resizes this on every bind to a square sized from the screen width.
         */
        ConstraintLayout imageLayout;

        MyCircleHolder(View itemView, ViewHolderClickListener listener) {
            super(itemView, listener);
            cardView = (CardView) itemView.findViewById(R.id.item_circle_myCircle_layout);
            avatarImage = (RoundedImageView) itemView.findViewById(R.id.myCircle_img);
            redPointImage = (ImageView) itemView.findViewById(R.id.myCircle_redPoint);
            titleText = (TextView) itemView.findViewById(R.id.myCircle_title);
            descText = (TextView) itemView.findViewById(R.id.myCircle_desc);
            imageLayout = (ConstraintLayout) itemView.findViewById(R.id.item_img_layout);
        }

    }

    static class ImageHolder extends BaseViewHolder {
        ImageView imageView;

        ImageHolder(View itemView, ViewHolderClickListener listener) {
            super(itemView, listener);
            imageView = (ImageView) itemView.findViewById(R.id.holderImgV);
        }

    }

    static class FindCircleHolder extends BaseViewHolder {
        CardView findCircleCard;
        RoundedImageView avatarImage; //圈子头像
        TextView titleText;
        TextView subtitleText;
        TextView articleNumText;
        TextView memberNumText;
        TextView stateText;
        View divider;

        RoundedImageView memberImage1;
        RoundedImageView memberImage2;
        RoundedImageView memberImage3;
        RoundedImageView memberImage4;
        RoundedImageView memberImage5;
        /**
         * Holds the five member slots in display order, so index i in handlerViewHolder maps to
         * the i-th member returned by getMembers_uid().
         */
        ArrayList<RoundedImageView> memberAvatars;

        FindCircleHolder(View itemView, ViewHolderClickListener listener) {
            super(itemView, listener);
            findCircleCard = (CardView) itemView.findViewById(R.id.item_circle_findCircle_layout);
            divider = itemView.findViewById(R.id.lineView);
            avatarImage = (RoundedImageView) itemView.findViewById(R.id.findCircleImg);
            titleText = (TextView) itemView.findViewById(R.id.findCircleTitleTV);
            subtitleText = (TextView) itemView.findViewById(R.id.findCircleSubTitleTV);
            articleNumText = (TextView) itemView.findViewById(R.id.findCircleArticleNumTV);
            memberNumText = (TextView) itemView.findViewById(R.id.findCircleMemberNumTV);
            stateText = (TextView) itemView.findViewById(R.id.findCircleStateTV);

            memberImage1 = (RoundedImageView) itemView.findViewById(R.id.memberImg1);
            memberImage2 = (RoundedImageView) itemView.findViewById(R.id.memberImg2);
            memberImage3 = (RoundedImageView) itemView.findViewById(R.id.memberImg3);
            memberImage4 = (RoundedImageView) itemView.findViewById(R.id.memberImg4);
            memberImage5 = (RoundedImageView) itemView.findViewById(R.id.memberImg5);
            memberAvatars = new ArrayList<>();
            memberAvatars.add(memberImage1);
            memberAvatars.add(memberImage2);
            memberAvatars.add(memberImage3);
            memberAvatars.add(memberImage4);
            memberAvatars.add(memberImage5);
        }

    }

    /**
     * Adds horizontal offsets to own-circle cards only. The outer edge of each column gets the
     * large spacing and the side facing the other column gets the small one.
     */
    public static class CircleGridSpacingDecoration extends RecyclerView.ItemDecoration {
        private final int largeSpacing;
        private final int smallSpacing;

        public CircleGridSpacingDecoration(@NonNull Context context,
                                           @androidx.annotation.Dimension int resId) {
            // Both spacings are read once, in pixels, from fixed dimension resources.
            largeSpacing = context.getResources().getDimensionPixelSize(R.dimen.standard_wh_7);
            smallSpacing = context.getResources().getDimensionPixelSize(R.dimen.standard_wh_1);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            int position = parent.getChildAdapterPosition(view);

            // Rows of any other type keep the offsets left by the base call.
            if (parent.getAdapter().getItemViewType(position) != VIEW_TYPE_MY_CIRCLE) {
                return;
            }

            if (position == RecyclerView.NO_POSITION) {
                return;
            }

            // The column is the parity of the absolute adapter position, which counts header and
            // title rows too. For example, position 4 gives column 0 (large left, small right) and
            // position 5 gives column 1 (small left, large right). Each side also adds the view's
            // own padding.
            int column = position%2;

            if (column == 0) {
                outRect.set(view.getPaddingLeft() + largeSpacing, view.getPaddingTop(),
                            view.getPaddingRight() + smallSpacing, view.getPaddingBottom());
            } else if (column == 1) {
                outRect.set(view.getPaddingLeft() + smallSpacing, view.getPaddingTop(),
                            view.getPaddingRight() + largeSpacing, view.getPaddingBottom());
            }
        }
    }
}

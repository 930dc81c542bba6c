/*
 * Feeds the quality home list: an entry row for the user's subscriptions at position 0, then one
 * card per ChannelListBean, then a footer row once canLoadMore is false. getItemViewType picks a
 * card kind from each item's keywords and card style, and obtainViewHolder and getItemLayoutId map
 * that kind to a holder class and a layout. handlerViewHolder binds text, images and colours. The
 * colours come from fields set by applyTheme, which re-binds every row. Clicks reach
 * holderOnClickListener, which opens subscriptions or login for the entry row, or
 * QualityDetailActivity with the tapped cover's geometry for a card.
 */
package com.sina.sinablog.ui.quality;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.models.jsonui.QualityHome;
import com.sina.sinablog.ui.ActivityNavigator;
import com.sina.sinablog.ui.account.LoginManager;
import com.sina.sinablog.ui.base.BaseActivity;
import com.sina.sinablog.ui.base.BaseViewHolder;
import com.sina.sinablog.ui.base.list.BaseRecyclerAdapter;
import com.sina.sinablog.ui.guide2.DisplayUtils;

import java.util.List;

public class QualityHomeAdapter extends BaseRecyclerAdapter<BaseViewHolder, QualityHome.ChannelListBean> implements BaseViewHolder.ViewHolderClickListener {

    /**
     * View-type codes shared by getItemViewType, obtainViewHolder and getItemLayoutId, so they
     * must stay distinct. TYPE_CARD4 and TYPE_CARD5 share one holder class but have separate
     * layouts.
     */
    public static final int TYPE_CARD1 = 1001;
    public static final int TYPE_CARD2 = 1002;
    public static final int TYPE_CARD3 = 1003;
    public static final int TYPE_CARD4 = 1005;
    public static final int TYPE_CARD5 = 1006;
    public static final int TYPE_FOOTER = 1004;
    public static final int TYPE_MY_BLOG_ENTRY = 1007;

    /**
     * Compared with an item's last keyword; a match overrides the type chosen from getCardstyle.
     */
    private static final String STYLE_3 = "样式3";
    private static final String STYLE_4 = "样式4";

    /**
     * Theme-dependent colours and resource ids, all filled by applyTheme and read only while
     * binding.
     */
    private int coverMaskColor;
    private int titleColor;
    private int footerTextColor;
    private int cardTitleColor;
    private int tagTextColor;
    private int tagBackgroundRes;
    private int tagBackground2Res;
    private int cardFrameRes;
    private int dividerColor;
    private int myBlogTextColorRes;
    private int arrowRes;
    private int myBlogIconRes;
    private int myBlogBackgroundRes;
    private int cardContentColor;
    /**
     * Used to inflate article rows, load images, resolve colours and start activities. The card
     * click path casts it to BaseActivity, so it has to be one.
     */
    private Context context;

    public QualityHomeAdapter(Context context, int themeMode) {
        super(context, themeMode);
        this.context = context;
        // Runs after super, so every theme field is set before any row is bound.
        applyTheme(themeMode);
    }

    /**
     * Modes 0 and 1 fill every theme field. Mode 1 uses the night drawables and a 0x99000000 cover
     * mask, while mode 0 uses a fully transparent mask. Any other mode leaves the fields as they
     * were, which in the constructor means all zero. notifyDataSetChanged then re-binds the rows
     * with the new values.
     */
    protected void applyTheme(int themeMode) {
        this.themeMode = themeMode;
        switch (themeMode) {
            case 0:
                coverMaskColor = 0;
                titleColor = 0xFFFFFFFF;
                footerTextColor = 0xFF999999;
                cardTitleColor = 0xFF333333;
                tagTextColor = 0xFF999999;
                tagBackgroundRes = R.drawable.quality_home_card_tag_background;
                tagBackground2Res = R.drawable.quality_home_card_tag_background2;
                cardFrameRes = R.drawable.round_corners_frame_quality_card_img;
                dividerColor = 0xFFEDEDED;
                cardContentColor = 0xFFFFFFFF;
                arrowRes = R.mipmap.golden_right_arrow;
                myBlogIconRes = R.mipmap.me_subscribe;
                myBlogBackgroundRes = R.mipmap.subscribe_entry_bg;
                myBlogTextColorRes = R.color.c_AD8A54;
                break;
            case 1:
                coverMaskColor = 0x99000000;
                titleColor = 0xFF808080;
                footerTextColor = 0xFF555555;
                cardTitleColor = 0xFF808080;
                tagTextColor = 0xFF808080;
                tagBackgroundRes = R.drawable.quality_home_card_tag_background_night;
                tagBackground2Res = R.drawable.quality_home_card_tag_background2_night;
                cardFrameRes = R.drawable.round_corners_frame_quality_card_img_night;
                dividerColor = 0xFF262626;
                cardContentColor = 0xFF191919;
                arrowRes = R.mipmap.golden_right_arrow_night;
                myBlogIconRes = R.mipmap.me_subscribe_night;
                myBlogBackgroundRes = R.mipmap.subscribe_entry_bg_night;
                myBlogTextColorRes = R.color.c_9e7d64;
                break;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The count is the data plus the entry row, plus the footer only once no more pages can be
        // loaded. For example, 5 items give 6 rows while loading is possible and 7 after.
        if (canLoadMore()) {
            return getDataSize() + 1;
        } else {
            return getDataSize() + 2;  // footer计入
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is always the entry row, so data rows are shifted by one and read with
        // getItem(position - 1).
        if (0 == position) {
            return TYPE_MY_BLOG_ENTRY;
        }
        if (position <= getDataSize()) {
            QualityHome.ChannelListBean qualityItem = getItem(position - 1);
            List<String> kwList = qualityItem.getKeywords();
            // At least two keywords are needed, since the first is shown as the tag; with one
            // keyword, no style keyword is looked for.
            if (kwList != null && kwList.size() > 1) {
                String lastKw = kwList.get(kwList.size() - 1);
                int kwJsonCode = -1;
                switch (lastKw) {
                    case STYLE_3:
                        kwJsonCode = 0;
                        break;
                    case STYLE_4:
                        kwJsonCode = 1;
                        break;
                }
                // A last keyword matching neither constant falls through to the card style below.
                if (kwJsonCode == 0) {
                    return TYPE_CARD4;
                } else if (kwJsonCode == 1) {
                    return TYPE_CARD5;
                }
            }
            int cardType = -1;
            String styleCode = qualityItem.getCardstyle();
            // getCardstyle must not be null, because a switch on a null String throws
            // NullPointerException. "0_0" gives card 1 and "0_1" gives card 2. "1", "1_", "1_0"
            // and "1_1" give card 3, "2_0" gives card 5 and "2_1" gives card 4.
            switch (styleCode) {
                case "1":
                    cardType = 3;
                    break;
                case "1_":
                    cardType = 4;
                    break;
                case "0_0":
                    cardType = 1;
                    break;
                case "0_1":
                    cardType = 2;
                    break;
                case "1_0":
                    cardType = 5;
                    break;
                case "1_1":
                    cardType = 6;
                    break;
                case "2_0":
                    cardType = 7;
                    break;
                case "2_1":
                    cardType = 8;
                    break;
            }
            // Example: card style "2_1" sets cardType 8 and returns TYPE_CARD4. An unknown string
            // leaves -1 and falls to TYPE_CARD1.
            switch (cardType) {
                case 1:
                    return TYPE_CARD1;
                case 2:
                    return TYPE_CARD2;
                case 3:
                case 4:
                case 5:
                case 6:
                    return TYPE_CARD3;
                case 7:
                    return TYPE_CARD5;
                case 8:
                    return TYPE_CARD4;
                default:
                    return TYPE_CARD1;
            }
        } else {
            // Positions past the data can only be the footer, which exists only when getItemCount
            // added it.
            return TYPE_FOOTER;
        }
    }

    @Override
    public BaseViewHolder obtainViewHolder(View v, int viewType) {
        // TYPE_CARD4 and TYPE_CARD5 bind the same views, so they share Card4Or5ViewHolder; unknown
        // types get a card 1 holder.
        switch (viewType) {
            case TYPE_CARD1:
                return new Card1ViewHolder(v, this);
            case TYPE_CARD2:
                return new Card2ViewHolder(v, this);
            case TYPE_CARD3:
                return new Card3ViewHolder(v, this);
            case TYPE_FOOTER:
                return new FooterViewHolder(v);
            case TYPE_CARD4:
            case TYPE_CARD5:
                return new Card4Or5ViewHolder(v, this);
            case TYPE_MY_BLOG_ENTRY:
                return new MyBlogEntryViewHolder(v, this);
            default:
                return new Card1ViewHolder(v, this);
        }
    }

    @Override
    public int getItemLayoutId(int viewType) {
        // Must match obtainViewHolder, so each holder finds its view ids in the inflated layout.
        switch (viewType) {
            case TYPE_CARD1:
                return R.layout.item_quality_home_card1;
            case TYPE_CARD2:
                return R.layout.item_quality_home_card2;
            case TYPE_CARD3:
                return R.layout.item_quality_home_card3;
            case TYPE_FOOTER:
                return R.layout.item_quality_home_footer;
            case TYPE_CARD4:
                return R.layout.item_quality_home_card4;
            case TYPE_CARD5:
                return R.layout.item_quality_home_card5;
            case TYPE_MY_BLOG_ENTRY:
                return R.layout.item_quality_home_myblogbookentry;
            default:
                return R.layout.item_quality_home_myblogbookentry;
        }
    }

    @Override
    public void handlerViewHolder(BaseViewHolder holder, int position) {
        if (holder instanceof BaseCardViewHolder) {  // 处理卡1、卡2、卡3、卡4、卡5
            // Offset by one because of the entry row at position 0.
            QualityHome.ChannelListBean dataBean = getItem(position - 1);
            // Only the very last row gets a 20dp bottom margin, which a card reaches only when no
            // footer is shown. Every other card resets the margin to 0, because a recycled holder
            // may still carry it from an earlier position. Example: 3 items with more to load give
            // 4 rows, so the card at position 3 gets the margin.
            BaseCardViewHolder baseCardViewHolder = (BaseCardViewHolder) holder;
            // 最后一个item，底部边距
            if (position == getItemCount() - 1) {
                ((RecyclerView.LayoutParams) baseCardViewHolder.cardView.getLayoutParams()).bottomMargin = DisplayUtils.dp2px(context, 20);
            } else {
                ((RecyclerView.LayoutParams) baseCardViewHolder.cardView.getLayoutParams()).bottomMargin = 0;
            }
            baseCardViewHolder.titleView.setText(dataBean.getTitle());
            // 标签
            if (dataBean.getKeywords() != null && dataBean.getKeywords().size() > 0) {
                // The tag shows the first keyword. With no keywords it becomes INVISIBLE, so its
                // space stays reserved.
                baseCardViewHolder.tagView.setVisibility(View.VISIBLE);
                baseCardViewHolder.tagView.setText(dataBean.getKeywords().get(0).toString());
            } else {
                baseCardViewHolder.tagView.setVisibility(View.INVISIBLE);
            }
            // Card 3 shows a list of articles under the title instead of one large cover.
            if (holder instanceof Card3ViewHolder) {
                Card3ViewHolder card3ViewHolder = (Card3ViewHolder) holder;
                // card3样式
                card3ViewHolder.titleView.setTextColor(cardTitleColor);
                card3ViewHolder.tagView.setTextColor(tagTextColor);
                card3ViewHolder.tagView.setBackgroundResource(tagBackground2Res);
                card3ViewHolder.cardContent.setBackgroundColor(cardContentColor);

                // 加载card3文章列表
                if (card3ViewHolder.articleLayout.getChildCount() > 0) {
                    // 清除subItemView
                    card3ViewHolder.articleLayout.removeAllViews();
                }
                // The article rows are rebuilt on every bind after the old ones are cleared, so a
                // recycled holder never shows the previous item's articles. getArticle_list must
                // not be null here.
                for (QualityHome.ChannelListBean.ArticleListBean articleItem : dataBean.getArticle_list()) {
                    // Each row is inflated without a parent and only added to articleLayout after
                    // it is fully styled and filled.
                    ArticleViewHolder articleViewHolder = new ArticleViewHolder(View.inflate(context, R.layout.item_quality_home_card3_item, null));
                    // 样式
                    articleViewHolder.maskView.setBackgroundColor(coverMaskColor);
                    articleViewHolder.titleView.setTextColor(cardTitleColor);
                    articleViewHolder.roundCornerFrame.setBackgroundResource(cardFrameRes);
                    articleViewHolder.dividerView.setBackgroundColor(dividerColor);
                    // 分隔线
                    if (dataBean.getArticle_list().indexOf(articleItem) == dataBean.getArticle_list().size() - 1) {
                        // The divider is hidden only under the last article, which is found by its
                        // index in the list.
                        articleViewHolder.dividerView.setVisibility(View.INVISIBLE);
                    } else {
                        articleViewHolder.dividerView.setVisibility(View.VISIBLE);
                    }
                    // 加载封面图
                    Glide.with(context)
                            .load(articleItem.getPic())
                            .placeholder(R.mipmap.default_icon_for_article)
                            .centerCrop().dontAnimate().into(articleViewHolder.coverView);
                    articleViewHolder.titleView.setText(articleItem.getTitle());
                    card3ViewHolder.articleLayout.addView(articleViewHolder.getItemView());
                }
            } else {
                // Cards 4 and 5 get a content background, the card title colour and the second tag
                // background. Cards 1 and 2 draw title and tag over the cover in titleColor with
                // the first tag background.
                if (holder instanceof Card4Or5ViewHolder) {
                    Card4Or5ViewHolder card4Or5ViewHolder = (Card4Or5ViewHolder) holder;
                    card4Or5ViewHolder.contentView.setBackgroundColor(cardContentColor);
                    card4Or5ViewHolder.titleView.setTextColor(cardTitleColor);
                    card4Or5ViewHolder.tagView.setTextColor(tagTextColor);
                    card4Or5ViewHolder.tagView.setBackgroundResource(tagBackground2Res);
                } else {
                    baseCardViewHolder.tagView.setBackgroundResource(tagBackgroundRes);
                    // 标题
                    baseCardViewHolder.titleView.setTextColor(titleColor);
                    // 标签
                    baseCardViewHolder.tagView.setTextColor(titleColor);
                }
                // 遮罩
                baseCardViewHolder.maskView.setBackgroundColor(coverMaskColor);
                // The placeholder is set directly first, so a recycled holder does not keep the
                // previous cover while Glide loads the new one as a bitmap without animation.
                baseCardViewHolder.coverView.setImageResource(R.mipmap.default_icon_for_article);
                // 加载大图
                Glide.with(context)
                        .load(dataBean.getCoverpic())
                        .asBitmap().dontAnimate()
                        .placeholder(R.mipmap.default_icon_for_article)
                        .into(new BitmapImageViewTarget(baseCardViewHolder.coverView));
            }
        } else if (holder instanceof FooterViewHolder) {  // 底部提示
            FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
            // The footer only needs its theme colour; its text comes from the layout.
            footerViewHolder.tipView.setTextColor(footerTextColor);
        } else if (holder instanceof MyBlogEntryViewHolder) {
            MyBlogEntryViewHolder myBlogEntryViewHolder = (MyBlogEntryViewHolder) holder;
            // The entry row is bound entirely from theme resources; no data item is read.
            myBlogEntryViewHolder.backgroundImage.setImageResource(myBlogBackgroundRes);
            myBlogEntryViewHolder.arrowView.setImageResource(arrowRes);
            // myBlogTextColorRes is a colour resource id resolved here, unlike the other colour
            // fields, which already hold ARGB values.
            myBlogEntryViewHolder.textView.setTextColor(context.getResources().getColor(myBlogTextColorRes));
            myBlogEntryViewHolder.iconView.setImageResource(myBlogIconRes);
        }
    }

    @Override
    public void holderOnClickListener(View v, BaseViewHolder holder, int position) {
        // The entry row reacts only to taps on its background image, the view its holder
        // registered for clicks.
        if (holder instanceof MyBlogEntryViewHolder) {
            if (v.getId() == R.id.myBlogEntry_backgroundImage) {
                // Guests go to login with a source tag instead of the subscription screen; both
                // paths log the same analytics event.
                if (LoginManager.getInstance().isGuest()) {
                    ActivityNavigator.startLoginWithSource(context, false, "FROM_ME_FRAGMENT");
                } else {
                    ActivityNavigator.startQualityMine(context);
                }
                BlogApplication.analytics.logEvent("bksl", "Wddy", "C", null);
            }
        } else {
            // 点击事件，从CardView开始记录坐标
            View v2 = ((CardView) v).getChildAt(0);
            // For cards, v is the CardView and its first child is the cover area. cover_top adds
            // the card's top to the child's top inside the card: a card at 300 px with the child
            // at 12 px gives 312. subject_tag is the first keyword or "", and subject_card_type is
            // the view type of the tapped row.
            context.startActivity(new Intent(context, QualityDetailActivity.class)
                    .putExtra("cover_top", v.getTop() + v2.getTop())
                    .putExtra("cover_width", v2.getWidth())
                    .putExtra("cover_height", v2.getHeight())
                    .putExtra("cover_uri", getItem(position - 1).getCoverpic())
                    .putExtra("subject_id", getItem(position - 1).getSubject_id())
                    .putExtra("subject_tag", getItem(position - 1).getKeywords() != null && getItem(position - 1).getKeywords().size() > 0 ? getItem(position - 1).getKeywords().get(0) : "")
                    .putExtra("subject_title", getItem(position - 1).getTitle())
                    .putExtra("subject_card_type", getItemViewType(position)));
            ((BaseActivity) context).overridePendingTransition(0, 0);  // 过渡动画为空
            // Logs the tap with the subject id under "tid".
            BlogApplication.analytics.logEvent("bksl", "Tobksx", "C", new String[][]{{"tid", getItem(position - 1).getSubject_id()}});
        }
    }

    /**
     * Long presses do nothing.
     */
    @Override
    public void holderOnLongClickListener(View v, BaseViewHolder holder, int position) {
    }

    /**
     * Views common to every card layout. A layout lacking one of these ids leaves that field null.
     */
    static class BaseCardViewHolder extends BaseViewHolder {
        CardView cardView;
        View maskView;
        ImageView coverView;
        View contentView;
        TextView titleView;
        TextView tagView;

        public BaseCardViewHolder(View view, ViewHolderClickListener listener) {
            super(view, listener);
            cardView = view.findViewById(R.id.quality_card);
            coverView = view.findViewById(R.id.quality_cover);
            maskView = view.findViewById(R.id.quality_cover_mask);
            titleView = view.findViewById(R.id.quality_title);
            tagView = view.findViewById(R.id.quality_tag);
            contentView = view.findViewById(R.id.quality_card_content);
        }
    }

    /**
     * Adds no views. Cards 1 and 2 bind identically and differ only in their layout.
     */
    static class Card1ViewHolder extends BaseCardViewHolder {

        public Card1ViewHolder(View view, BaseViewHolder.ViewHolderClickListener listener) {
            super(view, listener);
        }

    }

    static class Card2ViewHolder extends BaseCardViewHolder {

        public Card2ViewHolder(View view, BaseViewHolder.ViewHolderClickListener listener) {
            super(view, listener);
        }
    }

    /**
     * articleLayout holds the article rows inflated during binding. cardContent looks up the same
     * id as contentView.
     */
    static class Card3ViewHolder extends BaseCardViewHolder {
        LinearLayout articleLayout;
        View cardContent;

        public Card3ViewHolder(View view, BaseViewHolder.ViewHolderClickListener listener) {
            super(view, listener);
            articleLayout = (LinearLayout) view.findViewById(R.id.quality_item_layout);
            cardContent = view.findViewById(R.id.quality_card_content);
        }
    }

    static class Card4Or5ViewHolder extends BaseCardViewHolder {


        public Card4Or5ViewHolder(View view, BaseViewHolder.ViewHolderClickListener listener) {
            super(view, listener);
        }
    }

    /**
     * Takes no click listener, so the footer does not react to taps.
     */
    static class FooterViewHolder extends BaseViewHolder {
        TextView tipView;

        public FooterViewHolder(View view) {
            super(view, null);
            tipView = (TextView) view.findViewById(R.id.quality_footer_tip);
        }
    }

    static class MyBlogEntryViewHolder extends BaseViewHolder {
        ImageView backgroundImage;
        ImageView iconView;
        ImageView arrowView;
        TextView textView;

        public MyBlogEntryViewHolder(View view, ViewHolderClickListener listener) {
            super(view, listener);
            backgroundImage = (ImageView) view.findViewById(R.id.myBlogEntry_backgroundImage);
            // The holder itself becomes the image's click listener, and this is the view whose id
            // holderOnClickListener checks.
            backgroundImage.setOnClickListener(this);
            iconView = (ImageView) view.findViewById(R.id.myBlogEntry_icon);
            textView = (TextView) view.findViewById(R.id.myBlogEntry_text);
            arrowView = (ImageView) view.findViewById(R.id.myBlogEntry_arrow);
        }
    }

    /**
     * 卡3中单篇文章的视图
     */
    private class ArticleViewHolder {

        /**
         * A plain lookup wrapper, not a RecyclerView holder: a new one is made for each article on
         * every bind and kept only until its view is added.
         */
        View itemView;
        ImageView coverView;
        View roundCornerFrame;
        View maskView;
        TextView titleView;
        View dividerView;

        public ArticleViewHolder(View itemView) {
            this.itemView = itemView;
            coverView = itemView.findViewById(R.id.quality_cover);
            roundCornerFrame = itemView.findViewById(R.id.quality_cover_round_corner_frame);
            maskView = itemView.findViewById(R.id.quality_cover_mask);
            titleView = itemView.findViewById(R.id.quality_title);
            dividerView = itemView.findViewById(R.id.quality_divider);
        }

        public View getItemView() {
            return itemView;
        }
    }
}

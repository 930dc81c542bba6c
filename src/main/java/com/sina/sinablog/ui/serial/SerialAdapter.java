/*
 * Feeds a RecyclerView for the serial discovery page. Position 0 is a header holding five shortcut
 * buttons and a stack of horizontal lists built from SerialHome sections. When a SerialMore list
 * exists, its entries follow, placed by a three-column rule, and a load-more footer comes last.
 * Colors, icons and alpha come from fields that applyTheme fills and every bind reads, so a theme
 * switch rebinds all rows. Header buttons and horizontal cards share the adapter's onClick, which
 * dispatches on view id and reads card data from view tags. The last header and footer holders
 * created are kept so callers can drive the footer and reach the apply button.
 */
package com.sina.sinablog.ui.serial;

import android.content.Context;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.config.DataConfig2;
import com.sina.sinablog.models.jsonui.UserInfo;
import com.sina.sinablog.models.jsonui.serial.SerialHome;
import com.sina.sinablog.models.jsonui.serial.SerialMore;
import com.sina.sinablog.ui.ActivityNavigator;
import com.sina.sinablog.ui.account.LoginManager;
import com.sina.sinablog.ui.account.UserInfoSP;
import com.sina.sinablog.ui.base.list.BaseRecyclerAdapter;

import java.text.DecimalFormat;
import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/**
 * Acts as the click listener for the header buttons and the horizontal cards, so one switch routes
 * all of them.
 */
public class SerialAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    /**
     * Holder for the single header row. topLayout is cleared and refilled with section lists on
     * every bind, and contentLayout and moreTitle frame the grid that follows.
     */
    private class HeaderHolder extends RecyclerView.ViewHolder {
        TextView  classificationButton;
        TextView  newestButton;
        TextView  chartButton;
        TextView  mineButton;
        TextView  applyButton;

        View contentLayout;
        TextView moreTitle;
        LinearLayout topLayout;

        public HeaderHolder(View itemView) {
            super(itemView);
            classificationButton = (TextView) itemView.findViewById(R.id.classification);
            newestButton = (TextView) itemView.findViewById(R.id.newest);
            chartButton = (TextView) itemView.findViewById(R.id.chart);
            mineButton = (TextView) itemView.findViewById(R.id.mine);
            applyButton = (TextView) itemView.findViewById(R.id.apply);

            // contentLayout is shown only when grid rows can exist; see the visibility rule at the
            // end of the header bind.
            contentLayout = itemView.findViewById(R.id.content_layout3);
            moreTitle = (TextView) itemView.findViewById(R.id.more_title);
            topLayout = (LinearLayout) itemView.findViewById(R.id.serial_top_layout);
        }
    }

    /**
     * Holder for one grid cell. itemContainer carries the column gravity and margins, and
     * innerLayout carries the click listener with the bound bean as its tag.
     */
    private class SerialItemHolder extends RecyclerView.ViewHolder {
        LinearLayout itemContainer;
        LinearLayout innerLayout;
        ImageView cover;
        TextView titleView;
        TextView readView;
        View frameView;

        public SerialItemHolder(View itemView) {
            super(itemView);
            itemContainer = (LinearLayout) itemView.findViewById(R.id.serial_layout);
            innerLayout = (LinearLayout) itemView.findViewById(R.id.serial_inner_layout);
            cover = (ImageView) itemView.findViewById(R.id.serial_cover);
            titleView = (TextView) itemView.findViewById(R.id.serial_title);
            readView = (TextView) itemView.findViewById(R.id.serial_read);
            frameView = itemView.findViewById(R.id.round_corner_frame);
        }
    }

    /**
     * Holder for the load-more footer. Its state is read back through the tag on loadMoreText,
     * which holds the string resource id last written by the constructor or setLoading;
     * showLoading and showNoData change only the text.
     */
    private class FooterHolder extends RecyclerView.ViewHolder {

        private TextView loadMoreText;
        private ProgressBar progressBar;
        private View footerContainer;
        private BaseRecyclerAdapter loadMoreListener;

        public FooterHolder(View itemView) {
            super(itemView);
            loadMoreText = (TextView) itemView.findViewById(R.id.load_more_text);
            // Starts tagged as loading, so isLoadFailed reads false until setLoading(false) runs.
            loadMoreText.setTag(R.string.text_list_footer_loading);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressbar);
            footerContainer = itemView.findViewById(R.id.container);
            // Reads the outer adapter's flag, so a footer inflated after showFooterNoData starts
            // in the no-data state instead of loading.
            if (noMoreData) {
                showNoData();
            }
        }

        public void setLoadMoreListener(BaseRecyclerAdapter listener) {
            loadMoreListener = listener;
        }

        /**
         * Shows the loading text and spinner without touching the tag.
         */
        public void showLoading() {
            if (loadMoreText != null) {
                loadMoreText.setText(R.string.text_list_footer_loading);
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * Shows the no-data text and hides the spinner without touching the tag.
         */
        public void showNoData() {
            if (loadMoreText != null) {
                loadMoreText.setText(R.string.search_more_nodata);
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        }

        /**
         * True only while the tag equals the load-fail string id. The Integer unboxing needs a tag
         * to be present, which the constructor sets.
         */
        public boolean isLoadFailed() {
            return loadMoreText != null && (Integer)loadMoreText.getTag() == R.string.text_list_footer_load_fail;
        }

        /**
         * Sets text and tag together so isLoadFailed tracks the result: true shows the loading
         * text with the spinner, false shows the failure text and hides the spinner.
         */
        public void setLoading(boolean isLoading) {
            if (loadMoreText != null) {
                if (isLoading) {
                    loadMoreText.setText(R.string.text_list_footer_loading);
                    loadMoreText.setTag(R.string.text_list_footer_loading);
                    if (progressBar != null) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                } else {
                    loadMoreText.setText(R.string.text_list_footer_load_fail);
                    loadMoreText.setTag(R.string.text_list_footer_load_fail);
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Horizontal list for a header section whose id is 2. Each card shows cover, title,
     * description, author and read count.
     */
    private class SelectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<SerialHome.SerialListBean.ChildrenBean> children;

        public SelectionAdapter(List<SerialHome.SerialListBean.ChildrenBean> children) {
            this.children = children;
        }

        /**
         * A null list shows as empty.
         */
        @Override public int getItemCount() {
            return children != null ? children.size() : 0;
        }

        @Override public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            SelectionItemHolder holder = (SelectionItemHolder)viewHolder;
            SerialHome.SerialListBean.ChildrenBean child = children.get(position);
            // The card stores its bean and the stat event name under two tag keys. The outer
            // onClick reads both back to open the detail page and log the event.
            holder.itemLayout.setTag(TAG_FIRST_KEY, child);
            holder.itemLayout.setTag(TAG_SECOND_KEY, "BS_DISCOVERY_SERIAL_SELECTION_CLICK");
            holder.itemLayout.setOnClickListener(SerialAdapter.this);

            // Theme values are reapplied on every bind because a recycled card may have been bound
            // under the other theme.
            holder.innerLayout.setBackgroundColor(selectionBgColor);
            holder.cover.setAlpha(itemAlpha);
            holder.titleView.setTextColor(headerTextColor);
            holder.descView.setTextColor(titleColor);
            holder.authorView.setTextColor(subTextColor);
            holder.authorView.setCompoundDrawablesWithIntrinsicBounds(authorIconRes, 0, 0, 0);
            holder.readView.setTextColor(subTextColor);
            holder.frameView.setBackgroundResource(frameRes);
            holder.readView.setCompoundDrawablesWithIntrinsicBounds(readIconRes, 0, 0, 0);

            // The cover loads through Glide with a placeholder and the shared rounded
            // transformation; dontAnimate skips the fade, so recycled cards swap images at once.
            Glide.with(context)
                    .load(child.getSerial_pic())
                    .placeholder(R.mipmap.default_icon_for_article)
                    .bitmapTransform(cornersTransformation).dontAnimate().into(holder.cover);
            // Titles are parsed as HTML, so markup in them renders instead of showing as text.
            holder.titleView.setText(Html.fromHtml(child.getSerial_title()));
            holder.descView.setText(child.getSerial_description());
            holder.authorView.setText(child.getSerial_author_nick());
            // The count is turned into a string first, so the argument here is never null, and
            // values of 10000 and up are abbreviated.
            holder.readView.setText(formatReadCount("" + child.getSerial_readers_number()));

            // Outer cards get 16dp at the list's edge and 5dp toward their neighbours, and inner
            // cards get 5dp on each side. A one-item list takes the first branch: 16dp left, 5dp
            // right. The casts assume the card view sits in a RelativeLayout.
            if (position == 0) {
                ((RelativeLayout.LayoutParams)holder.itemLayout.getLayoutParams()).leftMargin = dpToPx(16);
                ((RelativeLayout.LayoutParams)holder.itemLayout.getLayoutParams()).rightMargin = dpToPx(5);
            } else if (position == getItemCount() - 1) {
                ((RelativeLayout.LayoutParams)holder.itemLayout.getLayoutParams()).leftMargin = dpToPx(5);
                ((RelativeLayout.LayoutParams)holder.itemLayout.getLayoutParams()).rightMargin = dpToPx(16);
            } else {
                ((RelativeLayout.LayoutParams)holder.itemLayout.getLayoutParams()).leftMargin = dpToPx(5);
                ((RelativeLayout.LayoutParams)holder.itemLayout.getLayoutParams()).rightMargin = dpToPx(5);
            }
        }

        @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SelectionItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.serial_horizontal_item2, parent, false));
        }

        private  class SelectionItemHolder extends RecyclerView.ViewHolder {

            private View itemLayout;
            private ImageView cover;
            private TextView titleView;
            private TextView descView;
            private TextView authorView;
            private TextView readView;
            private View frameView;
            private RelativeLayout innerLayout;

            public SelectionItemHolder(View itemView) {
                super(itemView);
                itemLayout = itemView.findViewById(R.id.serial_horizontal_layout);
                cover = (ImageView) itemView.findViewById(R.id.cover);
                titleView = (TextView) itemView.findViewById(R.id.title);
                descView = (TextView) itemView.findViewById(R.id.desc);
                authorView = (TextView) itemView.findViewById(R.id.author);
                readView = (TextView) itemView.findViewById(R.id.read);
                frameView = itemView.findViewById(R.id.round_corner_frame);
                innerLayout = (RelativeLayout)itemView.findViewById(R.id.item_card_inner_layout);
            }
        }
    }

    /**
     * Horizontal list for a header section whose id is 1. Its cards show only cover, title and
     * author.
     */
    private class MasterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<SerialHome.SerialListBean.ChildrenBean> children;

        public MasterAdapter(List<SerialHome.SerialListBean.ChildrenBean> children) {
            this.children = children;
        }

        @Override public int getItemCount() {
            return children != null ? children.size() : 0;
        }

        @Override public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            MasterItemHolder holder = (MasterItemHolder)viewHolder;
            SerialHome.SerialListBean.ChildrenBean child = children.get(position);
            holder.itemLayout.setTag(TAG_FIRST_KEY, child);
            holder.itemLayout.setTag(TAG_SECOND_KEY, "BS_DISCOVERY_SERIAL_MASTER_CLICK");
            holder.itemLayout.setOnClickListener(SerialAdapter.this);

            holder.cover.setAlpha(itemAlpha);
            holder.titleView.setTextColor(headerTextColor);
            holder.authorView.setTextColor(subTextColor);
            holder.frameView.setBackgroundResource(frameRes);
            holder.authorView.setCompoundDrawablesWithIntrinsicBounds(authorIconRes, 0, 0, 0);

            // Builds a fresh rounded-corner transformation on each bind, with the same radius 8
            // and margin 0, through the context-based constructor instead of the shared instance.
            Glide.with(context)
                    .load(child.getSerial_pic())
                    .placeholder(R.mipmap.default_icon_for_article)
                    .bitmapTransform(new RoundedCornersTransformation(context, 8, 0)).dontAnimate().into(holder.cover);
            holder.titleView.setText(Html.fromHtml(child.getSerial_title()));
            holder.authorView.setText(child.getSerial_author_nick());


            // Same edge margins as the selection list, but cast to RecyclerView.LayoutParams,
            // which holds only when the view found by id is the item's root in the child
            // RecyclerView.
            if (position == 0) {
                ((RecyclerView.LayoutParams)holder.itemLayout.getLayoutParams()).leftMargin = dpToPx(16);
                ((RecyclerView.LayoutParams)holder.itemLayout.getLayoutParams()).rightMargin = dpToPx(5);
            } else if (position == getItemCount() - 1) {
                ((RecyclerView.LayoutParams)holder.itemLayout.getLayoutParams()).leftMargin = dpToPx(5);
                ((RecyclerView.LayoutParams)holder.itemLayout.getLayoutParams()).rightMargin = dpToPx(16);
            } else {
                ((RecyclerView.LayoutParams)holder.itemLayout.getLayoutParams()).leftMargin = dpToPx(5);
                ((RecyclerView.LayoutParams)holder.itemLayout.getLayoutParams()).rightMargin = dpToPx(5);
            }
        }

        @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MasterItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.serial_horizontal_item, parent, false));
        }

        private class MasterItemHolder extends RecyclerView.ViewHolder {
            private View itemLayout;
            private ImageView cover;
            private TextView titleView;
            private TextView authorView;
            private View frameView;

            public MasterItemHolder(View itemView) {
                super(itemView);
                itemLayout = itemView.findViewById(R.id.serial_horizontal_layout);
                cover = (ImageView) itemView.findViewById(R.id.cover);
                titleView = (TextView) itemView.findViewById(R.id.title);
                authorView = (TextView) itemView.findViewById(R.id.classified_author);
                frameView = itemView.findViewById(R.id.round_corner_frame);
            }
        }
    }

    /**
     * Plain wrapper, not a ViewHolder. It holds one section view inflated without a parent, which
     * the header bind later adds to topLayout.
     */
    private class ChildListHolder {
        View itemView;
        RecyclerView childRecycler;
        TextView titleView;

        public ChildListHolder(View itemView) {
            this.itemView = itemView;
            childRecycler = (RecyclerView)itemView.findViewById(R.id.recycler);
            titleView = (TextView)itemView.findViewById(R.id.title);
        }
    }

    /**
     * View types work out to header 0, grid item 1 and footer 3.
     */
    protected static final int TYPE_HEADER = 0x00;
    protected static final int TYPE_ITEM = TYPE_HEADER + 1;
    protected static final int TYPE_FOOTER = TYPE_ITEM + 2;

    /**
     * Resource ids used as keys for View.setTag(int, Object), which requires application resource
     * ids as keys.
     */
    private static final int TAG_FIRST_KEY = R.id.tag_first;
    private static final int TAG_SECOND_KEY = R.id.tag_second;

    /**
     * The most recently created header and footer holders, kept so showFooterLoading,
     * showFooterNoData and getApplyButton reach live views. Each is null until its first row is
     * created.
     */
    private HeaderHolder headerHolder;
    private FooterHolder footerHolder;
    /**
     * Stays true once showFooterNoData sets it, and is read by each new FooterHolder.
     */
    private boolean noMoreData = false;

    private Context context;
    private int nightMode;
    private SerialHome serialHome;
    private SerialMore serialMore;
    private RoundedCornersTransformation cornersTransformation;

    /**
     * Filled by applyTheme. Every bind reads these fields instead of resolving resources.
     */
    private int pageBgColor;
    private int cardBgColor;
    private int headerTextColor;
    private int titleColor;
    private int subTextColor;
    private int selectionBgColor;
    private int coverBgColor;
    private float itemAlpha;
    private int classificationIcon;
    private int newestIcon;
    private int chartIcon;
    private int mineIcon;
    private int applyIcon;
    private int authorIconRes;
    private int readIconRes;
    private int frameRes;
    private int textColorRes;

    /**
     * Theme fields are set before anything binds. The shared transformation rounds all corners
     * with radius 8 and margin 0 using Glide's bitmap pool, and serves both grid cells and
     * selection cards.
     */
    public SerialAdapter(Context context, int nightMode, SerialHome serialHome, SerialMore serialMore) {
        this.context = context;
        this.serialHome = serialHome;
        this.serialMore = serialMore;
        this.nightMode = nightMode;
        applyTheme(this.nightMode);
        cornersTransformation = new RoundedCornersTransformation(
                Glide.get(context).getBitmapPool(), 8, 0, RoundedCornersTransformation.CornerType.ALL);
    }

    /**
     * Converts using the screen density and truncates the result: 16dp gives 32px at density 2.0
     * and 24px at density 1.5.
     */
    private int dpToPx(int dp) {
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Counts below 10000 come back unchanged. Larger ones are divided by 10000, formatted with at
     * most one decimal and given the ten-thousand suffix: 12345 gives 1.2, and 20000 gives 2, each
     * followed by the suffix. A null argument yields the fixed string 100.
     */
    private String formatReadCount(String readNum) {
        if (readNum == null) {
            return "100";
        }
        Integer readInt = Integer.valueOf(readNum);
        if (readInt >= 10000) {
            DecimalFormat df = new DecimalFormat("#.#");
            readNum = df.format(readInt / 10000.0) + "万";
        }
        return readNum;
    }

    /**
     * Only the header exists when serialMore or its list is null. Otherwise the rows are the
     * header, one row per entry and the footer, so 5 entries give 7 rows and an empty list gives
     * 2.
     */
    @Override public int getItemCount() {
        return serialMore == null ? 1 : (serialMore.getSerial_list() == null ?
                1 : serialMore.getSerial_list().size() + 2);
    }

    /**
     * With a count of 1, position 0 is both first and last; the header test runs first, so no
     * footer is made. With 7 rows, position 6 is the footer and 1 to 5 are items.
     */
    @Override public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER;
        } else if (position == getItemCount() - 1) {
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on holder class, since each view type has its own holder class.
        if (holder instanceof HeaderHolder) {
            HeaderHolder headerHolder = (HeaderHolder)holder;
            headerHolder.classificationButton.setCompoundDrawablesWithIntrinsicBounds(0, classificationIcon, 0, 0);
            headerHolder.newestButton.setCompoundDrawablesWithIntrinsicBounds(0, newestIcon, 0, 0);
            headerHolder.chartButton.setCompoundDrawablesWithIntrinsicBounds(0, chartIcon, 0, 0);
            headerHolder.mineButton.setCompoundDrawablesWithIntrinsicBounds(0, mineIcon, 0, 0);
            headerHolder.applyButton.setCompoundDrawablesWithIntrinsicBounds(0, applyIcon, 0, 0);

            headerHolder.classificationButton.setTextColor(context.getResources().getColorStateList(textColorRes));
            headerHolder.newestButton.setTextColor(context.getResources().getColorStateList(textColorRes));
            headerHolder.chartButton.setTextColor(context.getResources().getColorStateList(textColorRes));
            headerHolder.mineButton.setTextColor(context.getResources().getColorStateList(textColorRes));
            headerHolder.applyButton.setTextColor(context.getResources().getColorStateList(textColorRes));

            headerHolder.classificationButton.setOnClickListener(SerialAdapter.this);
            headerHolder.newestButton.setOnClickListener(SerialAdapter.this);
            headerHolder.chartButton.setOnClickListener(SerialAdapter.this);
            headerHolder.mineButton.setOnClickListener(SerialAdapter.this);
            headerHolder.applyButton.setOnClickListener(SerialAdapter.this);

            // Section views are rebuilt on every header bind, so removal must come first or
            // sections would pile up on each rebind.
            headerHolder.topLayout.removeAllViews();
            // The null checks sit in the loop condition, so a missing SerialHome or section list
            // simply adds nothing.
            for (int index = 0; serialHome != null && serialHome.getSerial_list() != null && index < serialHome.getSerial_list().size(); index++) {
                if (serialHome.getSerial_list().get(index) != null && serialHome.getSerial_list().get(index).getChildren() != null
                        && serialHome.getSerial_list().get(index).getChildren().size() > 0) {
                    ChildListHolder childListHolder = null;
                    // Only ids 1 and 2 map to a list. Sections with any other id, or with null or
                    // empty children, add no view.
                    switch (serialHome.getSerial_list().get(index).getId()) {
                        case 1:
                            childListHolder = new ChildListHolder(View.inflate(context, R.layout.serial_header_child_layout, null));
                            childListHolder.childRecycler.setAdapter(new MasterAdapter(serialHome.getSerial_list().get(index).getChildren()));
                            break;
                        case 2:
                            childListHolder = new ChildListHolder(View.inflate(context, R.layout.serial_header_child_layout, null));
                            childListHolder.childRecycler.setAdapter(new SelectionAdapter(serialHome.getSerial_list().get(index).getChildren()));
                            break;
                    }
                    if (childListHolder != null) {
                        childListHolder.titleView.setText(serialHome.getSerial_list().get(index).getName());
                        childListHolder.titleView.setTextColor(headerTextColor);
                        headerHolder.topLayout.addView(childListHolder.itemView);
                    }
                }
            }

            // The grid block is visible whenever the count exceeds 1, meaning a SerialMore list
            // exists, even an empty one with a count of 2.
            headerHolder.contentLayout.setVisibility(getItemCount() <= 1 ? View.GONE : View.VISIBLE);
            // The label depends on whether any section was added above, which is why this line
            // runs after the loop.
            headerHolder.moreTitle.setText(headerHolder.topLayout.getChildCount() == 0 ? "精选推荐" : "更多推荐");
            headerHolder.moreTitle.setTextColor(headerTextColor);
        } else if (holder instanceof SerialItemHolder) {
            SerialItemHolder itemHolder = (SerialItemHolder)holder;
            // Position 0 is the header, so grid entry n sits at adapter position n+1.
            SerialMore.MoreRecommendSerialListBean serial = serialMore.getSerial_list().get(position - 1);

            itemHolder.cover.setAlpha(itemAlpha);
            itemHolder.titleView.setTextColor(headerTextColor);
            itemHolder.readView.setTextColor(subTextColor);
            itemHolder.readView.setCompoundDrawablesWithIntrinsicBounds(readIconRes, 0, 0, 0);
            itemHolder.frameView.setBackgroundResource(frameRes);

            Glide.with(context)
                    .load(serial.getSerial_pic())
                    .placeholder(R.mipmap.default_icon_for_article)
                    .bitmapTransform(cornersTransformation)
                    .dontAnimate()
                    .into(itemHolder.cover);
            itemHolder.titleView.setText(Html.fromHtml(serial.getSerial_title()));

            itemHolder.readView.setText(formatReadCount("" + serial.getSerial_readers_number()));
            // Column within rows of three. Position 5 is entry 4, which is column 1: centered with
            // no side margins. Columns 0 and 2 align left and right with 16dp at the page edge.
            int column = (position - 1) % 3;

            if (column == 0) {
                itemHolder.itemContainer.setGravity(Gravity.LEFT);
                ((RecyclerView.LayoutParams)itemHolder.itemContainer.getLayoutParams()).leftMargin = dpToPx(16);
                ((RecyclerView.LayoutParams)itemHolder.itemContainer.getLayoutParams()).rightMargin = 0;
            } else if (column == 1) {
                itemHolder.itemContainer.setGravity(Gravity.CENTER_HORIZONTAL);
                ((RecyclerView.LayoutParams)itemHolder.itemContainer.getLayoutParams()).leftMargin = 0;
                ((RecyclerView.LayoutParams)itemHolder.itemContainer.getLayoutParams()).rightMargin = 0;
            } else if (column == 2){
                itemHolder.itemContainer.setGravity(Gravity.RIGHT);
                ((RecyclerView.LayoutParams)itemHolder.itemContainer.getLayoutParams()).leftMargin = 0;
                ((RecyclerView.LayoutParams)itemHolder.itemContainer.getLayoutParams()).rightMargin = dpToPx(16);
            }
            // Entries 0 to 2 form the first row and get no top margin; later rows get 20dp.
            if (position - 1 < 3) {
                ((RecyclerView.LayoutParams)itemHolder.itemContainer.getLayoutParams()).topMargin = 0;
            } else {
                ((RecyclerView.LayoutParams)itemHolder.itemContainer.getLayoutParams()).topMargin = dpToPx(20);
            }

            // The listener reads the bean from the tag at click time, so a recycled view opens
            // whichever entry it was last bound to.
            itemHolder.innerLayout.setTag(serial);
            itemHolder.innerLayout.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    SerialMore.MoreRecommendSerialListBean item = (SerialMore.MoreRecommendSerialListBean)v.getTag();
                    ActivityNavigator.startSerialDetail(context, "" + item.getBlog_uid(), "" + item.getClass_id());
                    BlogApplication.statLogger.logEvent("", "", "BS_DISCOVERY_SERIAL_MORE_CLICK", null);
                }
            });
        } else if (holder instanceof FooterHolder) {
            FooterHolder footerHolder = (FooterHolder)holder;
            // Only colors are set on bind. The loading text and spinner change through the show
            // methods and setLoading.
            footerHolder.footerContainer.setBackgroundColor(coverBgColor);
            footerHolder.loadMoreText.setTextColor(subTextColor);
        }
    }

    /**
     * Each newly created header or footer replaces the stored reference, so the stored one is
     * always the latest.
     */
    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            headerHolder = new HeaderHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.serial_header, parent, false));
            return headerHolder;
        } else if (viewType == TYPE_FOOTER) {
            footerHolder = new FooterHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_load_more_foot, parent, false));
            return footerHolder;
        } else {
            return new SerialItemHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.serial_item, parent, false));
        }
    }

    /**
     * Appends into the existing list only when both objects are non-null. No change notification
     * is sent, so new rows appear only after the caller notifies the adapter.
     */
    public void appendMore(SerialMore more) {
        if (serialMore != null && more != null) {
            serialMore.getSerial_list().addAll(more.getSerial_list());
        }
    }

    // A mode of 1 selects the night theme, anything else the day theme.
    public void applyTheme(int nightMode) {
        // Every themed field is set in either branch. The notifyDataSetChanged at the end rebinds
        // all rows so the new values take effect.
        if (nightMode == 1) {
            classificationIcon = R.drawable.serial_classification_night;
            newestIcon = R.drawable.serial_newest_night;
            chartIcon = R.drawable.serial_chart_night;
            mineIcon = R.drawable.serial_mine_night;
            applyIcon = R.drawable.serial_apply_night;

            pageBgColor = 0xff121212;
            cardBgColor = 0xff262626;
            headerTextColor = 0xff808080;
            subTextColor = 0xff666666;
            titleColor = 0xff666666;
            textColorRes = R.color.article_trash_btn_textcolor_night;
            authorIconRes = R.mipmap.serial_item_author_night;
            readIconRes = R.mipmap.serial_item_read_night;
            itemAlpha = 0.6f;
            coverBgColor = 0xff191919;
            frameRes = R.drawable.round_corners_frame_night;
            selectionBgColor = 0xff191919;
        } else {
            classificationIcon = R.drawable.serial_classification_day;
            newestIcon = R.drawable.serial_newest_day;
            chartIcon = R.drawable.serial_chart_day;
            mineIcon = R.drawable.serial_mine_day;
            applyIcon = R.drawable.serial_apply_day;

            pageBgColor = 0xfff7f7f7;
            cardBgColor = 0xffededed;
            headerTextColor = 0xff333333;
            subTextColor = 0xff999999;
            titleColor = 0xff333333;
            textColorRes = R.color.article_trash_btn_textcolor;
            authorIconRes = R.mipmap.serial_item_author_day;
            readIconRes = R.mipmap.serial_item_read_day;
            itemAlpha = 1.0f;
            coverBgColor = 0xffffffff;
            frameRes = R.drawable.round_corners_frame;
            selectionBgColor = 0xffffffff;
        }
        notifyDataSetChanged();
    }

    /**
     * Swaps both data references without notifying, so callers must refresh the adapter. The next
     * header bind rebuilds the sections from the new SerialHome.
     */
    public void setData(SerialHome serialHome, SerialMore serialMore) {
        this.serialHome = serialHome;
        this.serialMore = serialMore;
    }

    /**
     * Has no effect until a footer holder has been created.
     */
    public void showFooterLoading() {
        if (footerHolder != null) {
            footerHolder.showLoading();
        }
    }

    public void showFooterNoData() {
        // The flag is set before the holder is touched, so a footer created later also shows no
        // data.
        noMoreData = true;
        if (footerHolder != null) {
            footerHolder.showNoData();
        }
    }

    /**
     * Handles the header buttons and the horizontal cards by view id; grid cells use their own
     * listener.
     */
    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.serial_horizontal_layout:
                // Both tags come from the card's bind, and the event name differs between the
                // master and selection lists.
                SerialHome.SerialListBean.ChildrenBean child = (SerialHome.SerialListBean.ChildrenBean)v.getTag(TAG_FIRST_KEY);
                String statistics = "" + v.getTag(TAG_SECOND_KEY);
                ActivityNavigator.startSerialDetail(context, "" + child.getBlog_uid(), "" + child.getClass_id());
                BlogApplication.statLogger.logEvent("", "", statistics, null);
                break;
            case R.id.mine:
                // Guests are sent to login with a source string. Signed-in users open the
                // attention list, and the click is logged.
                if (LoginManager.getInstance().isGuest()) {
                    ActivityNavigator.startLoginWithSource(context, false, "FROM_SERIAL_ATTENTION");
                } else {
                    ActivityNavigator.startSerialAttentionList(context);
                    BlogApplication.statLogger.logEvent("", "", "BS_DISCOVERY_SERIAL_ATTENTION_CLICK", null);
                }
                break;
            case R.id.newest:
                ActivityNavigator.startActivityOfClass(context, SerialNewestActivity.class);
                BlogApplication.statLogger.logEvent("", "", "BS_DISCOVERY_SERIAL_NEWEST_CLICK", null);
                break;
            case R.id.chart:
                ActivityNavigator.startSerialHotList(context);
                BlogApplication.statLogger.logEvent("", "", "BS_DISCOVERY_SERIAL_RANK_CLICK", null);
                break;
            case R.id.classification:
                ActivityNavigator.startActivityOfClass(context, SerialClassificationActivity.class);
                BlogApplication.statLogger.logEvent("", "", "BS_DISCOVERY_SERIAL_CATEGORY_CLICK", null);
                break;
            case R.id.apply:
                // A signed-in user whose stored info shows at least one serial goes to the
                // apply-classify page and leaves without logging. Guests, users without stored
                // info and users with zero serials fall through to the application page, and that
                // click is logged.
                if (!LoginManager.getInstance().isGuest()) {
                    UserInfo userInfo = UserInfoSP.getInstance().loadUserInfo();
                    if (userInfo != null && userInfo.getSerial_count() > 0) {
                        ActivityNavigator.startSerialApplyClassify(context);
                        break;
                    }
                }
                ActivityNavigator.shareSerialApplication(context, DataConfig2.getAppThemeMode());
                BlogApplication.statLogger.logEvent("", "", "BS_DISCOVERY_SERIAL_APPLY_CLICK", null);
                break;
        }
    }

    /**
     * Returns null before the header row has been created.
     */
    public View getApplyButton() {
        return headerHolder == null ? null : headerHolder.applyButton;
    }
}

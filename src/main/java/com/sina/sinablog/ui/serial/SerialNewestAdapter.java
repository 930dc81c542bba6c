/*
 * Binds a caller-supplied list of newest serials to a RecyclerView, followed by a single footer
 * row showing loading or no-more text. The list is held by reference; addData and clearData change
 * it without notifying the RecyclerView. Items cycle left, center and right alignment by position
 * modulo 3. Each shows a cover, title, tag and a relative online time derived from the audit pass
 * time, and opens the serial detail on tap. Theme values are fixed once from themeMode in the
 * constructor. The no-more state is kept in a flag, so a footer holder created later shows it as
 * well.
 */
package com.sina.sinablog.ui.serial;

import android.content.Context;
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
import com.sina.sinablog.R;
import com.sina.sinablog.models.jsonui.serial.SerialNewest;
import com.sina.sinablog.ui.ActivityNavigator;
import com.sina.sinablog.ui.base.list.BaseRecyclerAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class SerialNewestAdapter extends RecyclerView.Adapter<RecyclerView
        .ViewHolder> {
    private Context context;
    private List<SerialNewest.SerialListBean> items;
    private float imageAlpha;
    private int titleColor;
    private int descColor;
    private int tagColor;
    private int dividerColor;
    private int frameRes;
    /**
     * Parses audit pass times such as "2020-01-02 03:04:05"; text that does not parse falls into
     * formatTime's catch branch.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private int theme;
    /**
     * The footer type is used only for the last position; every other position is an item.
     */
    public static int TYPE_ITEM = 0;
    public static int TYPE_FOOTER = 1;

    /**
     * Remembered so that a footer holder created after showNoMore still starts in the no-more
     * state.
     */
    private boolean hasNoMore = false;
    /**
     * The most recently created footer holder; showLoading and showNoMore do nothing until one
     * exists.
     */
    private NewestFooterViewHolder footerHolder;


    public SerialNewestAdapter(Context context, List<SerialNewest.SerialListBean> items, int themeMode) {
        this.context = context;
        this.items = items;
        this.theme = themeMode;
        applyTheme();
    }

    /**
     * Only themes 0 and 1 set values; any other theme leaves every field at its default of 0. In
     * theme 0, -1 is the ARGB int 0xffffffff, which is opaque white.
     */
    private void applyTheme() {
        switch (theme) {
            case 0: {
                imageAlpha = 1.0f;
                titleColor = 0xff333333;
                descColor = 0xff999999;
                tagColor = -1;
                dividerColor = -1;
                frameRes = R.drawable.round_corners_frame;
                break;
            }
            case 1: {
                imageAlpha = 0.6652174f;
                titleColor = 0xff808080;
                descColor = 0xff666666;
                tagColor = 0xff999999;
                dividerColor = 0xff191919;
                frameRes = R.drawable.round_corners_frame_night;
                break;
            }
        }
    }

    /**
     * Appends to the shared list without any notify call, so the RecyclerView does not learn of
     * the change from here.
     */
    public void addData(List<SerialNewest.SerialListBean> items) {
        this.items.addAll(items);
    }

    public void clearData() {
        items.clear();
    }


    @Override
    public int getItemCount() {
        // The extra row is the footer. For example, 6 items give 7 rows, and the footer sits at
        // position 6.
        return items.size() + 1;
    }

    /**
     * Truncates toward zero: 16dp is 32px at density 2.0 and 24px at density 1.5.
     */
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources()
                .getDisplayMetrics());
    }

    private String formatTime(String pass_time) {
        try {
            long time = dateFormat.parse(pass_time).getTime();
            // The difference is in hours. Under 1/60 hour (one minute) gives the "just online"
            // text, and a future time, whose difference is negative, lands there too. For example,
            // 30 minutes ago gives dif 0.5 and "30分钟前上线", 90 minutes gives dif 1.5 and "1小时前上线",
            // and 25 hours or more gives a month.day hour:minute stamp.
            float dif = (System.currentTimeMillis() - time) / (1000f * 60 * 60);
            if (dif < 1 / 60f) {
                return "刚刚上线";
            } else if (dif < 1) {
                return (int) (dif * 60) + "分钟前上线";
            } else if (dif < 24) {
                return (int) dif + "小时前上线";
            } else {
                SimpleDateFormat format = new SimpleDateFormat("MM.dd HH:mm上线");
                return format.format(time);
            }
        } catch (ParseException e) {
            // Unparseable times show a generic "recently online" text instead of failing the bind.
            return "最近上线";
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == getItemCount() - 1) {
            return TYPE_FOOTER;
        }
        return TYPE_ITEM;
    }

    /**
     * Does not clear hasNoMore, so a footer created later still starts as no-more.
     */
    public void showLoading() {
        if (footerHolder != null) {
            footerHolder.showLoading();
        }
    }

    public void showNoMore() {
        hasNoMore = true;
        if (footerHolder != null) {
            footerHolder.showNoMore();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof NewestViewHolder) {
            NewestViewHolder viewHolder = (NewestViewHolder) holder;
            // No offset is needed, because the footer comes after the items.
            final SerialNewest.SerialListBean item = items.get(position);
            // Position modulo 3 picks the alignment: 0 is left with a 16dp left margin, 1 is
            // centered, 2 is right with a 16dp right margin. Position 4 is centered, for example.
            // Both margins are set on each bind because holders move between positions.
            int i = position % 3;
            if (i == 0) {
                viewHolder.layout.setGravity(Gravity.LEFT);
                ((RecyclerView.LayoutParams) viewHolder.layout.getLayoutParams()).leftMargin = dpToPx(16);
                ((RecyclerView.LayoutParams) viewHolder.layout.getLayoutParams()).rightMargin = 0;
            } else if (i == 1) {
                viewHolder.layout.setGravity(Gravity.CENTER_HORIZONTAL);
                ((RecyclerView.LayoutParams) viewHolder.layout.getLayoutParams()).leftMargin = 0;
                ((RecyclerView.LayoutParams) viewHolder.layout.getLayoutParams()).rightMargin = 0;
            } else if (i == 2) {
                viewHolder.layout.setGravity(Gravity.RIGHT);
                ((RecyclerView.LayoutParams) viewHolder.layout.getLayoutParams()).leftMargin = 0;
                ((RecyclerView.LayoutParams) viewHolder.layout.getLayoutParams()).rightMargin = dpToPx(16);
            }
            viewHolder.cover.setAlpha(imageAlpha);
            viewHolder.titleText.setTextColor(titleColor);
            viewHolder.timeText.setTextColor(descColor);
            viewHolder.tagText.setTextColor(tagColor);
            viewHolder.frame.setBackgroundResource(frameRes);
            // A new rounded transformation (radius 8, margin 0) is built on each bind.
            Glide.with(context)
                    .load(item.getSerial_pic())
                    .placeholder(theme == 0 ? R.mipmap.default_icon_for_article :

                            R.mipmap.default_icon_for_article)
                    .bitmapTransform(new RoundedCornersTransformation(context, 8, 0))
                    .dontAnimate()
                    .into(viewHolder.cover);
            viewHolder.titleText.setText(item.getSerial_title());
            viewHolder.timeText.setText(formatTime(item.getAudit_pass_time()));
            viewHolder.tagText.setText(item.getTag_name());
            // The listener is replaced on every bind, so it captures this position's item. The
            // numeric ids become strings by concatenation.
            viewHolder.innerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityNavigator.startSerialDetail(context, item.getBlog_uid() + "", item.getClass_id() + "");
                }
            });
        } else {
            // Any holder that is not an item holder is treated as the footer.
            NewestFooterViewHolder footerHolder = (NewestFooterViewHolder) holder;
            footerHolder.container.setBackgroundColor(dividerColor);
            footerHolder.loadMoreText.setTextColor(descColor);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            // Keeps the created footer, so that later showLoading and showNoMore calls can reach
            // it.
            footerHolder = new NewestFooterViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_load_more_foot, parent, false));
            return footerHolder;
        } else {
            return new NewestViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout
                    .serial_newest_item, parent, false));
        }
    }

    private class NewestViewHolder extends RecyclerView.ViewHolder {
        LinearLayout layout;
        RelativeLayout innerLayout;
        ImageView cover;
        TextView titleText;
        TextView timeText;
        TextView tagText;
        View frame;

        public NewestViewHolder(View itemView) {
            super(itemView);
            layout = (LinearLayout) itemView.findViewById(R.id.newest_layout);
            innerLayout = (RelativeLayout) itemView.findViewById(R.id.newest_inner_layout);
            cover = (ImageView) itemView.findViewById(R.id.newest_cover);
            titleText = (TextView) itemView.findViewById(R.id.newest_title);
            timeText = (TextView) itemView.findViewById(R.id.newest_time);
            tagText = (TextView) itemView.findViewById(R.id.newest_tag);
            frame = itemView.findViewById(R.id.round_corner_frame);

        }
    }

    /**
     * The tag on loadMoreText mirrors the string resource it currently shows. It starts as loading
     * and is updated by setLoadState; showLoading and showNoMore change only the text.
     */
    private class NewestFooterViewHolder extends RecyclerView.ViewHolder {
        private BaseRecyclerAdapter adapter;
        private TextView loadMoreText;
        private ProgressBar progressBar;
        private View container;

        public NewestFooterViewHolder(View itemView) {
            super(itemView);
            loadMoreText = (TextView) itemView.findViewById(R.id.load_more_text);
            loadMoreText.setTag(R.string.text_list_footer_loading);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressbar);
            container = itemView.findViewById(R.id.container);
            // Reads the adapter's flag at creation, so a footer inflated after showNoMore does not
            // start in the loading state.
            if (hasNoMore) {
                showNoMore();
            }
        }

        public void showLoading() {
            if (loadMoreText != null) {
                loadMoreText.setText(R.string.text_list_footer_loading);
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        }


        public void showNoMore() {
            if (loadMoreText != null) {
                loadMoreText.setText(R.string.search_more_nodata);
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        }

        /**
         * True shows the loading text with the progress bar. False shows the load-fail text and
         * hides the bar. Both update the tag along with the text.
         */
        public void setLoadState(boolean isLoadSuccess) {
            if (loadMoreText != null) {
                if (isLoadSuccess) {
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
}

/*
 * Binds a blog's timeline of articles to rows of title, publish time and divider, dimming the
 * titles of articles already read. readBlogIds comes from the caller and is only read here. A
 * click acts only when the adapter's activity is a TimeAxisActivity. It then logs the click, posts
 * a TimeAxisArticleReadEvent and opens the reader with that activity's blog uid.
 */
package com.sina.sinablog.ui.reader;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.models.event.TimeAxisArticleReadEvent;
import com.sina.sinablog.models.jsonui.TimeAxisArticle;
import com.sina.sinablog.ui.ActivityNavigator;
import com.sina.sinablog.ui.base.BaseViewHolder;
import com.sina.sinablog.ui.base.list.BaseRecyclerAdapter;
import com.sina.sinablog.util.TimeFormatUtils;

import java.util.List;

import de.greenrobot.event.EventBus;

public class TimeAxisAdapter extends BaseRecyclerAdapter<BaseViewHolder, TimeAxisArticle> implements BaseViewHolder.ViewHolderClickListener {

    private Activity activity;
    /**
     * Held by reference and checked on every bind, so changes the caller makes appear once rows
     * are rebound.
     */
    public List<String> readBlogIds;

    public TimeAxisAdapter(Activity activity, int themeMode, List<String> readBlogIds) {
        super(activity, themeMode);
        this.activity = activity;
        this.readBlogIds = readBlogIds;
    }

    @Override
    public void handlerViewHolder(BaseViewHolder holder, int position) {
        TimeAxisArticle data = getItem(position);
        if (holder instanceof TimeAxisViewHolder && data != null) {
            TimeAxisViewHolder viewHolder = (TimeAxisViewHolder) holder;
            // Read articles get textColor5, the same colour as the time text; all others get
            // textColor1.
            if (readBlogIds.contains(data.getBlog_id())) {
                viewHolder.titleText.setTextColor(textColor5);
            } else {
                viewHolder.titleText.setTextColor(textColor1);
            }
            // Title and time are set only when non-empty, so a recycled row keeps the previous
            // item's text when a field is blank.
            if (!TextUtils.isEmpty(data.getBlog_title())) {
                // Html.fromHtml turns the title's entities and markup into styled text.
                viewHolder.titleText.setText(Html.fromHtml(data.getBlog_title()));
            }
            viewHolder.timeText.setTextColor(textColor5);
            if (!TextUtils.isEmpty(data.getBlog_pubdate())) {
                viewHolder.timeText.setText(TimeFormatUtils.extractMonthToMinute(data.getBlog_pubdate()));
            }
            viewHolder.dividerView.setBackgroundColor(dividerColor);
        }
    }

    @Override
    public void holderOnClickListener(View v, BaseViewHolder holder, final int position) {
        TimeAxisArticle data = getItem(position);
        if (data != null) {
            // From any other activity the click does nothing.
            if (activity instanceof TimeAxisActivity) {
                TimeAxisActivity timeView = (TimeAxisActivity) activity;
                // The switch has only a default branch, so every clicked view in the row does the
                // same thing.
                switch (v.getId()) {
                    default:
                        BlogApplication.sinaLogger.logEvent("", "", "BS_CONTENTS_ARTICLE", null);
                        // The event carries the clicked article and is posted before the reader
                        // page starts.
                        EventBus.getDefault().post(new TimeAxisArticleReadEvent(data));
                        ActivityNavigator.startReaderPageWithNumber(timeView, data.getBlog_id(), timeView.getBlogUid(), "", 0);
                }
            }
        }
    }

    @Override
    public void holderOnLongClickListener(View v, BaseViewHolder holder, int position) {

    }

    @Override
    public BaseViewHolder obtainViewHolder(View itemView, int viewType) {
        return new TimeAxisViewHolder(itemView, this);
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.item_time_axis;
    }

    /**
     * Holds the row's title, time and divider views, looked up once per inflated row.
     */
    static class TimeAxisViewHolder extends BaseViewHolder {
        TextView timeText;
        TextView titleText;
        View dividerView;

        public TimeAxisViewHolder(View itemView, ViewHolderClickListener holderClickListener) {
            super(itemView, holderClickListener);
            this.titleText = (TextView) itemView.findViewById(R.id.item_article_title);
            this.timeText = (TextView) itemView.findViewById(R.id.item_article_time);
            this.dividerView = itemView.findViewById(R.id.item_divider);
        }
    }

}

/*
 * Binds recycle-bin article rows. Each row shows a title, a formatted timestamp, and delete and
 * recover buttons whose icons and text colors follow the theme chosen at construction. A button
 * tap comes back to this adapter as the holder's listener. The adapter then looks up the row's
 * article and posts a delete or recover request event on the default EventBus. The adapter changes
 * no data itself; whoever subscribes to that event does the work.
 */
package com.sina.sinablog.ui.article.trash;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.sina.sinablog.R;
import com.sina.sinablog.models.event.ArticleTrashReqEvent;
import com.sina.sinablog.models.jsonui.ArticleSample;
import com.sina.sinablog.ui.base.BaseViewHolder;
import com.sina.sinablog.ui.base.list.BaseRecyclerAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ArticleTrashAdapter extends BaseRecyclerAdapter<BaseViewHolder, ArticleSample> implements BaseViewHolder.ViewHolderClickListener {
    private Context context;
    /**
     * These resource ids are chosen once, in the constructor. Theme mode 0 selects the day set and
     * any other value selects the night set.
     */
    private int textColorRes, deleteIcon, recoverIcon;
    static class ArticleViewHolder extends BaseViewHolder {
        TextView titleView, timeView, deleteView, recoverView;
        View dividerView;
        ArticleViewHolder(View itemView, ViewHolderClickListener listener) {
            super(itemView, listener);
            titleView = itemView.findViewById(R.id.article_title);
            timeView = itemView.findViewById(R.id.article_time);
            dividerView = itemView.findViewById(R.id.article_divider);
            deleteView = itemView.findViewById(R.id.article_delete);
            recoverView = itemView.findViewById(R.id.article_recover);
        }
    }
    
    ArticleTrashAdapter(Context context, int themeMode) {
        super(context, themeMode);
        this.context = context;
        if (themeMode == 0) {
            deleteIcon = R.drawable.article_trash_delete;
            recoverIcon = R.drawable.article_trash_recover;
            textColorRes = R.color.article_trash_btn_textcolor;
        } else {
            deleteIcon = R.drawable.article_trash_delete_night;
            recoverIcon = R.drawable.article_trash_recover_night;
            textColorRes = R.color.article_trash_btn_textcolor_night;
        }
    }
    
    // Relative text for the last day, otherwise a date that omits the current year
    private String formatTime(String dateStr) {
        try {
            // The input must match yyyy-MM-dd HH:mm:ss in the default time zone. A string that
            // fails to parse is returned unchanged after the catch.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = format.parse(dateStr);
            long millionsSecond = date.getTime();
            long now = System.currentTimeMillis();
            // Integer division truncates. A post 90 minutes old gives a diff of 5,400,000 ms, and
            // 5,400,000 / 3,600,000 = 1, so it reads as one hour ago. A future timestamp gives a
            // negative diff and falls into the first branch.
            long diff = now - millionsSecond;
            if (diff < 60000) {
                return "刚刚";
            }
            if (diff < 3600000) {
                long min = diff / 1000 / 60;
                return min + "分钟前";
            }
            if (diff < 86400000) {
                long hour = diff / 1000 / 60 / 60;
                return hour + "小时前";
            }
            // Past one day, the years are compared as four-digit strings. A timestamp from the
            // current year drops its year; any other year keeps it.
            SimpleDateFormat format1 = new SimpleDateFormat("yyyy");
            String prefix = format1.format(millionsSecond);
            String systemYear = format1.format(System.currentTimeMillis());
            if (TextUtils.equals(prefix, systemYear)) {
                return new SimpleDateFormat("MM-dd HH:mm").format(millionsSecond);
            }
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(millionsSecond);
        } catch (ParseException e) {
        }
        return dateStr;
    }
    
    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.item_article_trash;
    }
    
    @Override
    public void handlerViewHolder(BaseViewHolder baseHolder, int position) {
        if (baseHolder instanceof ArticleViewHolder) {
            ArticleSample sample = getItem(position);
            ArticleViewHolder holder = (ArticleViewHolder) baseHolder;
            holder.titleView.setText(sample.getArticle_title());
            holder.timeView.setText(formatTime(sample.getArticle_pubdate()));
            // textColor1, textColor5 and dividerColor come from the base adapter. Every bind
            // reapplies all colors, icons and listeners, so a recycled row never keeps another
            // row's styling.
            holder.titleView.setTextColor(textColor1);
            holder.timeView.setTextColor(textColor5);
            holder.dividerView.setBackgroundColor(dividerColor);
            holder.deleteView.setTextColor(context.getResources().getColorStateList(textColorRes));
            holder.recoverView.setTextColor(context.getResources().getColorStateList(textColorRes));
            holder.deleteView.setCompoundDrawablesWithIntrinsicBounds(deleteIcon, 0, 0, 0);
            holder.recoverView.setCompoundDrawablesWithIntrinsicBounds(recoverIcon, 0, 0, 0);
            // The holder handles both taps itself; it received this adapter as its
            // ViewHolderClickListener in obtainViewHolder.
            holder.deleteView.setOnClickListener(holder);
            holder.recoverView.setOnClickListener(holder);
        }
    }
    
    @Override
    public BaseViewHolder obtainViewHolder(View view, int type) {
        return new ArticleViewHolder(view, this);
    }
    
    @Override
    public void holderOnClickListener(View v, BaseViewHolder baseHolder, int position) {
        final ArticleSample article = getItem(position);
        // With no item at the position, no event is posted.
        if (null == article) {
            return;
        }
        switch (v.getId()) {
            case R.id.article_delete:
                // The event carries the article object itself. ArticleTrashFragment later finds
                // the row again with indexOf on that same object.
                de.greenrobot.event.EventBus.getDefault().post(new ArticleTrashReqEvent(ArticleTrashReqEvent.ArticleTrashReqEventType.ArticleTrashReqEventType_Delete, article));
                break;
            case R.id.article_recover:
                de.greenrobot.event.EventBus.getDefault().post(new ArticleTrashReqEvent(ArticleTrashReqEvent.ArticleTrashReqEventType.ArticleTrashReqEventType_Recover, article));
                break;
            default:
                break;
        }
    }
    
    @Override
    public void holderOnLongClickListener(View v, BaseViewHolder baseHolder, int position) {
    
    }
}

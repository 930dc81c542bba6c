/*
 * Binds locally stored read-history entries into list rows and handles taps on them. Each row
 * shows the title and a relative time from formatTime, colored with theme colors from the base
 * adapter. A tap opens the reader for that article id. A long press asks for confirmation, then
 * deletes the logged-in user's row for that article from the history table, removes the entry from
 * the adapter's list and animates the removal.
 */
package com.sina.sinablog.ui.article;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.customview.dialog.CommonDialog;
import com.sina.sinablog.database.ArticleHistoryTable;
import com.sina.sinablog.models.jsonui.ArticleRead;
import com.sina.sinablog.ui.ActivityNavigator;
import com.sina.sinablog.ui.base.BaseViewHolder;
import com.sina.sinablog.ui.base.list.BaseRecyclerAdapter;

import java.text.SimpleDateFormat;

public class ArticleHistoryAdapter extends BaseRecyclerAdapter<BaseViewHolder, ArticleRead>
        implements BaseViewHolder.ViewHolderClickListener {

    /**
     * Holds the context the caller passed, not the application context; it is used for navigation
     * and as the delete dialog's context.
     */
    private Context appContext;

    public ArticleHistoryAdapter(Context context, int themeStyle) {
        super(context, themeStyle);
        appContext = context;
    }

    @Override
    public BaseViewHolder obtainViewHolder(View view, int viewType) {
        return new ArticleHistoryViewHolder(view, this);
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.item_article_history;
    }

    @Override
    public void handlerViewHolder(BaseViewHolder baseViewHolder, int position) {
        if (baseViewHolder instanceof ArticleHistoryViewHolder) {
            ArticleRead articleRead = getItem(position);
            ArticleHistoryViewHolder articleHistoryViewHolder = (ArticleHistoryViewHolder) baseViewHolder;
            articleHistoryViewHolder.titleView.setText(articleRead.getTitle());
            articleHistoryViewHolder.timeView.setText(formatTime(articleRead.getTime()));

            articleHistoryViewHolder.titleView.setTextColor(textColor1);
            articleHistoryViewHolder.timeView.setTextColor(textColor5);
            articleHistoryViewHolder.dividerView.setBackgroundColor(dividerColor);

        }
    }

    /**
     * Age is now minus time in milliseconds, rounded down. Under a minute it gives "刚刚" (just
     * now), under an hour whole minutes, and under a day whole hours. For example, 150000 ms gives
     * 150000/1000/60 = 2, so "2分钟前". Older entries show MM-dd HH:mm when the year matches the
     * current one, and yyyy-MM-dd HH:mm otherwise. A time in the future gives a negative age and
     * falls into "刚刚".
     */
    private String formatTime(long time) {
        long mTime = System.currentTimeMillis() - time;
        String formatStr = "";
        if (mTime < 1000 * 60) {
            formatStr = "刚刚";
        } else if (mTime < 1000 * 60 * 60) {
            formatStr = mTime / 1000 / 60 + "分钟前";
        } else if (mTime < 1000 * 60 * 60 * 24) {
            formatStr = mTime / 1000 / 60 / 60 + "小时前";
        } else {
            // Years are compared as formatted strings in the default time zone, so an entry from
            // last December viewed in January shows the full date with its year.
            String nowYear = new SimpleDateFormat("yyyy").format(time);
            String currentYear = new SimpleDateFormat("yyyy").format(System.currentTimeMillis());
            if (TextUtils.equals(nowYear, currentYear)) {
                formatStr = new SimpleDateFormat("MM-dd HH:mm").format(time);
            } else {
                formatStr = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(time);
            }
        }
        return formatStr;
    }

    @Override
    public void holderOnClickListener(View view, BaseViewHolder baseViewHolder, int position) {
        ActivityNavigator.startReaderPageById(appContext, getItem(position).getId());
    }

    @Override
    public void holderOnLongClickListener(View view, BaseViewHolder baseViewHolder, final int position) {
        final ArticleRead item = getItem(position);
        showDeleteDialog(item, position);
    }

    private void showDeleteDialog(final ArticleRead item, final int position) {
        final CommonDialog confirmDialog = new CommonDialog(appContext, themeMode);
        confirmDialog.setMessage("删除此浏览历史？");
        confirmDialog.setLeftButtonText("取消");
        confirmDialog.setRightButtonText("确定");
        confirmDialog.setClickCallbackListener(new CommonDialog.ClickCallbackListener() {
            @Override
            public void fromSure(CommonDialog dialog) {
                // Deletion is keyed by the logged-in uid and the article id, so only this user's
                // record of the article is removed. The in-memory entry is then removed by object
                // rather than by index.
                ArticleHistoryTable.deleteByUserAndArticle(BlogApplication.getInstance().getLoginUid(), item.getId());
                getData().remove(item);
                notifyItemRemoved(position);
                confirmDialog.dismiss();
            }

            @Override
            public void fromCancel(CommonDialog dialog) {
                confirmDialog.dismiss();
            }
        });
        confirmDialog.show();
    }

    static class ArticleHistoryViewHolder extends BaseViewHolder {
        TextView titleView, timeView;
        View dividerView;

        public ArticleHistoryViewHolder(View view, ViewHolderClickListener clickListener) {
            super(view, clickListener);
            titleView = (TextView) view.findViewById(R.id.article_title);
            timeView = (TextView) view.findViewById(R.id.article_time);
            dividerView = view.findViewById(R.id.article_divider);
        }
    }
}

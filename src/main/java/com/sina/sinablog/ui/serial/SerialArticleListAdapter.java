/*
 * Shows a column's article catalogue inside the reader, numbering each article and coloring the
 * titles the user has already read. setSource loads the saved read progress for the blog and
 * class. It should run before any click, because a click saves progress using the same blog, class
 * and source fields. Items whose can_load_more flag is false are drawn as an end-of-list footer.
 * Tapping an article saves progress, turns the host intent into an article jump, starts a new
 * reader with the blog uid and article id, and finishes the current reader. Index numbers follow
 * sortOrder and totalCount, and colors come from initThemeMode or applyThemeMode.
 */
package com.sina.sinablog.ui.serial;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.sina.sinablog.R;
import com.sina.sinablog.database.SerialArticleReadDb;
import com.sina.sinablog.models.jsonui.serial.SerialIndex;
import com.sina.sinablog.push.PushConfig;
import com.sina.sinablog.ui.ActivityNavigator;
import com.sina.sinablog.ui.base.BaseViewHolder;
import com.sina.sinablog.ui.base.list.BaseRecyclerAdapter;
import com.sina.sinablog.ui.reader.ReaderPageActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * @describe 专栏文章目录adapter
 */


public class SerialArticleListAdapter extends BaseRecyclerAdapter<BaseViewHolder, SerialIndex.ArticleListBean>
        implements BaseViewHolder.ViewHolderClickListener {

    private Activity activity;
    private String blogUid;

    public SerialArticleListAdapter(Activity activity, int mode, String blogUid) {
        super(activity, mode);
        this.activity = activity;
        this.blogUid = blogUid;
    }

    /**
     * Switches the theme at runtime: stores the mode, recomputes the color fields and rebinds
     * every row.
     */
    public void applyThemeMode(int mode) {
        themeMode = mode;
        initThemeMode(activity, mode);
        notifyDataSetChanged();
    }

    private static final int TYPE_NO_MORE = 2;

    //当前序列，1为正序
    private int sortOrder = 1;
    //总条次
    private int totalCount;

    //阅读进度数据库信息
    private String classId;
    /**
     * Saved progress for the current blog and class, or null when none is stored.
     */
    private SerialArticleReadDb.ReadProgress readRecord;
    private String sourceName;
    private String sourceType;
    private int sourceIndex;

    //阅读过的文章信息
    private List<String> readIds = new ArrayList<>();

    public void setSource(String blogUid, String classId, String sourceName, String sourceType, int sourceIndex) {
        this.blogUid = blogUid;
        this.classId = classId;
        this.sourceName = sourceName;
        this.sourceType = sourceType;
        this.sourceIndex = sourceIndex;

        // When no record exists, readIds keeps its previous list, which is empty on first use, so
        // no title is colored as read.
        readRecord = SerialArticleReadDb.getReadProgress(blogUid, classId);
        if (readRecord != null) {
            readIds = readRecord.articleIds;
        }
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    @Override
    public int getItemViewType(int position) {
        SerialIndex.ArticleListBean model = getItem(position);
        // A null item keeps the base type. Any non-null item with can_load_more false is drawn as
        // the footer.
        if (model != null && !model.getCan_load_more()) {
            return TYPE_NO_MORE;
        }
        return super.getItemViewType(position);
    }

    public void setSortOrder(int order) {
        this.sortOrder = order;
    }

    @Override
    public void handlerViewHolder(BaseViewHolder initHolder, int position) {
        SerialIndex.ArticleListBean model = getItem(position);

        if (initHolder instanceof ArticleIndexHolder) {
            ArticleIndexHolder holder = (ArticleIndexHolder) initHolder;
            if (model == null) {
                return;
            }

            holder.titleText.setText(model.getArticle_title());
            // Read state is matched by article id against readIds, which changes only in
            // setSource.
            if (readIds.contains(model.getArticle_id())) {
                holder.titleText.setTextColor(readTitleColor);
            } else {
                holder.titleText.setTextColor(unreadTitleColor);
            }

            // Ascending order counts from 1; any other order counts down from totalCount. For
            // example, with totalCount 20 in reverse order, position 0 shows 20 and position 19
            // shows 1. totalCount must therefore equal the full catalogue size.
            int index = position + 1;
            if (sortOrder != 1) {
                index = totalCount - position;
            }
            holder.indexText.setText(String.valueOf(index));
            holder.indexText.setTextColor(numberColor);

            holder.dividerView.setBackgroundColor(itemDividerColor);

        } else if (initHolder instanceof NoMoreHolder) {
            NoMoreHolder holder = (NoMoreHolder) initHolder;
            holder.noMoreText.setTextColor(noMoreColor);
        }
    }

    @Override
    public void holderOnClickListener(View view, BaseViewHolder initHolder, int position) {
        if (initHolder instanceof ArticleIndexHolder) {
            SerialIndex.ArticleListBean model = getItem(position);
            if (model == null) {
                return;
            }

            //更新阅读进度数据
            SerialArticleReadDb.saveReadProgress(blogUid, classId, sourceName, sourceType, sourceIndex);

            String id = model.getArticle_id();
            //跳转阅读页面
            activity.getIntent().putExtra("jump", PushConfig.JUMP_ARTICLE);
            // The host's own intent is edited in place and then passed to buildPushJumpIntent. The
            // new intent is therefore built from the current extras plus the article jump marker
            // and an article_read_progress of 0.
            activity.getIntent().putExtra("article_read_progress", 0);
            Intent intent = ActivityNavigator.buildPushJumpIntent(activity, activity.getIntent());
            // These two extras are put on the built intent afterwards, so they replace any extras
            // with the same name that it carried.
            intent.putExtra("blog_uid", blogUid);
            intent.putExtra("article_id", id);

            // Requires the host to be a ReaderPageActivity, or the cast throws. It closes the open
            // page's catalog dialog before the page is replaced.
            if (((ReaderPageActivity) activity).getDetailFragment() != null) {
                ((ReaderPageActivity) activity).getDetailFragment().dismissCatalogDialog();
            }

            // Finishing right after the start replaces the current reader instead of leaving it
            // under the new one.
            activity.startActivity(intent);
            activity.finish();
        }
    }

    @Override
    public void holderOnLongClickListener(View view, BaseViewHolder holder, int position) {

    }

    @Override
    public boolean needShowLastToast() {
        // Returns false to the base adapter's last-toast hook; the footer row marks the end of the
        // list instead.
        return false;
    }

    private int numberColor;
    private int unreadTitleColor;
    private int readTitleColor;
    private int itemDividerColor;
    private int noMoreColor;

    @Override
    public void initThemeMode(Context context, int mode) {
        super.initThemeMode(context, mode);
        // Only modes 0 and 1 assign colors. Any other mode leaves the previous values, which start
        // at 0.
        switch (mode) {
            case 0:
                numberColor = 0xff999999;
                unreadTitleColor = 0xff333333;
                readTitleColor = 0xff999999;
                itemDividerColor = 0xffededed;
                noMoreColor = context.getResources().getColor(R.color.c_cccccc);
                break;
            case 1:
                numberColor = 0xff666666;
                unreadTitleColor = 0xff808080;
                readTitleColor = 0xff666666;
                itemDividerColor = 0xff262626;
                noMoreColor = context.getResources().getColor(R.color.c_666666);
                break;
        }
    }

    @Override
    public BaseViewHolder obtainViewHolder(View itemView, int viewType) {
        if (viewType == TYPE_NO_MORE) {
            // The footer is built with a null listener, and holderOnClickListener handles only
            // article rows.
            return new NoMoreHolder(itemView, null);
        } else {
            return new ArticleIndexHolder(itemView, this);
        }
    }

    @Override
    public int getItemLayoutId(int viewType) {
        if (viewType == TYPE_NO_MORE) {
            return R.layout.item_no_more;
        }
        return R.layout.item_serial_article_list;
    }

    static class ArticleIndexHolder extends BaseViewHolder {
        TextView indexText;
        TextView titleText;
        View dividerView;

        public ArticleIndexHolder(View itemView, ViewHolderClickListener listener) {
            super(itemView, listener);
            indexText = itemView.findViewById(R.id.index_number);
            titleText = itemView.findViewById(R.id.index_name);
            dividerView = itemView.findViewById(R.id.index_divider);
        }
    }

    static class NoMoreHolder extends BaseViewHolder {
        TextView noMoreText;

        public NoMoreHolder(View itemView, ViewHolderClickListener listener) {
            super(itemView, listener);
            noMoreText = itemView.findViewById(R.id.tv_no_more);
        }
    }
}

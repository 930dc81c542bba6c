/*
 * Lists locally stored articles below a single header row in a swipe-menu list. Data comes from
 * ArticleTable.queryAllArticles at construction and on loadLocalArticles. Adapter position 0 is
 * the header, and every other position maps to article index position minus headerCount. Articles
 * with either queued status are shown disabled, cannot open the swipe menu and ignore taps; other
 * articles open the editor on tap. The swipe menu's first item asks for confirmation, then reverts
 * the article's local changes, removes the row and posts a local-delete event so listeners reload.
 */
package com.sina.sinablog.ui.article;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sina.sinablog.R;
import com.sina.sinablog.customview.dialog.CommonDialog;
import com.sina.sinablog.customview.swipemenu.SwipeMenu;
import com.sina.sinablog.customview.swipemenu.SwipeMenuRecyclerView;
import com.sina.sinablog.customview.swipemenu.SwipeMenuRecyclerViewAdapter;
import com.sina.sinablog.database.ArticleTable;
import com.sina.sinablog.models.event.ArticleEvent;
import com.sina.sinablog.models.event.EventType;
import com.sina.sinablog.models.jsonui.Article;
import com.sina.sinablog.ui.base.BaseViewHolder;
import com.sina.sinablog.ui.editor.EditorActivity;
import com.sina.sinablog.util.ArticleEditorLauncher;

import java.util.List;

public class ArticleListAdapter extends SwipeMenuRecyclerViewAdapter implements SwipeMenuRecyclerView.SwipeMenuItemClick, SwipeMenuRecyclerView.OnMenuItemClickListener {
    protected static class ArticleViewHolder extends BaseViewHolder {
        TextView titleView;
        TextView statusView;

        public ArticleViewHolder(View itemView, ViewHolderClickListener viewHolderClickListener) {
            super(itemView, viewHolderClickListener);
            titleView = (TextView) itemView.findViewById(R.id.article_title);
            statusView = (TextView) itemView.findViewById(R.id.article_status);
        }
    }

    protected static class HeaderViewHolder extends BaseViewHolder {
        Button writeButton;
        TextView noPublishView;

        public HeaderViewHolder(View itemView, ViewHolderClickListener viewHolderClickListener) {
            super(itemView, viewHolderClickListener);
            writeButton = (Button) itemView.findViewById(R.id.article_to_write);
            noPublishView = (TextView) itemView.findViewById(R.id.article_no_publish);
            // The header's write button opens the editor with no article passed in.
            writeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the context of the clicked view, which belongs to the hosting screen.
                    Context viewContext = v.getContext();
                    viewContext.startActivity(new Intent(viewContext, EditorActivity.class));
                }
            });
        }
    }

    public static final int TYPE_HEAD = 1;
    /**
     * Holds the application context of the context passed in; each construction overwrites it.
     */
    private static Context hostContext;

    private List<Article> articles;

    /**
     * Offset between adapter positions and article indices; for example, adapter position 3 is
     * articles.get(2).
     */
    private int headerCount = 1; // 只有一个头部

    protected HeaderViewHolder headerHolder;

    public ArticleListAdapter(Context context, SwipeMenuRecyclerView swipeRecyclerView, int theme) {
        super(context, swipeRecyclerView);
        mThemeStyle = theme;
        hostContext = context.getApplicationContext();
        loadLocalArticles();

    }

    private CommonDialog dialog;

    private static int mThemeStyle;

    @Override
    public boolean canOpenMenu(int position) {
        // Only article rows are checked against the queued statuses; the header and any position
        // past the data return true.
        if (position < headerCount) {
            return true;
        }
        position = position - headerCount;
        if (position >= getRealDataSize()) {
            return true;
        }
        Article article = getArticle(position);
        int statusRes = article.getArticleStatusRes();
        return statusRes != R.string.article_status_queued && statusRes != R.string.article_status_queued2;
    }

    /**
     * setData calls this before taking a new list, so the previous list is emptied in place before
     * the reference is dropped.
     */
    public final void clearData() {
        if (articles != null) {
            articles.clear();
            articles = null;
        }
    }

    @Override
    public boolean needMenu(int position) {
        return position != TYPE_HEAD;
    }

    private int getRealDataSize() {
        return articles == null ? 0 : articles.size();
    }

    public final Article getArticle(int position) {
        // Returns null with no data instead of throwing; fromSure tests for that null.
        return articles == null ? null : articles.get(position);

    }

    public int getDataSize() {
        return headerCount + getRealDataSize();
    }

    @Override
    public int getItemCount() {
        return getDataSize();
    }

    @Override
    public int getItemViewType(int position) {
        // The header takes position 0 only while headerCount is positive; every other position
        // uses the base view type.
        if (headerCount > 0 && position == 0) {
            return TYPE_HEAD;
        }
        return super.getItemViewType(position);
    }


    private int getItemLayoutId(int viewType) {
        switch (viewType) {
            case TYPE_HEAD:
                return R.layout.item_article_list_header;
            default:
                return R.layout.item_article_list;
        }
    }

    @Override
    public View onCreateItemView(ViewGroup parent, int viewType) {
        return LayoutInflater.from(parent.getContext()).inflate(getItemLayoutId(viewType), parent, false);
    }

    @Override
    public void onBindWrapViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
        } else {
            ArticleViewHolder articleViewHolder = (ArticleViewHolder) holder;
            // The article index is the position minus the header, and the row text comes from
            // getLocalContent.
            Article article = getArticle(position - headerCount);
            articleViewHolder.titleView.setText(article.getLocalContent());
            int statusRes = article.getArticleStatusRes();
            articleViewHolder.statusView.setText(statusRes);
            // Queued articles are greyed by disabling both text views, matching the checks in
            // canOpenMenu and onItemClick.
            boolean enable = statusRes != R.string.article_status_queued && statusRes != R.string.article_status_queued2;
            articleViewHolder.titleView.setEnabled(enable);
            articleViewHolder.statusView.setEnabled(enable);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateWrapViewHolder(View view, int viewType) {
        if (viewType == TYPE_HEAD) {
            // Holders get no click listener; row taps arrive through onItemClick, since the
            // fragment registers this adapter with setOnSwipeMenuItemClick.
            headerHolder = new HeaderViewHolder(view, null);
            return headerHolder;
        } else {
            return new ArticleViewHolder(view, null);
        }
    }

    @Override
    public void onItemClick(int adapterPosition) {
        if (adapterPosition < headerCount) {
            return;
        }
        adapterPosition = adapterPosition - headerCount;
        if (adapterPosition < getRealDataSize()) {
            Article article = getArticle(adapterPosition);
            int status = article.getArticleStatusRes();
            if (status != R.string.article_status_queued && status != R.string.article_status_queued2) {
                ArticleEditorLauncher.openEditor(context, article, mThemeStyle);
            }
        }
    }

    @Override
    public boolean onMenuItemClick(int adapterPosition, SwipeMenu nativeMenu, int position) {
        // Only menu index 0 is handled, which is the single delete item added by the fragment's
        // menu creator.
        switch (position) {
            case 0:
                showDeleteConfirm(adapterPosition);
                break;
        }
        return false;
    }

    private void showDeleteConfirm(final int adapterPosition) {
        // The dialog is built once and reused. A request while it is showing is ignored; otherwise
        // a new listener bound to the latest position replaces the old one.
        if (dialog == null) {
            dialog = new CommonDialog(context, mThemeStyle);
            dialog.setMessage(R.string.article_list_local_delete_msg);
        }
        if (dialog.isShowing()) {
            return;
        }
        dialog.setClickCallbackListener(new CommonDialog.ClickCallbackListener() {
            @Override
            public void fromCancel(CommonDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void fromSure(CommonDialog dialog) {
                int position = adapterPosition - headerCount;
                Article toRemove = getArticle(position);
                if (toRemove == null) {
                    return;
                }
                // Reverts before removing. The list index drops the header, while
                // notifyItemRemoved uses the adapter position including it. The posted
                // TYPE_ARTICLE_LOCAL_DEL event makes the fragment reload everything from the
                // table.
                ArticleTable.revertLocalChanges(toRemove);
                dialog.dismiss();
                removeArticle(position);
                notifyItemRemoved(adapterPosition);
                de.greenrobot.event.EventBus.getDefault().post(new ArticleEvent(EventType.TYPE_ARTICLE_LOCAL_DEL, null));
            }
        });
        dialog.show();
    }

    protected void removeArticle(int position) {
        if (articles != null) {
            articles.remove(position);
        }
    }

    public void loadLocalArticles() {
        List<Article> articles = ArticleTable.queryAllArticles();
        setData(articles);
    }

    public final void setData(List<Article> data) {
        clearData();
        this.articles = data;
        notifyDataSetChanged();
    }
}

package com.sina.sinablog.ui.secret;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.database.EditArticleTable;
import com.sina.sinablog.models.jsonui.Article;
import com.sina.sinablog.models.jsonui.ArticleSample;
import com.sina.sinablog.models.jsonui.topic.IAttention;
import com.sina.sinablog.ui.ActivityNavigator;
import com.sina.sinablog.ui.account.AttentionArticleAdapter;
import com.sina.sinablog.ui.editor.EditorActivity;
import com.sina.sinablog.ui.home.FeedViewHolders;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of one article list (public, secret or draft) of the current user or of a given blog.
 * The draft list shows the drafts kept on the device first, then the server's drafts: a local
 * draft opens in the editor, a server draft is loaded first; rows of the other lists open the
 * reader.
 */
public class SecretListAdapter extends AttentionArticleAdapter {

    public interface OnItemRemovedListener {
        void onItemRemoved(int size);
    }

    private final Activity activity;
    private final boolean isDraft;
    private List<Article> localArticles;
    private OnItemRemovedListener listener;

    public SecretListAdapter(Activity activity, boolean isDraft, int themeMode) {
        super(activity, themeMode);
        this.activity = activity;
        this.isDraft = isDraft;
        setUserId(BlogApplication.getInstance().getLoginUid());
        loadLocalArticles();
    }

    public void setListener(OnItemRemovedListener listener) {
        this.listener = listener;
    }

    public void setBlogInfo(IAttention blogInfo) {
        setUserId(blogInfo.getOptionId());
    }

    /**
     * Reads the drafts kept on the device again; the public and secret lists have none.
     */
    public void loadLocalArticles() {
        localArticles = isDraft ? EditArticleTable.queryAll() : new ArrayList<Article>();
        notifyDataSetChanged();
    }

    public int getLocalDataSize() {
        return localArticles == null ? 0 : localArticles.size();
    }

    @Override
    public int getDataSize() {
        return getLocalDataSize() + super.getDataSize();
    }

    @Override
    public ArticleSample getItem(int position) {
        int local = getLocalDataSize();
        if (position >= 0 && position < local) {
            return localArticles.get(position);
        }
        return super.getItem(position - local);
    }

    @Override
    public void removeArticle(String articleId) {
        super.removeArticle(articleId);
        if (listener != null) {
            listener.onItemRemoved(getRealDataSize());
        }
    }

    @Override
    public void holderOnClickListener(View view, FeedViewHolders.ArticleFeedViewHolder holder, int position) {
        if (!isDraft) {
            super.holderOnClickListener(view, holder, position);
            return;
        }
        ArticleSample sample = getItem(position);
        if (sample instanceof Article) {
            Intent intent = new Intent(activity, EditorActivity.class);
            intent.putExtra("edit_id", sample.getEditId());
            activity.startActivity(intent);
        } else if (sample != null) {
            ActivityNavigator.startDraftLoading(activity, sample.getArticle_id());
        }
    }
}

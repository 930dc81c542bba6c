/*
 * Offers the choice of saving an article as public, private or draft, or cancelling. obtainView
 * wires each row to this dialog, and onClick maps the clicked row to a listener callback and then
 * logs a BS_WRITE_SAVE event with the chosen type. The constructor hides the draft row for an
 * article that already has an id and status 1.
 */
package com.sina.sinablog.customview.dialog;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.models.jsonui.Article;

public class ArticlePublishDialog extends AnimationDialog implements View.OnClickListener {

    public interface ClickCallbackListener {
        void fromArticlePublicSave(ArticlePublishDialog dialog);

        void fromArticleDraftSave(ArticlePublishDialog dialog);

        void fromArticlePrivateSave(ArticlePublishDialog dialog);
    }

    private ClickCallbackListener mCallbackListener;

    private View mDraftView;

    public ArticlePublishDialog(Activity context, Article article) {
        super(context);
        // This reads mDraftView right after super returns, so obtainView must already have run by
        // then. A null article or an empty id keeps the draft row visible.
        if (article != null && !TextUtils.isEmpty(article.getArticle_id()) && article.getArticle_status() == 1) {
            mDraftView.setVisibility(View.GONE);
        }
    }

    @Override
    public void cancel() {
        dismiss();
    }

    @Override
    public void destroy() {
        mCallbackListener = null;
        super.destroy();
    }

    /**
     * Each of the three helpers is a no-op when no listener is set or destroy has cleared it.
     */
    protected void fromArticleDraftSave() {
        if (mCallbackListener != null) {
            mCallbackListener.fromArticleDraftSave(ArticlePublishDialog.this);
        }
    }

    protected void fromArticlePublicSave() {
        if (mCallbackListener != null) {
            mCallbackListener.fromArticlePublicSave(ArticlePublishDialog.this);
        }
    }

    protected void fromArticlePrivateSave() {
        if (mCallbackListener != null) {
            mCallbackListener.fromArticlePrivateSave(ArticlePublishDialog.this);
        }
    }

    @Override
    protected View obtainView(Context context) {
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_layout_article, null);
        mDraftView = v.findViewById(R.id.layout_article_draft_save);
        mDraftView.setOnClickListener(ArticlePublishDialog.this);
        // The public, private and cancel rows are not kept in fields because nothing changes them
        // after they are wired.
        v.findViewById(R.id.layout_article_public_save).setOnClickListener(ArticlePublishDialog.this);
        v.findViewById(R.id.layout_article_private_save).setOnClickListener(ArticlePublishDialog.this);
        v.findViewById(R.id.cancel).setOnClickListener(ArticlePublishDialog.this);
        return v;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Defaults to cancel, so both the cancel row and any unmatched id are logged as cancel.
        String type = "cancel";

        switch (id) {
            case R.id.layout_article_draft_save:
                type = "draft";
                fromArticleDraftSave();
                break;
            case R.id.layout_article_public_save:
                type = "open";
                fromArticlePublicSave();
                break;
            case R.id.layout_article_private_save:
                type = "private";
                fromArticlePrivateSave();
                break;
            case R.id.cancel:
                cancel();
                break;
        }
        // Runs after the callback for every click. For example, tapping the private row calls
        // fromArticlePrivateSave and then logs type private.
        BlogApplication.logger.logEvent("", "", "BS_WRITE_SAVE",new String[][]{{"type",type}});
    }

    public void setClickCallbackListener(ClickCallbackListener listener) {
        mCallbackListener = listener;
    }

    @Override
    public void applyTheme(int mode) {

    }
}

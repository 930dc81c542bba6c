package com.sina.sinablog.ui.secret;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.database.EditArticleTable;
import com.sina.sinablog.models.jsondata.DataArticle;
import com.sina.sinablog.models.jsonui.Article;
import com.sina.sinablog.network.ArticleInfoRequest;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.ui.base.BaseActivity;
import com.sina.sinablog.ui.editor.EditorActivity;
import com.sina.sinablog.utils.ToastUtils;

/**
 * Loads a server draft ("article_id"), keeps it as the only local copy of that article and opens
 * it in the editor, as the draft list does; a failure shows its message and closes the screen.
 */
public class DraftLoadingActivity extends BaseActivity {

    private static final String TAG = DraftLoadingActivity.class.getSimpleName();

    private View loadingView;

    @Override
    protected int getLayoutId() {
        return R.layout.ab_common_jsbridge_activity;
    }

    @Override
    protected void findViewById() {
        loadingView = findViewById(R.id.progress_loading);
    }

    @Override
    protected void initToolbar(Toolbar toolbar) {
        toolbar.setTitle("");
    }

    @Override
    protected void initCenterTitle(TextView tvCenterTitle) {
        tvCenterTitle.setText(R.string.secret_list_draft);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        final String articleId = getIntent().getStringExtra("article_id");
        loadingView.setVisibility(View.VISIBLE);
        new ArticleInfoRequest().fetchArticleInfo(new ArticleInfoRequest.ArticleInfoCallback(TAG + articleId, TAG) {
            @Override
            public void onRequestSucc(Object response) {
                final DataArticle article = (DataArticle) response;
                final Article draft = article.data;
                if (article.isSucc() && draft != null) {
                    if (EditArticleTable.queryByArticleId(articleId) != null) {
                        EditArticleTable.deleteByArticleId(articleId);
                    }
                    draft.setEditId(0);
                    EditArticleTable.save(draft);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (article.isSucc() && draft != null) {
                            Intent intent = new Intent(DraftLoadingActivity.this, EditorActivity.class);
                            intent.putExtra("article_id", articleId);
                            intent.putExtra("page_from", 10);
                            startActivity(intent);
                        } else {
                            ToastUtils.makeShortToast(DraftLoadingActivity.this, article.getMsg());
                        }
                        finish();
                    }
                });
            }

            @Override
            public void onRequestFail(final ResponseResult<DataArticle> response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.makeShortToast(DraftLoadingActivity.this, response.getTag());
                        finish();
                    }
                });
            }
        }, articleId, BlogApplication.getInstance().getLoginUid(), 0);
    }
}

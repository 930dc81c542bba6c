/*
 * Shows the comment list of one article inside a fragment container, taking the article id and the
 * allow-comment flag from the restored state bundle when there is one and from the launching
 * intent otherwise.
 */
package com.sina.sinablog.ui.comments;

import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.widget.TextView;

import com.sina.sinablog.R;
import com.sina.sinablog.ui.base.BaseActivity;

/**
 * 描述：评论列表界面
 */
public class CommentListActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_comment_list;
    }

    @Override
    protected void findViewById() {

    }

    @Override
    protected void initToolbar(Toolbar toolbar) {
        toolbar.setTitle("");
    }

    @Override
    protected void initCenterTitle(TextView centerTitleTv) {
        centerTitleTv.setText(R.string.comment_title);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        String articleId;
        boolean isAllowComment;

        // A saved bundle wins over the intent and is read with the same keys, so a key missing
        // there yields null and false rather than the intent's default of true.
        if (savedInstanceState != null) {
            articleId = savedInstanceState.getString("article_id");
            isAllowComment = savedInstanceState.getBoolean("isAllowComment");
        } else {
            articleId = getIntent().getStringExtra("article_id");
            // Without the extra, commenting is allowed.
            isAllowComment = getIntent().getBooleanExtra("isAllowComment", true);
        }

        // The fragment receives the same two values whichever source supplied them. One restored
        // with the activity keeps its own and stays.
        if (getSupportFragmentManager().findFragmentById(R.id.comment_list_content) == null) {
            replaceFragment(R.id.comment_list_content, CommentListFragment.newInstance(articleId, isAllowComment));
        }
    }
}

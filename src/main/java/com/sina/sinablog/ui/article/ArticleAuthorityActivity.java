/*
 * Shows the article permission settings held by AuthorityFragment. finish() returns the fragment's
 * allow-comment and allow-repost values to the caller as 1/0 extras with RESULT_OK.
 */
package com.sina.sinablog.ui.article;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.widget.TextView;

import com.sina.sinablog.R;
import com.sina.sinablog.ui.base.BaseActivity;

/**
 * 文章权限设置页
 *
 */
public class ArticleAuthorityActivity extends BaseActivity {

    private AuthorityFragment authorityFragment;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_article_authority;
    }

    @Override
    protected void findViewById() {
        // The fragment is declared in the layout, so it exists once the content view is set and is
        // looked up rather than added here.
        authorityFragment = (AuthorityFragment) getSupportFragmentManager().findFragmentById(R.id.frag_authority);
    }

    @Override
    protected void initToolbar(Toolbar toolbar) {
        toolbar.setTitle("");
    }

    @Override
    protected void initCenterTitle(TextView tvCenterTitle) {
        tvCenterTitle.setText(R.string.authority_setting);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    public void finish() {
        Intent intent = getIntent();
        intent.putExtra(AuthorityFragment.EXTRA_ALLOW_COMMIT, authorityFragment.getAllowCommit());
        intent.putExtra(AuthorityFragment.EXTRA_ALLOW_REPOST, authorityFragment.getAllowRepost());
        setResult(RESULT_OK, intent);
        super.finish();
    }
}

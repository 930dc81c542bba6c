/*
 * Shows the recycle-bin screen. It blanks the toolbar title, sets its own text in the centered
 * title view, and puts a new ArticleTrashFragment into the trash_container view, which does all
 * the listing and the delete and recover work.
 */
package com.sina.sinablog.ui.article.trash;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.sina.sinablog.R;
import com.sina.sinablog.ui.base.BaseActivity;

public class ArticleTrashActivity extends BaseActivity {
    private ArticleTrashFragment trashFragment;
    
    @Override
    protected void initToolbar(Toolbar toolbar) {
        toolbar.setTitle("");
    }
    
    @Override
    protected void initCenterTitle(TextView tvTitle) {
        tvTitle.setText("回收站");
    }
    
    @Override
    protected int getLayoutId() {
        return R.layout.activity_article_trash;
    }
    
    @Override
    protected void findViewById() {
        // Each run of this hook creates a fresh fragment and replaces whatever the container
        // already holds.
        trashFragment = new ArticleTrashFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.trash_container, trashFragment).commit();
    }
    
    @Override
    protected void initData(Bundle savedInstanceState) {
    
    }
}

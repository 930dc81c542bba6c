/*
 * Shows the list of users who liked an article: it hosts an AttentionFansFragment in the shared
 * fragment layout and puts the like count in the centered title. likeNumber is read only from
 * saved state, so on a fresh launch it stays 0.
 */
package com.sina.sinablog.ui.reader;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.sina.sinablog.R;
import com.sina.sinablog.ui.base.BaseActivity;

/**
 * 点赞人列表页
 */
public class ReaderLikeListActivity extends BaseActivity {

    private View contentView;
    private AttentionFansFragment listFragment;

    private int likeNumber;

    @Override
    public void applyTheme(int themeMode) {
        super.applyTheme(themeMode);
        // Mode 1 gets the night background; every other mode value gets the day color.
        if (themeMode != 1) {
            contentView.setBackgroundColor(getResources().getColor(R.color.white));
        } else {
            contentView.setBackgroundColor(getResources().getColor(R.color.white_night));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ab_common_fragment_activity;
    }


    @Override
    protected void findViewById() {
        contentView = findViewById(R.id.common_list_content);
    }

    @Override
    protected void initToolbar(Toolbar toolbar) {
        toolbar.setTitle("");
    }

    @Override
    protected void initCenterTitle(TextView textView) {
        // The count is followed by a fixed suffix, for example "12人喜欢".
        textView.setText(likeNumber + "人喜欢");
    }


    @Override
    protected void initData(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            likeNumber = savedInstanceState.getInt("article_like_number");
        }
        listFragment = new AttentionFansFragment();
        replaceFragment(R.id.common_list_content, listFragment);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keeps the count under the same key that initData reads back after recreation.
        outState.putInt("article_like_number", likeNumber);
    }
}

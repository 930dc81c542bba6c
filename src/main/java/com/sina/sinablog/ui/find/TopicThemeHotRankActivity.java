/*
 * Shows the hot theme ranking by placing a ThemeRankFragment into the content view, under a centre
 * title from a string resource and an empty toolbar title. Mode 1 gives a dark background and any
 * other mode white. contentView is set in findViewById and read by applyTheme.
 */
package com.sina.sinablog.ui.find;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.sina.sinablog.R;
import com.sina.sinablog.ui.base.BaseActivity;

/**
 * 描述：话题热门排行榜
 */
public class TopicThemeHotRankActivity extends BaseActivity {
    private String simpleName = TopicThemeHotRankActivity.class.getSimpleName();

    private View contentView;
    private ThemeRankFragment rankFragment;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_topic_theme_hot_rank;
    }

    @Override
    protected void applyTheme(int themeMode) {
        super.applyTheme(themeMode);

        switch (themeMode) {
            case 1:
                contentView.setBackgroundColor(0xFF191919);
                break;
            default:
                contentView.setBackgroundColor(Color.WHITE);
                break;
        }
    }

    @Override
    protected void findViewById() {
        contentView = findViewById(R.id.topic_theme_hot_rank_content);
    }

    @Override
    protected void initToolbar(Toolbar toolbar) {
        toolbar.setTitle("");
    }

    @Override
    protected void initCenterTitle(TextView title) {
        title.setText(R.string.theme_topic_rank);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        rankFragment = new ThemeRankFragment();
        // The fragment is kept in rankFragment as well as placed in the container.
        replaceFragment(R.id.topic_theme_hot_rank_content, rankFragment);
    }

}

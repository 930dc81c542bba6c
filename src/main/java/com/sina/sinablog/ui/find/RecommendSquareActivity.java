/*
 * Full-screen host for RecommendSquareFragment, which fills the common content container with the
 * toolbar layout hidden. AttentionFragment opens it once for users who follow nothing. Mode 1 sets
 * a dark background and any other mode white. applyTheme needs contentView from findViewById.
 */
package com.sina.sinablog.ui.find;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.sina.sinablog.R;
import com.sina.sinablog.ui.base.BaseActivity;

public class RecommendSquareActivity extends BaseActivity {
    private View contentView;

    @Override
    protected int getLayoutId() {
        return R.layout.ab_common_fragment_activity;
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
        contentView = findViewById(R.id.common_list_content);
    }

    @Override
    protected void initToolbar(Toolbar toolbar) {
        hideToolBarLayout(true);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        replaceFragment(R.id.common_list_content, new RecommendSquareFragment());
    }
}

/*
 * Hosts a ThemeMembersFragment in the common content container, with a centred title and an empty
 * toolbar title. applyTheme uses a white background unless the theme is 1, and depends on
 * findViewById having set contentView first.
 */
package com.sina.sinablog.ui.topic;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.sina.sinablog.R;
import com.sina.sinablog.ui.base.BaseActivity;

public class ThemeMembersActivity  extends BaseActivity{


    private View contentView;

    @Override
    protected int getLayoutId() {
        return R.layout.ab_common_fragment_activity;
    }

    @Override
    protected void applyTheme(int theme) {
        super.applyTheme(theme);
        if(theme != 1) {
            contentView.setBackgroundColor(Color.WHITE);
        } else {
            contentView.setBackgroundColor(0xff191919);
        }
    }

    @Override
    protected void findViewById() {
        contentView = findViewById(R.id.common_list_content);
    }

    @Override
    protected void initCenterTitle(TextView title) {
        title.setText(R.string.theme_members);
    }

    @Override
    protected void initData(Bundle saveInstanceState) {
        replaceFragment(R.id.common_list_content,new ThemeMembersFragment());
    }

    @Override
    protected void initToolbar(Toolbar toolbar) {
        toolbar.setTitle("");
    }
}

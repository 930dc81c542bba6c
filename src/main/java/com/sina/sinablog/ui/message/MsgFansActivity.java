/*
 * Shows a ThemeMessageFragment filtered to three message types under the fans title string, and
 * sets the container background from the theme mode.
 */
package com.sina.sinablog.ui.message;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.sina.sinablog.R;
import com.sina.sinablog.ui.base.BaseActivity;

public class MsgFansActivity extends BaseActivity {
    private View contentView;

    @Override
    protected int getLayoutId() {
        return R.layout.ab_common_fragment_activity;
    }

    @Override
    protected void initToolbar(Toolbar toolbar) {
        toolbar.setTitle("");
    }

    @Override
    protected void findViewById() {
        contentView = findViewById(R.id.common_list_content);
    }

    @Override
    protected void initCenterTitle(TextView titleView) {
        titleView.setText(R.string.fans);
    }

    @Override
    protected void initData(Bundle bundle) {
        ThemeMessageFragment fragment = new ThemeMessageFragment();
        // 消息类型过滤，逗号分隔
        fragment.setTypeFilter("23" + "," + "157" + "," + "160");
        replaceFragment(R.id.common_list_content, fragment);
    }

    @Override
    protected void applyTheme(int themeMode) {
        super.applyTheme(themeMode);
        // Mode 0 gives a white background and mode 1 a dark grey one; any other value keeps the
        // current background. contentView must have been found first, or this throws
        // NullPointerException.
        switch (themeMode) {
            case 0:
                contentView.setBackgroundColor(0xFFFFFFFF);
                break;
            case 1:
                contentView.setBackgroundColor(0xFF191919);
                break;
            default:
                break;
        }

    }

}

/*
 * Hosts a ThemeOtherMsgFragment under the other-messages title string, and colours the container
 * background by theme mode.
 */
package com.sina.sinablog.ui.message;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.sina.sinablog.R;
import com.sina.sinablog.ui.base.BaseActivity;

public class MsgOtherActivity extends BaseActivity {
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
        titleView.setText(R.string.other_msg);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // A new ThemeOtherMsgFragment is built each time initData runs. The same class also backs
        // the third page of MsgThemeActivity.
        replaceFragment(R.id.common_list_content, new ThemeOtherMsgFragment());
    }

    @Override
    protected void applyTheme(int themeMode) {
        super.applyTheme(themeMode);
        // Mode 0 gives a white background and mode 1 a dark grey one; other modes do nothing. This
        // relies on contentView being set by findViewById.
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

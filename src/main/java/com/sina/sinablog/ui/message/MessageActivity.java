/*
 * Shows a single PrivateMessageFragment in the shared fragment-container layout, under an empty
 * toolbar title and a fixed center title. It also colours the container's background to match the
 * theme mode.
 */
package com.sina.sinablog.ui.message;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.sina.sinablog.R;
import com.sina.sinablog.ui.base.BaseActivity;

public class MessageActivity extends BaseActivity {

    /**
     * Container that holds the fragment. It must be found before applyTheme runs, or
     * setBackgroundColor throws NullPointerException.
     */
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
        titleView.setText("消息中心");
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        replaceFragment(R.id.common_list_content, new PrivateMessageFragment());
    }

    @Override
    protected void applyTheme(int themeMode) {
        super.applyTheme(themeMode);
        // Mode 0 gives an opaque white background and mode 1 an opaque dark grey. Any other mode
        // leaves the background as it was.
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

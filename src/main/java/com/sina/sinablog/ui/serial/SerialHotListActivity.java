/*
 * Hosts a new SerialHotFragment in the shared fragment layout under the hot_serial_list title. The
 * only other work is setting the container's background colour for the theme mode.
 */
package com.sina.sinablog.ui.serial;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.sina.sinablog.R;
import com.sina.sinablog.ui.base.BaseActivity;

/**
 * 功能:热门连载列表 <br/>
 */
public class SerialHotListActivity extends BaseActivity {

    private SerialHotFragment hotFragment;
    private View contentView;

    @Override
    protected void applyTheme(int themeMode) {
        super.applyTheme(themeMode);
        // Any mode other than 1, not just 0, gets 0xFFFFFFFF; mode 1 gets 0xFF191919.
        switch (themeMode) {
            default: {
                contentView.setBackgroundColor(0xFFFFFFFF);
            }
            break;
            case 1: {
                contentView.setBackgroundColor(0xFF191919);
            }
            break;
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
       // The toolbar title is blanked so the centred title is the only heading.
       toolbar.setTitle("");
    }

    @Override
    protected void initCenterTitle(TextView title) {
        title.setText(R.string.hot_serial_list);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The fragment is kept in a field, and a new one is created each time initData runs.
        hotFragment= new SerialHotFragment();
        replaceFragment(R.id.common_list_content,hotFragment);
    }
}

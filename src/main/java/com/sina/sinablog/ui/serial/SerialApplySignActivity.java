/*
 * Hosts a new SerialClassificationFragment in the shared fragment layout under the serial_sign
 * title, as a step of the serial application flow. The two public constants are bundle key names
 * for a sign name and id; this class itself does not read them.
 */
package com.sina.sinablog.ui.serial;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.sina.sinablog.R;
import com.sina.sinablog.ui.base.BaseActivity;

/**
 * 功能: 申请连载,连载签约 <br/>
 */
public class SerialApplySignActivity extends BaseActivity {

    public static final String SIGN_NAME_KEY = "BUNDLE_SIGN_NAME";
    public static final String SIGN_ID_KEY = "BUNDLE_SIGN_ID";

    private View contentView;

    @Override
    protected void applyTheme(int themeMode) {
        super.applyTheme(themeMode);
        // Unlike the classify screen, default covers every mode except 1, so 0 or any unknown mode
        // gets 0xFFFFFFFF and only mode 1 gets 0xFF191919.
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
        toolbar.setTitle("");
    }

    @Override
    protected void initCenterTitle(TextView title) {
        title.setText(R.string.serial_sign);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // A new fragment is created on each initData call, and no reference to it is kept.
        replaceFragment(R.id.common_list_content, new SerialClassificationFragment());
    }

}

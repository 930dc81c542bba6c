/*
 * Shows the serial attention list by placing a new SerialAttentionFragment into the shared
 * common_list_content container. The base activity's hooks supply the layout and the toolbar and
 * centred titles; all list behaviour lives in the fragment.
 */
package com.sina.sinablog.ui.serial;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.sina.sinablog.R;
import com.sina.sinablog.ui.base.BaseActivity;

/**
 * 功能:连载关注列表 <br/>
 */
public class SerialAttentionListActivity extends BaseActivity {

    private SerialAttentionFragment attentionFragment;
    private View contentView;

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
        // The toolbar's own title is blanked so only the centred title view shows text.
        toolbar.setTitle("");
    }

    @Override
    protected void initCenterTitle(TextView title) {
        title.setText(R.string.attention_serial_list);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        attentionFragment = new SerialAttentionFragment();
        replaceFragment(R.id.common_list_content,attentionFragment);
    }
}

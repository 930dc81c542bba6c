/*
 * Shows the user's followed themes by placing an AttentionThemeFragment into the content view,
 * under a centre title taken from a string resource. The background is night white for mode 1 and
 * white otherwise. contentView is set in findViewById, and applyTheme relies on it.
 */
package com.sina.sinablog.ui.find;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.sina.sinablog.R;
import com.sina.sinablog.ui.base.BaseActivity;

/**
 * 描述：我的话题关注列表
 */
public class MyThemeTopicAttentionActivity extends BaseActivity {


    private View contentView;

    private AttentionThemeFragment topicAttentionFragment;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_hot_theme_topic_my_attention;
    }

    @Override
    public void applyTheme(int themeMode) {
        super.applyTheme(themeMode);

        switch (themeMode) {
            case 1:
                contentView.setBackgroundColor(getResources().getColor(R.color.white_night));
                break;
            default:
                contentView.setBackgroundColor(getResources().getColor(R.color.white));
                break;
        }
    }

    @Override
    protected void findViewById() {
        contentView = findViewById(R.id.hot_theme_topic_my_atttention);
    }

    @Override
    protected void initToolbar(Toolbar toolbar) {
        toolbar.setTitle("");
    }

    @Override
    protected void initCenterTitle(TextView title) {
        title.setText(R.string.my_attention_theme);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        topicAttentionFragment = new AttentionThemeFragment();
        // The activity's savedInstanceState becomes the fragment's arguments. On a first launch
        // this is null, and on recreation it is the saved bundle.
        topicAttentionFragment.setArguments(savedInstanceState);
        replaceFragment(R.id.hot_theme_topic_my_atttention, topicAttentionFragment);
    }
}

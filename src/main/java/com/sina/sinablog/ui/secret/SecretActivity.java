package com.sina.sinablog.ui.secret;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.sina.sinablog.R;
import com.sina.sinablog.ui.base.BaseActivity;

/**
 * Host of one article list of the user: "user_center_jump" 1 public, 2 secret, 3 drafts
 * (ActivityNavigator.buildSecretIntent), optionally for the blog in
 * {@link SecretArticleListFragment#BLOG_INFO_KEY}.
 */
public class SecretActivity extends BaseActivity {

    private View listContentView;

    @Override
    protected int getLayoutId() {
        return R.layout.ab_common_fragment_activity;
    }

    @Override
    protected void findViewById() {
        listContentView = findViewById(R.id.common_list_content);
    }

    @Override
    protected void initToolbar(Toolbar toolbar) {
        toolbar.setTitle("");
    }

    @Override
    protected void applyTheme(int theme) {
        super.applyTheme(theme);
        listContentView.setBackgroundColor(getResources().getColor(theme != 1 ? R.color.white : R.color.white_night));
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        SecretArticleListFragment fragment = new SecretArticleListFragment();
        fragment.setArguments(getIntent().getExtras());
        replaceFragment(R.id.common_list_content, fragment);
    }

    @Override
    protected void initCenterTitle(TextView tvCenterTitle) {
        switch (getIntent().getIntExtra("user_center_jump", 1)) {
            case 2:
                tvCenterTitle.setText(R.string.secret_list_secret);
                break;
            case 3:
                tvCenterTitle.setText(R.string.secret_list_draft);
                break;
            default:
                tvCenterTitle.setText(R.string.secret_list_public);
                break;
        }
    }
}

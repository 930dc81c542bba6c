/*
 * Hosts a BlacklistFragment in the common_list_content container of a shared single-fragment
 * layout, adding it in initData. applyTheme paints that container white for any theme except 1,
 * which gets the night white color.
 */
package com.sina.sinablog.ui.account.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.sina.sinablog.R;
import com.sina.sinablog.ui.base.BaseActivity;

/**
 * 黑名单管理页面
 * 
 */
public class SettingBlackListActivity extends BaseActivity {

	private static final String TAG = SettingBlackListActivity.class.getSimpleName();

    /**
     * Looked up in findViewById and dereferenced in applyTheme, so the lookup must come first.
     */
    private View listContentView;

    @Override
    protected void applyTheme(int theme) {
        super.applyTheme(theme);
        if (theme != 1) {
            listContentView.setBackgroundColor(getResources().getColor(R.color.white));
        } else {
            listContentView.setBackgroundColor(getResources().getColor(R.color.white_night));
        }

    }
	@Override
	protected void initCenterTitle(TextView tvCenterTitle) {
		tvCenterTitle.setText(R.string.black_list_management);
	}

	@Override
	protected void initToolbar(Toolbar toolbar) {
		toolbar.setTitle("");
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// A new fragment is created on each initData call and handed to replaceFragment with the
		// container id.
		BlacklistFragment fragment = new BlacklistFragment();
        replaceFragment(R.id.common_list_content, fragment);
	}

	@Override
	protected void findViewById() {
        listContentView = findViewById(R.id.common_list_content);
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.ab_common_fragment_activity;
	}
	@Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}

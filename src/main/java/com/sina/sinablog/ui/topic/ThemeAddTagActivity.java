/*
 * Hosts a ThemeTagListFragment in common_list_content, sets the title, and paints that container
 * for the current theme; the screen adds no behavior of its own.
 */
package com.sina.sinablog.ui.topic;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.sina.sinablog.R;
import com.sina.sinablog.ui.base.BaseActivity;

public class ThemeAddTagActivity extends BaseActivity {
	private View contentView;

	@Override
	protected int getLayoutId() {
		return R.layout.ab_common_fragment_activity;
	}

	@Override
	protected void applyTheme(int themeMode) {
		super.applyTheme(themeMode);
		// Mode 1 is night and any other value is day; contentView must already be bound by
		// findViewById when this runs.
		if (themeMode != 1) {
			contentView.setBackgroundColor(getResources().getColor(R.color.white));
		} else {
			contentView.setBackgroundColor(getResources().getColor(R.color.white_night));
		}
	}

	@Override
	protected void initCenterTitle(TextView mTitleTextView) {
		mTitleTextView.setText(R.string.related_title);
	}

	@Override
	protected void initToolbar(Toolbar mToolbar) {
		mToolbar.setTitle("");
	}

	@Override
	protected void findViewById() {
		contentView = findViewById(R.id.common_list_content);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		replaceFragment(R.id.common_list_content, new ThemeTagListFragment());
	}
}

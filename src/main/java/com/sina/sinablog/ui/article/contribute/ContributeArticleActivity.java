/*
 * Hosts the contribution list. It inflates a shared single-container layout, tints that container
 * for day or night mode, titles the page and places a new ContributeThemeListFragment into the
 * container each time initData runs.
 */
package com.sina.sinablog.ui.article.contribute;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.sina.sinablog.R;
import com.sina.sinablog.ui.base.BaseActivity;

/**
 * 投稿列表的容器页面
 */
public class ContributeArticleActivity extends BaseActivity {

	/** 传入文章的id */
	public static final String ARTICLE_ID_KEY = "bundle_fragment_article_id";

	private View contentView;

	@Override
	protected void applyTheme(int mode) {
		super.applyTheme(mode);
		// Mode 0 is day and mode 1 is night, and any other mode leaves the background unchanged.
		// contentView must already have been set by findViewById, or this call throws.
		switch (mode) {
			case 0:
				contentView.setBackgroundColor(Color.WHITE);
				break;
			case 1:
				contentView.setBackgroundColor(0xff191919);
				break;
		}
	}

	@Override
	protected void findViewById() {
		contentView = findViewById(R.id.common_list_content);
	}

	@Override
	protected void initCenterTitle(TextView title) {
		title.setText(R.string.contribute_title);
	}

	@Override
	protected void initData(Bundle saveInstanceState) {
		// The fragment reads the article id from this page's intent extras, which BaseFragment hands to initData.
		ContributeThemeListFragment fragment = new ContributeThemeListFragment();
		replaceFragment(R.id.common_list_content, fragment);
	}

	@Override
	protected void initToolbar(Toolbar toolbar) {
		// Left blank so that only the centred title set in initCenterTitle shows text.
		toolbar.setTitle("");
	}

	@Override
	protected int getLayoutId() {
		return R.layout.ab_common_fragment_activity;
	}
}

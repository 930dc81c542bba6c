/*
 * Hosts the user's followed themes for contribution. It places a new
 * ContributeAttentionThemeFragment in the shared container and colours that container for day or
 * night mode.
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
 * 我关注的专题的容器页面
 */
public class ContributeAttentionThemeActivity extends BaseActivity {

	/**
	 * Same string as ContributeArticleActivity.ARTICLE_ID_KEY, which is the constant the fragment
	 * actually reads, so the two keys are interchangeable.
	 */
	public static final String ARTICLE_ID_KEY = "bundle_fragment_article_id";

	private View contentView;

	@Override
	protected void applyTheme(int mode) {
		super.applyTheme(mode);
		// Other modes leave the background unchanged.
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
		title.setText(R.string.my_attention_theme);
	}

	@Override
	protected void initData(Bundle saveInstanceState) {
		ContributeAttentionThemeFragment fragment = new ContributeAttentionThemeFragment();
		replaceFragment(R.id.common_list_content, fragment);
	}

	@Override
	protected void initToolbar(Toolbar toolbar) {
		toolbar.setTitle("");
	}

	@Override
	protected int getLayoutId() {
		return R.layout.ab_common_fragment_activity;
	}
}

/*
 * Shows a ThemeArticleListFragment in common_list_content and adds a "write article" menu action.
 * Choosing that action posts a ShowWrittingEvent on the default EventBus and then opens the main
 * activity through ActivityNavigator. Because the post is not sticky, only subscribers registered
 * at that moment receive the event.
 */
package com.sina.sinablog.ui.topic;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.sina.sinablog.R;
import com.sina.sinablog.models.event.ShowWrittingEvent;
import com.sina.sinablog.ui.ActivityNavigator;
import com.sina.sinablog.ui.base.BaseActivity;

import de.greenrobot.event.EventBus;

public class ThemeContributeActivity extends BaseActivity {

	@Override
	protected int getLayoutId() {
		return R.layout.ab_common_fragment_activity;
	}

	@Override
	protected void applyTheme(int mode) {
		// Uses only the base theming; this screen holds no views of its own to recolor.
		super.applyTheme(mode);
	}

	@Override
	protected void initCenterTitle(TextView mTitleTextView) {
		mTitleTextView.setText(R.string.common_contribute);
	}

	@Override
	protected void initToolbar(Toolbar mToolbar) {
		mToolbar.setTitle("");
	}

	@Override
	protected void findViewById() {

	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		replaceFragment(R.id.common_list_content, new ThemeArticleListFragment());
	}

	// -----------------------------------------------------------
	// 						跳转页面
	// -----------------------------------------------------------
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_moduel_editor, menu);
		// Reuses the editor menu and retitles its first item, whose id is the one
		// onOptionsItemSelected checks.
		menu.getItem(0).setTitle(R.string.write_article);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		//noinspection SimplifiableIfStatement
		if (item.getItemId() == R.id.menu_item_public) {
			EventBus.getDefault().post(new ShowWrittingEvent());
			ActivityNavigator.startMainActivity(ThemeContributeActivity.this);
		}
		// Every item, including the write action, also goes on to the base handler.
		return super.onOptionsItemSelected(item);
	}
}

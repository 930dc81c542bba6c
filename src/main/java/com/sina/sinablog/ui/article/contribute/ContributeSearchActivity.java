/*
 * Searches for themes to contribute an article to, with a saved history of past keywords. Typing
 * only toggles the clear button. A search runs on the keyboard's search action or a tap on the
 * magnifier image. It swaps in a RecommendThemeFragment for the keyword and article id, records
 * the keyword and hides the history. Emptying the box, by the clear button or by an empty search,
 * brings the history back through the text watcher. Every history read, write and delete here uses
 * type 1.
 */
package com.sina.sinablog.ui.article.contribute;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sina.sinablog.R;
import com.sina.sinablog.database.SearchHistoryDb;
import com.sina.sinablog.ui.base.BaseActivity;
import com.sina.sinablog.ui.search.SearchHistoryAdapter;
import com.sina.sinablog.utils.ToastUtils;

/**
 * 搜索页面
 */
public class ContributeSearchActivity extends BaseActivity implements View.OnClickListener {

	private static final String LOG_TAG = ContributeSearchActivity.class.getSimpleName();
	/**
	 * Bundle key that initData reads the article id from; it differs from the key used by the
	 * other contribution pages.
	 */
	public static final String ARTICLE_ID_KEY = "BUNDLE_ARTICLE_ID";

	/**
	 * 搜索历史
	 */
	private View historyView;

	/**
	 * 搜索历史列表
	 */
	private RecyclerView historyRecyclerView;
	/**
	 * 搜索历史的适配以及数据
	 */
	private SearchHistoryAdapter historyAdapter;
	/**
	 * 清空记录Button
	 */
	public TextView deleteAllButton;
	/**
	 * 取消搜索按钮
	 */
	private TextView cancelButton;
	/**
	 * 编辑框清空按钮
	 */
	private ImageView closeButton;
	/**
	 * 搜索入口图片（放大镜）
	 */
	private ImageView hintImage;
	/**
	 * 搜索输入框
	 */
	public EditText searchEditText;
	/**
	 * 输入法管理器
	 */
	private InputMethodManager inputMethodManager;
	/**
	 * 展示搜索结果的fragment
	 */
	private RecommendThemeFragment searchResultFragment;
	/**
	 * Passed to each new result fragment; null when the bundle had none.
	 */
	private String articleId;

	private View dividerView;

	/**
	 * 根背景，方便切换夜间模式
	 */
	private LinearLayout rootLayout;

	/**
	 * 隐藏键盘
	 */
	private void hideKeyboard() {
		// Does nothing until both the manager and the edit box exist.
		if (inputMethodManager != null && searchEditText != null) {
			inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	protected void applyTheme(int mode) {
		super.applyTheme(mode);
		// Java matches case 1 wherever it appears, so mode 1 gets night colours and every other
		// mode falls to the day colours in default.
		switch (mode) {
			default:
				rootLayout.setBackgroundColor(getResources().getColor(R.color.white));
				dividerView.setBackgroundColor(getResources().getColor(R.color.divider_line));
				searchEditText.setTextColor(getResources().getColor(R.color.c_333333));
				searchEditText.setHintTextColor(0xffc2c2c2);
				deleteAllButton.setAlpha(1.0f);
				cancelButton.setTextColor(getResources().getColor(R.color.c_2b2b2b));
				closeButton.setImageResource(R.mipmap.search_bar_empty);
				break;
			case 1:
				rootLayout.setBackgroundColor(getResources().getColor(R.color.white_night));
				dividerView.setBackgroundColor(getResources().getColor(R.color.divider_line_night));
				searchEditText
						.setTextColor(getResources().getColor(R.color.c_333333_night));
				searchEditText.setHintTextColor(0xff333333);
				deleteAllButton.setAlpha(0.6f);
				cancelButton.setTextColor(getResources().getColor(R.color.c_666666));
				closeButton.setImageResource(R.mipmap.search_bar_empty_night);
				break;
		}

	}

	@Override
	protected void findViewById() {
		historyView = findViewById(R.id.search_history);
		historyRecyclerView = (RecyclerView) historyView
				.findViewById(R.id.search_history_recyclerview);
		deleteAllButton = (TextView) historyView.findViewById(R.id.delete_all_history);
		cancelButton = (TextView) findViewById(R.id.cancel_txt_btn);
		cancelButton.setVisibility(View.VISIBLE);
		searchEditText = (EditText) findViewById(R.id.search_edit_text);
		closeButton = (ImageView) findViewById(R.id.search_close_btn);
		hintImage = (ImageView) findViewById(R.id.search_hint_img);
		rootLayout = (LinearLayout) findViewById(R.id.activity_search_root);
		dividerView = findViewById(R.id.divider);

		cancelButton.setOnClickListener(this);
		searchEditText.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		hintImage.setOnClickListener(this);
		deleteAllButton.setOnClickListener(this);

		// Set once from the current text, since the watcher only reacts to later changes.
		closeButton.setVisibility(TextUtils.isEmpty(searchEditText.getText()) ? View.GONE
				: View.VISIBLE);

		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search(searchEditText.getText().toString());
					return true;
				}
				return false;
			}
		});

		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				String content = s.toString();

				if (closeButton != null) {
					closeButton.setVisibility(
							TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
				}

				// Only an empty box reshows the history; non-empty text leaves it as it is until a
				// search hides it.
				if (TextUtils.isEmpty(content)) {
					refreshHistory();
					historyView.setVisibility(View.VISIBLE);
				}

			}
		});

	}

	@Override
	public void finish() {
		// The keyboard is also hidden when leaving the page, whichever path calls finish.
		super.finish();
		hideKeyboard();
	}

	@Override
	protected void initData(Bundle saveInstanceState) {
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		if (null != saveInstanceState) {
			articleId = saveInstanceState.getString(ARTICLE_ID_KEY);
			System.out.println(LOG_TAG + "-article_id:" +articleId);}

		historyAdapter = new SearchHistoryAdapter(this, themeMode);
		historyRecyclerView.setAdapter(historyAdapter);
		historyRecyclerView.setLayoutManager(new LinearLayoutManager(this));

		refreshHistory();
	}

	@Override
	protected void initToolbar(Toolbar toolbar) {
		hideToolBarLayout(true);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_article_contribute_search;
	}

	/**
	 * 进行搜索
	 */
	public void search(String searchWord) {
		// An empty keyword shows a prompt and clears the box, which through the watcher reloads
		// and shows the history.
		if (TextUtils.isEmpty(searchWord)) {
			ToastUtils.showToast(this, R.string.search_input_text);
			searchEditText.setText("");
		} else {
			// Repeating the keyword already on screen just hides the history, with no new request
			// and no new history entry.
			if (searchResultFragment != null && searchResultFragment.getKeyword().equals(searchWord)) {
				historyView.setVisibility(View.GONE);
			} else {
				searchResultFragment = new RecommendThemeFragment();
				searchResultFragment.setKeyword(searchWord);
				searchResultFragment.setArticleId(articleId);
				replaceFragment(R.id.common_list_content, searchResultFragment);
				historyView.setVisibility(View.GONE);
				SearchHistoryDb.saveHistory(searchWord, 1);
			}
			InputMethodManager imm = (InputMethodManager) searchEditText.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// The keyboard is hidden only when some view holds focus, since the window token comes
			// from that view.
			if (getCurrentFocus() != null)
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 刷新历史记录
	 */
	public void refreshHistory() {
		historyAdapter.setData(SearchHistoryDb.getHistoryByType(1));

		// The clear-all button appears only when at least one type 1 entry exists.
		if (SearchHistoryDb.getCountByType(1) > 0) {
			deleteAllButton.setVisibility(View.VISIBLE);
		} else {
			deleteAllButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// Taps on the edit box are registered but have no case here, so they do nothing.
		switch (v.getId()) {
			case R.id.cancel_txt_btn:
				finish();
				break;
			case R.id.delete_all_history:
				// Deletes every type 1 entry, then reloads the list, which hides the clear-all
				// button once no entries remain.
				SearchHistoryDb.deleteByType(1);
				refreshHistory();
				break;
			case R.id.search_close_btn:
				// Clearing the text lets the watcher hide this button and show the history.
				searchEditText.setText("");
				break;
			case R.id.search_hint_img:
				search(searchEditText.getText().toString());
				break;
		}
	}

}

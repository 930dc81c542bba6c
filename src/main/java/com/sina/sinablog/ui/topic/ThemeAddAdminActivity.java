/*
 * Lets the user choose topic administrators from their fans, using a ThemeAddAdminFragment placed
 * in common_list_content for the list and a search bar that takes the toolbar's place to filter it
 * locally. Loaded fans come in through setFans, and showSearchMenu reveals the search item; until
 * fans arrive, typing has no effect. afterTextChanged does the filtering and pushes both the
 * keyword and a filtered copy of the fans into the fragment's adapter. When the screen closes,
 * finish reads the chosen ids and infos back from that adapter and returns them as the result.
 */
package com.sina.sinablog.ui.topic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.sina.sinablog.R;
import com.sina.sinablog.models.jsonui.AttentionFans;
import com.sina.sinablog.models.jsonui.topic.AdminInfo;
import com.sina.sinablog.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class ThemeAddAdminActivity extends BaseActivity implements TextWatcher , View.OnClickListener {

	private static final String TAG = ThemeAddAdminActivity.class.getSimpleName();
	/**
	 * Theme mode value that applyTheme treats as night; any other mode gets the day colors.
	 */
	private static final int THEME_NIGHT_MODE = 1;

	private AdminSearchAdapter mSearchAdapter;
	private ThemeAddAdminFragment mListFragment;									//列表fragment
	/**
	 * Null until setFans runs; afterTextChanged treats null as nothing loaded yet, and
	 * onCreateOptionsMenu uses it to decide whether the search item starts visible.
	 */
	private List<AttentionFans> mFansList;											//粉丝数据
	private int mSearchIconRes;														//搜索button 图标

	//-------------------------  搜索  -------------------------
	private InputMethodManager mInputMethodManager;									//输入法操作类
	/**
	 * Filled only in finish, from the adapter's own lists, just before they are put into the
	 * result bundle.
	 */
	public ArrayList<String> adminIds;												//最终返回的管理id
	public ArrayList<AdminInfo> adminInfos;											//最终返回的管理信息

	// 点击搜索后出现的view
	private RelativeLayout mSearchAreaLayout;										//整个搜索区域
	private LinearLayout mSearchLayout;												//搜索区域
	private TextView mCancelTextButton;												//取消按钮
	private ImageView mSearchImgButton;												//搜索图标
	public EditText mSearchEditText;												//输入框

	private ImageView mClearImgButton;												//清除文字图标
	private View mShadowView;														//分割线view

	private View mViewGroup;
	private View mToolbarMenuView;

	//-------------------------  toolbar  ---------------------------
	private MenuItem mMenuSearch;													//顶部菜单icon

	@Override
	protected int getLayoutId() {
		return R.layout.activity_theme_add_admin;
	}

	@Override
	protected void initCenterTitle(TextView mTitleTextView) {
		mTitleTextView.setText(R.string.add_admin);
	}

	@Override
	protected void initToolbar(Toolbar mToolbar) {
		mToolbar.setTitle("");
	}

	@Override
	protected void findViewById() {
		mViewGroup = findViewById(R.id.common_list_content);
		mShadowView = findViewById(R.id.shadow_line);
		mSearchAreaLayout = (RelativeLayout) findViewById(R.id.search_area);
		mSearchLayout = (LinearLayout) findViewById(R.id.layout_search);
		mCancelTextButton = (TextView) findViewById(R.id.cancel_txt_btn);
		// Forced visible here whatever the layout declares, so it always shows together with the
		// search bar.
		mCancelTextButton.setVisibility(View.VISIBLE);
		mSearchEditText = (EditText) findViewById(R.id.search_edit_text);
		mSearchImgButton = (ImageView) findViewById(R.id.search_hint_img);
		mClearImgButton = (ImageView) findViewById(R.id.search_close_btn);
		// Matches the clear icon to any text the field already holds, because the watcher added
		// below only reacts to later edits.
		mClearImgButton.setVisibility(TextUtils.isEmpty(mSearchEditText.getText()) ? View.GONE : View.VISIBLE);

		// 添加监听事件
		mCancelTextButton.setOnClickListener(this);
		// onClick only handles the cancel and clear ids, so taps on the field and on the search
		// icon fall through its switch.
		mSearchEditText.setOnClickListener(this);
		mSearchEditText.addTextChangedListener(this);
		mClearImgButton.setOnClickListener(this);
		mSearchImgButton.setOnClickListener(this);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// showKeyboard and hideKeyboard both skip their calls while this is still null.
		mInputMethodManager = (InputMethodManager) ThemeAddAdminActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
		mListFragment = new ThemeAddAdminFragment();
		replaceFragment(R.id.common_list_content, mListFragment);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The keyword is trimmed, so "  ab " filters as "ab" and a field holding only spaces
		// counts as empty and restores the full list.
		String keyword = s.toString().trim();
		// Before setFans the keyword never reaches the adapter; setFans runs this method again so
		// any text typed earlier is applied once fans exist.
		if (mFansList == null) return;
		mListFragment.getRecyclerAdapter().setKeyword(keyword);
		//本地搜索
		if (TextUtils.isEmpty(keyword)) {
			mClearImgButton.setVisibility(View.GONE);
			// A fresh copy is handed over, so the adapter never holds mFansList itself and changes
			// it makes cannot alter the filter source.
			mListFragment.getRecyclerAdapter().setData(new ArrayList<AttentionFans>(mFansList));
		}
		//根据输入内容查询本地粉丝
		else{
			mClearImgButton.setVisibility(View.VISIBLE);
			ArrayList<AttentionFans> result = new ArrayList<AttentionFans>();
			for (AttentionFans af : mFansList) {
				// Case-sensitive substring match on the nickname: the keyword "an" keeps "Dana"
				// but drops "Ann". Order follows mFansList.
				if (af.getUser_nick().contains(keyword)) {
					result.add(af);
				}
			}
			mListFragment.getRecyclerAdapter().setData(result);
		}
	}

	/**
	 * Copies the given list so that later changes to the caller's list leave the filter source
	 * alone, then re-filters with whatever the field currently holds.
	 */
	public void setFans(List<AttentionFans> fans) {
		mFansList = new ArrayList<AttentionFans>(fans);
		afterTextChanged(mSearchEditText.getText());
	}

	/**
	 * The item is created hidden in onCreateOptionsMenu (shown if the fans came before the menu) and stays hidden until
	 * this is called.
	 */
	public void showSearchMenu() {
		if (mMenuSearch != null) mMenuSearch.setVisible(true);
	}

	// ----------------------------------------------------------
	// 							搜索
	// ----------------------------------------------------------
	private void showKeyboard() {
		// SHOW_FORCED opens the soft keyboard even when the focus request alone would not have
		// raised it.
		if (mInputMethodManager != null && mSearchEditText != null)
			mInputMethodManager.showSoftInput(mSearchEditText, InputMethodManager.SHOW_FORCED);
	}

	private void hideKeyboard() {
		if (mInputMethodManager != null && mSearchEditText != null) {
			mInputMethodManager.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**单击监听*/
	@Override
	public void onClick(View v) {
		// Cancel undoes the search mode step by step: the toolbar comes back, the bar and divider
		// hide, the keyboard closes and the text clears.
		switch (v.getId()) {
			case R.id.cancel_txt_btn:
				hideToolBarLayout(false);
				mSearchAreaLayout.setVisibility(View.GONE);
				mShadowView.setVisibility(View.GONE);
				hideKeyboard();
				// Clearing the text fires afterTextChanged, which, once fans are loaded, hides the
				// clear icon and restores the unfiltered list, so leaving search also resets the
				// filter.
				mSearchEditText.setText("");
				break;
			case R.id.search_close_btn:
				// Goes through the same watcher path as cancel, but the search bar stays open.
				mSearchEditText.setText("");
				break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_search, menu);
		mMenuSearch = menu.findItem(R.id.menu_item_search);
		// The icon resource is chosen in applyTheme. The item starts hidden unless the fans came before the menu.
		mMenuSearch.setIcon(mSearchIconRes);
		mMenuSearch.setVisible(mFansList != null);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		switch (menuItem.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				break;
			case R.id.menu_item_search:
				// Swaps the toolbar for the search bar; focus is requested before showKeyboard so
				// the soft input attaches to the edit text.
				hideToolBarLayout(true);
				mSearchAreaLayout.setVisibility(View.VISIBLE);
				mShadowView.setVisibility(View.VISIBLE);

				mSearchEditText.requestFocus();
				showKeyboard();
				break;
		}
		// Returns false for every item, home included, after handling it here.
		return false;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// A finishing activity skips the lookup, so the cached view is only taken while the screen
		// is live.
		if (isFinishing()) {
			return;
		}
		if (mToolbarMenuView==null) {
			// Looked up once on the first focus change; later focus changes reuse the cached view.
			mToolbarMenuView = findToolbarMenuView(mToolbar);
		}
	}

	@Override
	protected void applyTheme(int mode) {
		super.applyTheme(mode);
		// Both modes use the same search icon, and it is set before the switch so the menu reads
		// it no matter which branch runs.
		mSearchIconRes = R.drawable.search_common;
		switch (mode){
			case THEME_NIGHT_MODE:
				// Every view touched here must already be bound by findViewById, since each one is
				// dereferenced without a null check.
				mViewGroup.setBackgroundColor(getResources().getColor(R.color.white_night));
				mSearchLayout.setBackgroundResource(R.drawable.shape_find_search_night);
				mCancelTextButton.setTextColor(0xFF666666);
				mSearchEditText.setTextColor(getResources().getColor(R.color.c_333333_night));
				mSearchEditText.setHintTextColor(0xFF333333);
				mClearImgButton.setImageResource(R.mipmap.search_bar_empty_night);
				mShadowView.setBackgroundColor(0xFF1D1D1D);
				mSearchImgButton.setImageResource(R.mipmap.common_search_grey_night);
				break;
			default:
				mViewGroup.setBackgroundColor(getResources().getColor(R.color.white));
				mSearchLayout.setBackgroundResource(R.drawable.shape_find_search);
				mCancelTextButton.setTextColor(0xFF666666);
				mSearchEditText.setTextColor(getResources().getColor(R.color.c_333333));
				mSearchEditText.setHintTextColor(0xFFC2C2C2);
				mClearImgButton.setImageResource(R.mipmap.search_bar_empty);
				mShadowView.setBackgroundColor(0xFFF7F7F7);
				mSearchImgButton.setImageResource(R.mipmap.common_search_grey);
				break;
		}
	}

	@Override
	public void finish() {
		// The selection lives in the adapter, so it is read here at close time rather than tracked
		// in this class.
		mSearchAdapter = mListFragment.getRecyclerAdapter();
		adminIds = mSearchAdapter.adminIds;
		adminInfos = mSearchAdapter.admins;

		Intent intent = new Intent(ThemeAddAdminActivity.this, ThemeCreateActivity.class);
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("ADMINID_LIST", adminIds);
		bundle.putSerializable("ADMININFO_LIST",adminInfos);
		intent.putExtras(bundle);
		// Always reports RESULT_OK. setResult hands the intent to whichever activity started this
		// one for a result; the ThemeCreateActivity component set on it plays no part in that
		// delivery.
		setResult(Activity.RESULT_OK, intent);
		super.finish();
	}
}

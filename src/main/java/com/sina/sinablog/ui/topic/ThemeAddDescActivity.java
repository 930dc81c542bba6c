/*
 * Edits a plain-text description for either a topic or a serial, chosen by type, and returns it to
 * the calling screen as a result. initData reads type and any starting text from the saved-state
 * bundle, and the title, hint and result target all branch on that type. For serials, a watcher
 * recolors the text and warns while it is over 200 bytes, and finish keeps the screen open until
 * it fits.
 */
package com.sina.sinablog.ui.topic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.sina.sinablog.R;
import com.sina.sinablog.ui.base.BaseActivity;
import com.sina.sinablog.ui.serial.SerialApplyActivity;
import com.sina.sinablog.utils.ToastUtils;

public class ThemeAddDescActivity extends BaseActivity {
	public String desc;
	/**
	 * Expected to be TYPE_THEME or TYPE_SERIAL; with any other value none of the type branches in
	 * this class run.
	 */
	public int type;

	public static final int TYPE_THEME = 1;
	public static final int TYPE_SERIAL = 2;

	public static final String EXTRA_DESC = "BUNDLE_DESC";
	public static final String EXTRA_TYPE = "BUNDLE_TYPE";
	private EditText descEdit;
	private View contentView;


	@Override
	protected int getLayoutId() {
		return R.layout.activity_theme_add_desc;
	}

	@Override
	protected void applyTheme(int mode) {
		super.applyTheme(mode);
		// Mode 1 is night; every other value gets the day background and text color.
		if (mode != 1) {
			contentView.setBackgroundColor(getResources().getColor(R.color.white));
			descEdit.setTextColor(getResources().getColor(R.color.c_333333));
		} else {
			contentView.setBackgroundColor(getResources().getColor(R.color.white_night));
			descEdit.setTextColor(getResources().getColor(R.color.c_333333_night));
		}
	}

	@Override
	protected void initCenterTitle(TextView mTitleTextView) {
		switch (type) {
			case TYPE_THEME:
				mTitleTextView.setText(R.string.theme_desc);
				break;
			case TYPE_SERIAL:
				mTitleTextView.setText(R.string.serial_desc);
				break;
		}
	}

	@Override
	protected void initToolbar(Toolbar mToolbar) {
		mToolbar.setTitle("");
	}

	@Override
	protected void findViewById() {
		contentView = findViewById(R.id.myScrollView);
		descEdit = (EditText) findViewById(R.id.theme_desc_txt);
		descEdit.setFocusable(true);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// Only the saved-state bundle is read here. Existing text takes priority over the hint,
		// with the cursor placed after its last character.
		if (savedInstanceState != null) {
			desc = savedInstanceState.getString(EXTRA_DESC);
			type = savedInstanceState.getInt(EXTRA_TYPE);

			if(!TextUtils.isEmpty(desc)){
				descEdit.setText(desc);
				descEdit.setSelection(desc.length());//将光标追踪到内容的最后
			}else{
				switch (type) {
					case TYPE_THEME:
						descEdit.setHint(R.string.theme_desc_hint);
						break;
					case TYPE_SERIAL:
						descEdit.setHint(R.string.serial_desc_hint);
						break;
				}
			}
		}

		descEdit.addTextChangedListener(new TextWatcher() {
			private CharSequence currentText;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				currentText = s;
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (type == TYPE_SERIAL) {
					// The limit counts bytes in the platform default charset (UTF-8 on Android),
					// not characters: 66 CJK characters take 198 bytes and pass, while 67 take 201
					// and trip it.
					if (String.valueOf(currentText).getBytes().length > 200) {
						// themeMode 0 picks the day accent; any other value picks the night one.
						// The toast repeats on every edit while the text stays too long.
						descEdit.setTextColor(getResources().getColor(themeMode == 0 ? R.color.color_accent : R.color.color_accent_night));
						ToastUtils.makeShortToast(ThemeAddDescActivity.this, R.string.serial_desc_too_long);
					} else {
						descEdit.setTextColor(getResources().getColor(themeMode == 0 ? R.color.c_333333 : R.color.c_333333_night));
					}
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_moduel_editor, menu);
		// Retitles the editor menu's first item to "complete"; choosing the menu_item_public item
		// calls finish.
		menu.getItem(0).setTitle(R.string.common_complete);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		//noinspection SimplifiableIfStatement
		if (item.getItemId() == R.id.menu_item_public) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void finish() {
		desc = String.valueOf(descEdit.getText());
		// Topics close with the text at any length; only serials go through the byte check below.
		if (type == TYPE_THEME) {
			Intent intent = new Intent(ThemeAddDescActivity.this, ThemeCreateActivity.class);
			intent.putExtra(EXTRA_DESC, desc);
			setResult(Activity.RESULT_OK, intent);
			super.finish();
		} else if (type == TYPE_SERIAL) {
			// A serial description over 200 bytes shows the toast and returns without finishing,
			// so the user must shorten it before any result is set.
			if (desc.getBytes().length > 200) {
				ToastUtils.makeShortToast(ThemeAddDescActivity.this, R.string.serial_desc_too_long);
			} else {
				Intent intent = new Intent(ThemeAddDescActivity.this, SerialApplyActivity.class);
				intent.putExtra(EXTRA_DESC, desc);
				setResult(Activity.RESULT_OK, intent);
				super.finish();
			}
		}
	}
}

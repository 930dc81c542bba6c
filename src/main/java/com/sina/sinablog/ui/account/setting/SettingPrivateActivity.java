/*
 * Shows who may comment on the user's posts and who may send them private messages, read from the
 * locally stored user setting. Each of those two rows opens SettingChangeTextSizeActivity for a
 * result, with a different page_from value. onActivityResult copies the returned "message" text
 * into the matching value label. The blacklist row opens SettingBlackListActivity without
 * expecting a result, and applyTheme recolours rows, labels and dividers for theme 0 and theme 1.
 */
package com.sina.sinablog.ui.account.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.sina.sinablog.R;
import com.sina.sinablog.ui.account.UserInfoSP;
import com.sina.sinablog.ui.base.BaseActivity;

public class SettingPrivateActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * 博文评论
	 */
	private RelativeLayout commentLayout;

	private View rootLayout;
	/**
	 * 私信
	 */
	private RelativeLayout privateMsgLayout;
	/**
	 * 黑名单
	 */
	private RelativeLayout blacklistLayout;
	/**
	 * 博文评论选择
	 */
	private TextView commentLabel;
	/**
	 * 私信选择
	 */
	private TextView privateMsgLabel;

	/**
	 * 黑名单
	 */
	private TextView blacklistLabel;

	/**
	 * 博文评论：允许或禁止评论
	 */
	private TextView commentValue;
	/**
	 * 私信：允许或禁止私信
	 */
	private TextView privateMsgValue;
	/**
	 * 自定义分割线
	 */
	private View firstDivider;
	private View secondDivider;
	

	/**
	 * 允许别人评论或不允许评论
	 */
	private static int[] commentOptions = { R.string.close, R.string.all_blog, R.string.my_fans,
			R.string.my_attention };

	/**
	 * 允许别人给我发私信的选项
	 */
	private static int[] privateMsgOptions = { R.string.all_blog, R.string.close, R.string.my_friends,
			R.string.my_attention };

	/**
	 * These codes are told apart in onActivityResult. blacklistRequestCode never comes back there,
	 * because that screen is started with startActivity.
	 */
	private static final int commentRequestCode = 101;
	private static final int privateMsgRequestCode = 102;
	private static final int blacklistRequestCode = 103;

	/**
	 * Holds the code of the last row tapped, and that code is what gets passed to
	 * startActivityForResult.
	 */
	private int pendingRequestCode;

	@Override
	protected void applyTheme(int theme) {
		super.applyTheme(theme);
		switch (theme) {
		case 0:
			rootLayout.setBackgroundResource(R.color.common_page_bg_space);
			commentLayout.setBackgroundColor(getResources().getColor(R.color.white));
			privateMsgLayout.setBackgroundColor(getResources().getColor(R.color.white));
			blacklistLayout.setBackgroundColor(getResources().getColor(R.color.white));
			commentLabel.setTextColor(getResources().getColor(R.color.c_333333));
			privateMsgLabel.setTextColor(getResources().getColor(R.color.c_333333));
			blacklistLabel.setTextColor(getResources().getColor(R.color.c_333333));
			commentValue.setTextColor(getResources().getColor(R.color.c_999999));
			privateMsgValue.setTextColor(getResources().getColor(R.color.c_999999));
			firstDivider.setBackgroundColor(getResources().getColor(R.color.c_ededed));
			secondDivider.setBackgroundColor(getResources().getColor(R.color.c_ededed));
			break;
		case 1:
			rootLayout.setBackgroundResource(R.color.common_page_bg_space_night);
			commentLayout.setBackgroundColor(getResources().getColor(R.color.white_night));
			privateMsgLayout.setBackgroundColor(getResources().getColor(R.color.white_night));
			blacklistLayout.setBackgroundColor(getResources().getColor(R.color.white_night));
			commentLabel.setTextColor(getResources().getColor(R.color.c_333333_night));
			privateMsgLabel.setTextColor(getResources().getColor(R.color.c_333333_night));
			blacklistLabel.setTextColor(getResources().getColor(R.color.c_333333_night));
			commentValue.setTextColor(getResources().getColor(R.color.c_555555));
			privateMsgValue.setTextColor(getResources().getColor(R.color.c_555555));
			firstDivider.setBackgroundColor(getResources().getColor(R.color.divider_line_night));
			secondDivider.setBackgroundColor(getResources().getColor(R.color.divider_line_night));
			break;
		}
	}

	@Override
	protected void initCenterTitle(TextView textView) {
		textView.setText(R.string.setting_private);
	}

	@Override
	protected void initToolbar(Toolbar toolbar) {
		toolbar.setTitle("");
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_setting_private;
	}

	@Override
	protected void findViewById() {
		rootLayout = findViewById(R.id.fragment_setting_layout);
		commentLayout = (RelativeLayout) findViewById(R.id.setting_cmnt_layout);
		privateMsgLayout = (RelativeLayout) findViewById(R.id.setting_private_msg_layout);
		blacklistLayout = (RelativeLayout) findViewById(R.id.setting_blacklist_layout);

		commentLabel = (TextView) findViewById(R.id.tv_cmnt);
		privateMsgLabel = (TextView) findViewById(R.id.tv_private_message);
		blacklistLabel = (TextView) findViewById(R.id.tv_blacklist);

		commentValue = (TextView) findViewById(R.id.tv_cmnt_who);
		privateMsgValue = (TextView) findViewById(R.id.tv_private_msg_who);
		

		firstDivider = findViewById(R.id.divider1);
		secondDivider =findViewById(R.id.divider2);

		commentLayout.setOnClickListener(this);
		privateMsgLayout.setOnClickListener(this);
		blacklistLayout.setOnClickListener(this);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// With no stored user setting, both value labels keep whatever the layout gives them.
		if (UserInfoSP.getInstance() == null || UserInfoSP.getInstance().loadUserSetting() == null) {
			return;
		}
		int allowComment = UserInfoSP.getInstance().loadUserSetting().getAllow_comment();
		int allowPrivate = UserInfoSP.getInstance().loadUserSetting().getPaper_set();
		// Each stored number picks a string by position in its table, and the two tables are
		// ordered differently. For example, allow_comment 1 shows all_blog while paper_set 1 shows
		// close, and allow_comment 2 shows my_fans.
		commentValue.setText(commentOptions[allowComment]);
		privateMsgValue.setText(privateMsgOptions[allowPrivate]);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result that carries data updates a label, and the label shows the returned
		// "message" string as it is.
		if (resultCode == RESULT_OK) {
			if (data == null) {
				return;
			}
			if (requestCode == commentRequestCode) {
				if (commentValue != null) {
					commentValue.setText(data.getStringExtra("message"));
				}
			} else if (requestCode == privateMsgRequestCode) {
				if (privateMsgValue != null) {
					privateMsgValue.setText(data.getStringExtra("message"));
				}
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.setting_cmnt_layout:
			// 博文评论
			pendingRequestCode = commentRequestCode;
			Intent intent = new Intent(SettingPrivateActivity.this, SettingChangeTextSizeActivity.class);
			// The same activity class serves both rows; page_from 12 here and 13 for the
			// private-message row is what tells them apart.
			intent.putExtra("page_from", 12);
			startActivityForResult(intent, pendingRequestCode);
			break;
		case R.id.setting_private_msg_layout:
			// 私信
			pendingRequestCode = privateMsgRequestCode;
			Intent privateIntent = new Intent(SettingPrivateActivity.this, SettingChangeTextSizeActivity.class);
			privateIntent.putExtra("page_from", 13);
			startActivityForResult(privateIntent, pendingRequestCode);
			break;
		case R.id.setting_blacklist_layout:
			// 黑名单
			pendingRequestCode = blacklistRequestCode;
			// Started without a result, so returning from the blacklist screen never reaches
			// onActivityResult.
			startActivity(new Intent(SettingPrivateActivity.this, SettingBlackListActivity.class));
			break;
		default:
			break;
		}
	}
}

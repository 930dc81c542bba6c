/*
 * Hosts the outbox screen by placing the upload-progress list fragment in its content container.
 * It also owns the ShareManager that the list adapter reaches through a cast when sharing.
 * Activity results go first to the social SDK's single-sign-on handler registered for that request
 * code, then to ShareManager. On destroy the configured share platforms are cleared and a cached
 * poster image file is deleted.
 */
package com.sina.sinablog.ui.article.progress;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.sina.sinablog.R;
import com.sina.sinablog.ui.base.BaseActivity;
import com.sina.sinablog.ui.reader.share.ShareManager;
import com.sina.sinablog.util.ShareImageHelper;

import com.umeng.socialize.sso.UMSsoHandler;

import java.io.File;

public class ArticleOutBoxActivity extends BaseActivity {
	public ShareManager shareManager;

	@Override
	protected void applyTheme(int currentThemeMode) {
		super.applyTheme(currentThemeMode);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_upload_progress_list;
	}

	@Override
	protected void findViewById() {

	}

	@Override
	protected void initCenterTitle(TextView centerTitle) {
		centerTitle.setText("发件箱");
	}

	@Override
	protected void initToolbar(Toolbar toolbar) {
		toolbar.setTitle("");
	}

	@Override
	protected void initData(Bundle bundle) {
		// Created only once per instance, so a repeated initData keeps the same ShareManager;
		// onActivityResult and onDestroy dereference this field directly.
		if (shareManager == null) {
			shareManager = new ShareManager(this);
		}
		replaceFragment(R.id.upload_progress_list_content, UploadProgressFragment.newInstance());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The SSO handler is looked up by requestCode and gets the result before ShareManager does.
		final UMSsoHandler ssoHandler = shareManager.getSocialService().getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		shareManager.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// Platforms are cleared while the manager is still reachable; the reference is dropped
		// right after.
		shareManager.getSocialService().getConfig().getPlatforms().clear();
		shareManager = null;
		super.onDestroy();
		// The path is SIGN_DIR with the _sign.png suffix appended directly, not a child file
		// inside a directory; it is deleted only when it exists.
		File signImageFile = new File(ShareImageHelper.SIGN_DIR + "_sign.png");
		if (signImageFile.exists()) {
			signImageFile.delete();
		}
	}
}

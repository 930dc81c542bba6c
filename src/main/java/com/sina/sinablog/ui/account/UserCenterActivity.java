/*
 * Hosts UserCenterFragment in a screen without the toolbar layout and owns a ShareManager for
 * share and third-party login callbacks. initData creates the manager if needed, adds the
 * fragment, and logs a push event when the intent's push flag is set. onActivityResult hands each
 * result to the matching Umeng SSO handler before the manager. onDestroy clears the configured
 * platforms and drops the manager.
 */
package com.sina.sinablog.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.ui.base.BaseActivity;
import com.sina.sinablog.ui.reader.share.ShareManager;

public class UserCenterActivity extends BaseActivity {

    private View contentView;
    public ShareManager shareHelper;

    @Override protected int getLayoutId() {
        return R.layout.activity_user_center;
    }

    @Override protected void initToolbar(Toolbar toolbar) {
        hideToolBarLayout(true);
    }

    @Override protected void findViewById() {
        contentView = findViewById(R.id.user_center_content);
    }

    @Override protected void initData(Bundle savedInstanceState) {
        // Created only when absent, so an existing instance is reused.
        if (shareHelper == null) {
            shareHelper = new ShareManager(this);
        }
        replaceFragment(R.id.user_center_content, new UserCenterFragment());
        if (getIntent().getBooleanExtra("push", false)) {
            // On recreation the id comes from saved state rather than the intent; both are read
            // under the key blog_uid.
            String pushId = savedInstanceState != null
                    ? savedInstanceState.getString("blog_uid")
                    : getIntent().getStringExtra("blog_uid");
            BlogApplication.sinaLogger.logEvent("", "", "BS_Push", new String[][]{{"pushid", pushId}});
        }
    }

    @Override protected void applyTheme(int theme) {
        super.applyTheme(theme);
        // theme 1 is the night theme
        if (theme != 1) {
            contentView.setBackgroundColor(getResources().getColor(R.color.color_primary));
        } else {
            contentView.setBackgroundColor(getResources().getColor(R.color.color_background_night));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The SSO handler chosen by requestCode sees the result first, then shareHelper, then
        // super.
        com.umeng.socialize.sso.UMSsoHandler ssoHandler = shareHelper
                .getSocialService().getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        shareHelper.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override protected void onDestroy() {
        // Clears the platform list in the shared service config before the manager reference is
        // released.
        shareHelper.getSocialService().getConfig().getPlatforms().clear();
        shareHelper = null;
        super.onDestroy();

    }
}

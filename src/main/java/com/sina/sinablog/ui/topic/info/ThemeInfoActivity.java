/*
 * Hosts ThemeInfoFragment in the shared list container with the toolbar hidden, and sets that
 * container's background from the theme mode. It also owns the ShareManager: created in initData,
 * given every activity result, and released in onDestroy.
 */
package com.sina.sinablog.ui.topic.info;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.sina.sinablog.R;
import com.sina.sinablog.ui.base.BaseActivity;
import com.sina.sinablog.ui.reader.share.ShareManager;

import com.umeng.socialize.sso.UMSsoHandler;

public class ThemeInfoActivity extends BaseActivity {

    /**
     * 设置listfragment的根布局
     */
    private View contentView;

    public ShareManager shareManager;

    @Override
    protected int getLayoutId() {
        return R.layout.ab_common_fragment_activity;
    }

    @Override
    protected void applyTheme(int mode) {
        super.applyTheme(mode);
        // Only mode 1 selects the night background colour; any other mode gets plain white.
        if (mode != 1) {
            contentView.setBackgroundColor(getResources().getColor(R.color.white));
        } else {
            contentView.setBackgroundColor(getResources().getColor(R.color.white_night));
        }
    }

    @Override
    protected void findViewById() {
        contentView = findViewById(R.id.common_list_content);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Created only when absent, so a repeated initData keeps the existing manager.
        if (shareManager == null){
            shareManager = new ShareManager(this);
        }
        replaceFragment(R.id.common_list_content, new ThemeInfoFragment());
    }

    @Override
    protected void initToolbar(Toolbar toolbar) {
        hideToolBarLayout(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The SSO handler chosen by requestCode gets the result first, then the share manager, then
        // the superclass.
        UMSsoHandler handler = shareManager.getSocialService().getConfig().getSsoHandler(requestCode);
        if (handler != null) {
            handler.authorizeCallBack(requestCode, resultCode, data);
        }
        shareManager.onActivityResult(requestCode,resultCode,data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // The social config's platform list is cleared and the manager dropped before the
        // superclass teardown runs.
        shareManager.getSocialService().getConfig().getPlatforms().clear();
        shareManager=null;
        super.onDestroy();
    }
}

/*
 * Hosts a PrivateMessageSendFragment in the shared fragment-container layout with the toolbar
 * layout hidden. It sets the container's background from the theme mode.
 */
package com.sina.sinablog.ui.message;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.sina.sinablog.R;
import com.sina.sinablog.ui.base.BaseActivity;

public class MessageSendActivity extends BaseActivity {

    private View contentView;

    public static final String UID_KEY = "BUNDLE_UID";
    public static final String NICK_KEY = "BUNDLE_NICK";
    public static final String PAPER_ID_KEY = "BUNDLE_PAPER_ID";

    @Override
    protected int getLayoutId() {
        return R.layout.ab_common_fragment_activity;
    }

    @Override
    protected void initToolbar(Toolbar toolbar) {
        // Hides the toolbar layout through the base class, rather than only blanking the title as
        // the sibling screens do.
        hideToolBarLayout(true);
    }

    @Override
    protected void findViewById() {
        contentView = findViewById(R.id.common_list_content);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // A new fragment instance is built each time initData runs.
        replaceFragment(R.id.common_list_content, new PrivateMessageSendFragment());
    }

    @Override
    protected void applyTheme(int themeMode) {
        super.applyTheme(themeMode);
        // Mode 0 gives a white background and mode 1 a dark grey one; other modes change nothing.
        // contentView must already be set by findViewById.
        switch (themeMode) {
            case 0:
                contentView.setBackgroundColor(0xFFFFFFFF);
                break;
            case 1:
                contentView.setBackgroundColor(0xFF191919);
                break;
            default:
                break;
        }
    }


}

/*
 * Hosts MySerialListFragment in the common list container and adapts the title and options menu to
 * whether the shown blog uid belongs to the logged-in user. The apply menu entry opens the
 * classify screen for users with at least one serial and the serial application share screen
 * otherwise.
 */
package com.sina.sinablog.ui.account.serial;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.models.jsonui.UserInfo;
import com.sina.sinablog.ui.ActivityNavigator;
import com.sina.sinablog.ui.account.UserInfoSP;
import com.sina.sinablog.ui.base.BaseActivity;

public class MySerialListActivity extends BaseActivity {

    public static final String EXTRA_BLOG_UID = "BUNDLE_BLOG_UID";
    public static final String EXTRA_CLASS_ID = "BUNDLE_CLASS_ID";
    public static final String EXTRA_ARTICLE_ID = "BUNDLE_ARTICLE_ID";

    private String blogUid;

    private View contentView;

    /**
     * Relies on findViewById having set contentView before this runs; mode 1 picks the night
     * white, any other mode the day white.
     */
    @Override
    public void applyTheme(int mode) {
        super.applyTheme(mode);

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
    protected int getLayoutId() {
        return R.layout.ab_common_fragment_activity;
    }

    @Override
    protected void initCenterTitle(TextView tvTitle) {
        // A null blogUid, or one that differs from the login uid, gets the generic serial title.
        if (blogUid != null && blogUid.equals(BlogApplication.getInstance().getLoginUid())) {
            tvTitle.setText(R.string.uc_my_serial);
        } else {
            tvTitle.setText(R.string.serial);
        }
    }

    @Override
    protected void initData(Bundle bundle) {
        if (bundle != null) {
            // Without a bundle blogUid stays null, which hides the menu and gives the generic
            // title.
            blogUid = bundle.getString(EXTRA_BLOG_UID);
        }
        replaceFragment(R.id.common_list_content, new MySerialListFragment());
    }

    @Override
    protected void initToolbar(Toolbar toolbar) {
        toolbar.setTitle("");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only the owner gets the editor menu, whose first item is retitled to apply; true is
        // returned either way.
        if (blogUid != null && blogUid.equals(BlogApplication.getInstance().getLoginUid())) {
            getMenuInflater().inflate(R.menu.menu_moduel_editor, menu);
            menu.getItem(0).setTitle(R.string.apply);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_item_public) {
            UserInfo userInfo = UserInfoSP.getInstance().loadUserInfo();
            // A null user record or a serial count of zero or less goes to the share screen.
            if (userInfo != null && userInfo.getSerial_count() > 0) {
                ActivityNavigator.startSerialApplyClassify(this);
            } else {
                ActivityNavigator.shareSerialApplication(this, themeMode);
            }
        }
        // The base class still receives every item, including the one handled here.
        return super.onOptionsItemSelected(item);
    }
}

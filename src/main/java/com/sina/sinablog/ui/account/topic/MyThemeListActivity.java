/*
 * Hosts a MyThemeListFragment in the common content container and adapts the screen to whose
 * themes are shown. initData reads the blog uid and hands the same bundle to the fragment as its
 * arguments, so the fragment reads the uid, article id and recommend flag from the keys it
 * defines. That uid then picks the centre title and whether the create menu is inflated. The
 * create menu in turn enables a one-time reflective lookup of the toolbar's menu view.
 */
package com.sina.sinablog.ui.account.topic;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.ui.ActivityNavigator;
import com.sina.sinablog.ui.base.BaseActivity;

import java.lang.reflect.Field;

public class MyThemeListActivity extends BaseActivity {

    public String blogUid; //博主uid

    private MyThemeListFragment themeFragment;
    private View menuView;
    private View contentView;
    private boolean hasCreateMenu;

    @Override
    public void applyTheme(int mode) {
        super.applyTheme(mode);
        // Mode 1 selects the night background; every other mode uses the day white.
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
    protected void initCenterTitle(TextView tvCenterTitle) {
        // An empty uid means the viewer's own list; any other uid gets the user-center title.
        tvCenterTitle.setText(TextUtils.isEmpty(blogUid) ? R.string.uc_mytheme : R.string.user_center_theme);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            blogUid = savedInstanceState.getString(MyThemeListFragment.KEY_BLOG_UID);
        }
        themeFragment = new MyThemeListFragment();
        // The fragment reads KEY_BLOG_UID, KEY_ARTICLE_ID and KEY_NEED_RECOMMEND from this bundle;
        // with a null bundle it keeps its defaults (own list, no article, no recommendations).
        themeFragment.setArguments(savedInstanceState);
        replaceFragment(R.id.common_list_content, themeFragment);
    }

    @Override
    protected void initToolbar(Toolbar toolbar) {
        toolbar.setTitle("");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Example: uid empty, or uid equal to the login uid, inflates the menu; any other uid
        // shows no create item.
        if(TextUtils.isEmpty(blogUid) || BlogApplication.getInstance().getLoginUid().equals(blogUid)) {
            getMenuInflater().inflate(R.menu.menu_moduel_editor, menu);
            MenuItem item = menu.getItem(0);
            item.setTitle(R.string.create);
            // Gates the toolbar lookup in onWindowFocusChanged.
            hasCreateMenu = true;
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_item_public) {
            ActivityNavigator.startThemeCreateFromList(this, themeFragment);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!hasCreateMenu || isFinishing()) {
            return;
        }
        // The result is cached; if the private mMenuView field cannot be read, the exception is
        // printed, menuView stays null and the next focus change tries again.
        if (menuView == null) {
            try {
                Field f = mToolbar.getClass().getDeclaredField("mMenuView");
                f.setAccessible(true);
                menuView = (View) f.get(mToolbar);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ab_common_fragment_activity;
    }

}

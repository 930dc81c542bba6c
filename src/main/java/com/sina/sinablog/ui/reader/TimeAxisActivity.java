/*
 * Archive screen that hosts TimeAxisTabFragment and holds the blogger uid and sort order, which
 * other code reads and changes through the getters and setters. The sort menu item switches
 * sortType between 2 and 1 and broadcasts a ChangeSortEvent to subscribers on the event bus.
 * applyTheme picks both the background and the sort icon that the menu uses.
 */
package com.sina.sinablog.ui.reader;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.models.event.ChangeSortEvent;
import com.sina.sinablog.ui.base.BaseActivity;

/**
 * 归档
 */
public class TimeAxisActivity extends BaseActivity {

    private static final String TAG = TimeAxisActivity.class.getSimpleName();

    private View contentView;
    private TimeAxisTabFragment listFragment;

    private String blogUid;
    /**
     * Starts at 2; the sort menu item switches it between 2 and 1.
     */
    private int sortType = 2;//排序方法
    /**
     * Chosen by applyTheme and used when the options menu is built.
     */
    private int sortIcon;

    @Override
    public void applyTheme(int themeMode) {
        super.applyTheme(themeMode);
        if (themeMode != 1) {
            contentView.setBackgroundColor(getResources().getColor(R.color.white));
            sortIcon = R.drawable.common_sort;
        } else {
            contentView.setBackgroundColor(getResources().getColor(R.color.white_night));
            sortIcon = R.drawable.common_sort_night;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ab_common_fragment_activity;
    }


    @Override
    protected void findViewById() {
        contentView = findViewById(R.id.common_list_content);
    }

    @Override
    protected void initToolbar(Toolbar toolbar) {
        toolbar.setTitle("");
    }

    @Override
    protected void initCenterTitle(TextView textView) {
        textView.setText("归档");
    }


    @Override
    protected void initData(Bundle savedInstanceState) {
        // blogUid is restored only from saved state; otherwise it stays null until setBlogUid is
        // called.
        if (savedInstanceState != null) {
            blogUid = savedInstanceState.getString("blog_uid");
        }
        listFragment = new TimeAxisTabFragment();
        replaceFragment(R.id.common_list_content, listFragment);
    }

    public String getBlogUid() {
        return blogUid;
    }

    public int getSortType() {
        return sortType;
    }

    public void setBlogUid(String blogUid) {
        this.blogUid = blogUid;
    }

    public void setSortType(int sortType) {
        this.sortType = sortType;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The sort item appears only when a blog uid is known at the time the menu is built, and
        // its icon follows the current theme.
        if (!TextUtils.isEmpty(blogUid)) {
            getMenuInflater().inflate(R.menu.menu_contribute_article, menu);
            final MenuItem item = menu.getItem(0);
            item.setIcon(sortIcon);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The item id is menu_item_search, but it acts as the sort toggle: 2 becomes 1, and any
        // other value becomes 2.
        if (item.getItemId() == R.id.menu_item_search) {
            BlogApplication.sinaLogger.logEvent("", "", "BS_CONTENTS_TIMESORT", null);
            if (sortType == 2) {
                sortType = 1;
            } else {
                sortType = 2;
            }
            de.greenrobot.event.EventBus.getDefault().post(new ChangeSortEvent(sortType));
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // sortType is not saved, so a recreated screen falls back to 2.
        if (blogUid != null) {
            outState.putString("blog_uid", blogUid);
        }
    }
}

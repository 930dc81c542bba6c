/*
 * Hosts one of two class-list pages in a single activity. The page is chosen by the WHICH_PAGE_KEY
 * int from saved state or the launching intent, and is either an article class picker or a
 * BlogClassListFragment. initData builds the matching fragment and places it in
 * R.id.class_list_content, and initCenterTitle sets the page title from the same value. When the
 * activity finishes, the current fragment's selection is written into the launching intent and
 * returned as RESULT_OK. Class add, edit and delete events make the current fragment refresh.
 */
package com.sina.sinablog.ui.blogclass;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.sina.sinablog.R;
import com.sina.sinablog.models.event.BlogEvent;
import com.sina.sinablog.ui.base.BaseActivity;
import com.sina.sinablog.ui.base.list.BaseRefreshListFragment;

public class ArticleClassListActivity extends BaseActivity {

    // Below are the pages that this activity contains
    public static final int PAGE_SELECT_CLASS = 1; // select an article class
    public static final int PAGE_PUBLIC_CLASS = 2; // selection page titled with R.string.uc_public

    /**
     * Key under which the page number is read from the launching intent and written to and read
     * from saved state.
     */
    public static final String WHICH_PAGE_KEY = "which_page_bundle_key";

    private LinearLayout classListLayout;

    /**
     * Stays null when whichPage matches neither page constant; then no fragment is shown, the
     * title is empty and finish sets no result.
     */
    private BaseRefreshListFragment currentFragment;

    private int whichPage = PAGE_SELECT_CLASS; // Default to the class selection page

    @Override
    protected void applyTheme(int themeMode) {
        super.applyTheme(themeMode);
        // Mode 1 selects the night background; every other mode uses the day color. This relies on
        // findViewById having already set classListLayout.
        if (themeMode != 1) {
            classListLayout.setBackgroundColor(getResources().getColor(R.color.common_page_bg_space));
        } else {
            classListLayout.setBackgroundColor(getResources().getColor(R.color.common_page_bg_space_night));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_article_class_list;
    }

    @Override
    protected void findViewById() {
        classListLayout = (LinearLayout) findViewById(R.id.article_class_list_layout);
    }

    @Override
    public void finish() {
        // The result is set here, before super.finish(), so the caller receives it. The instanceof
        // checks mean nothing is returned if the fragment is missing or of another type.
        switch (whichPage) {
            case PAGE_SELECT_CLASS:
                if (currentFragment instanceof ArticleClassPickerFragment) {
                    ArticleClassPickerFragment pickerFragment = (ArticleClassPickerFragment)currentFragment;

                    // Reuses the launching Intent, so its other extras go back to the caller, and
                    // putExtra overwrites any starting value stored under the same key.
                    Intent intent = getIntent();
                    // The id comes from the picker's adapter, so it reflects the row the user last
                    // selected, not the id the picker was opened with.
                    intent.putExtra(ArticleClassPickerFragment.KEY_SELECTED_CLASS_ID, pickerFragment.getSelectedClassId());
                    setResult(RESULT_OK, intent);
                }
                break;

            case PAGE_PUBLIC_CLASS:
                if (currentFragment instanceof BlogClassListFragment) {
                    BlogClassListFragment classListFragment = (BlogClassListFragment)currentFragment;

                    Intent intent = getIntent();
                    intent.putExtra("param_selected_position", classListFragment.getSelectedPosition());
                    setResult(RESULT_OK, intent);
                }
                break;

            default:

                break;
        }


        super.finish();
    }

    @Override
    protected void initCenterTitle(TextView centerTitle) {
        String centerTitleText;
        switch (whichPage) {
            case PAGE_SELECT_CLASS:
                centerTitleText = getString(R.string.class_choose_title);
                break;
            case PAGE_PUBLIC_CLASS:
                centerTitleText = getString(R.string.uc_public);
                break;
            default:
                centerTitleText = "";
                break;
        }
        centerTitle.setText(centerTitleText);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Saved state takes priority so the same page comes back after recreation;
        // onSaveInstanceState always writes this key. A fresh start with no extra falls back to
        // the class picker.
        if (savedInstanceState != null) {
            whichPage = savedInstanceState.getInt(WHICH_PAGE_KEY);
        } else {
            whichPage = getIntent().getIntExtra(WHICH_PAGE_KEY, PAGE_SELECT_CLASS);
        }

        switch (whichPage) {
            case PAGE_SELECT_CLASS:
                int defaultSelectedClassId;
                // With no value present, getInt/getIntExtra give 0, the id of the picker's "all"
                // head item.
                if (savedInstanceState != null) {
                    defaultSelectedClassId = savedInstanceState.getInt(ArticleClassPickerFragment.KEY_SELECTED_CLASS_ID);
                } else {
                    defaultSelectedClassId = getIntent().getIntExtra(ArticleClassPickerFragment.KEY_SELECTED_CLASS_ID, 0);
                }
                currentFragment = ArticleClassPickerFragment.newInstance(defaultSelectedClassId);
                break;
            case PAGE_PUBLIC_CLASS:
                currentFragment = BlogClassListFragment.newInstance();
                break;
        }

        // Skipped for an unknown page number, leaving the container empty.
        if (currentFragment != null) {
            replaceFragment(R.id.class_list_content, currentFragment);
        }
    }

    @Override
    protected void initToolbar(Toolbar toolbar) {
        toolbar.setTitle("");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the page choice across recreation; initData reads it back before building the
        // fragment.
        outState.putInt(WHICH_PAGE_KEY, whichPage);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Main-thread EventBus handler. Any of the three class change events reloads the current
     * fragment's list; other event types are ignored.
     */
    public void onEventMainThread(BlogEvent event) {
        if (event == null) {
            return;
        }

        switch (event.eventType) {
            case TYPE_CLASS_ADD:
            case TYPE_CLASS_EDIT:
            case TYPE_CLASS_DELETE:
                if (currentFragment != null) {
                    currentFragment.refresh();
                }
                break;

            default:
                break;
        }
    }

}

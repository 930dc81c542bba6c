/*
 * Hosts SearchMoreUserFragment in the common list content area, with an empty toolbar title and
 * the centered title taken from search_result_all_user. It looks up no views of its own.
 */
package com.sina.sinablog.ui.search;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.sina.sinablog.R;
import com.sina.sinablog.ui.base.BaseActivity;

public class SearchMoreUserActivity extends BaseActivity {

    private static final String TAG = SearchMoreUserActivity.class.getSimpleName();

    @Override
    protected void initToolbar(Toolbar toolbar) {
        toolbar.setTitle("");
    }

    @Override
    protected void applyTheme(int currentTheme) {
        super.applyTheme(currentTheme);
    }

    @Override
    protected void initCenterTitle(TextView textView) {
        super.initCenterTitle(textView);
        textView.setText(getString(R.string.search_result_all_user));
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Each initData call builds a new fragment and replaces whatever the content area holds.
        SearchMoreUserFragment soFragment = new SearchMoreUserFragment();
        replaceFragment(R.id.common_list_content, soFragment);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ab_common_fragment_activity;
    }

    @Override
    protected void findViewById() {

    }
}

/*
 * Hosts the draft list by placing a new DraftListFragment into the common list container when data
 * is initialised, with the draft string as the centred title and the toolbar title left blank.
 */
package com.sina.sinablog.ui.editor;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.sina.sinablog.R;
import com.sina.sinablog.ui.base.BaseActivity;

public class ArticleDraftListActivity extends BaseActivity {
    /**
     * Set in findViewById; applyTheme dereferences it, so it must be bound before any theme is
     * applied.
     */
    private View contentView;
    @Override
    protected int getLayoutId() {
        return R.layout.ab_common_fragment_activity;
    }

    @Override
    protected void initCenterTitle(TextView centerView) {
        centerView.setText(R.string.uc_draft);
    }

    @Override
    protected void initToolbar(Toolbar toolBar) {
        toolBar.setTitle("");
    }

    @Override
    protected void applyTheme(int theme) {
        super.applyTheme(theme);
        // Theme 1 is night; 0 and any other value fall through to the day white background.
        switch (theme) {
            //夜间模式
            case 1:
                contentView.setBackgroundColor(getResources().getColor(R.color.white_night));
                break;
            case 0:
            default:
                contentView.setBackgroundColor(getResources().getColor(R.color.white));
                break;
        }
    }
    @Override
    protected void findViewById() {
        contentView = findViewById(R.id.common_list_content);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        replaceFragment(R.id.common_list_content, new DraftListFragment());

    }
}

/*
 * Hosts an ArticleClassFragment in the shared fragment layout and adds one next-step menu action
 * for the serial application flow. The user picks a blog category inside the fragment. Tapping the
 * menu item reads the fragment's selection and either opens the next application screen with that
 * category or shows a toast asking for a choice. applyTheme depends on contentView, which
 * findViewById assigns.
 */
package com.sina.sinablog.ui.serial;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.ui.ActivityNavigator;
import com.sina.sinablog.ui.base.BaseActivity;
import com.sina.sinablog.utils.ToastUtils;

/**
 * 功能:申请连载,选择博文分类 <br/>
 */
public class SerialApplyClassifyActivity extends BaseActivity {

    private View contentView;

    private ArticleClassFragment fragment;

    @Override
    protected void applyTheme(int themeMode) {
        super.applyTheme(themeMode);
        // Only modes 0 and 1 are handled; any other value leaves the background as the layout set
        // it.
        switch (themeMode) {
            case 0: {
                contentView.setBackgroundColor(0xFFFFFFFF);
            }
            break;
            case 1: {
                contentView.setBackgroundColor(0xFF191919);
            }
            break;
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
        // The toolbar's own title is blanked so the centred title view is the only heading.
        toolbar.setTitle("");
    }

    @Override
    protected void initCenterTitle(TextView title) {
        title.setText(R.string.apply_serial);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The fragment is kept in a field so the menu handler can read its selection later.
        fragment = new ArticleClassFragment();
        replaceFragment(R.id.common_list_content, fragment);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_moduel_editor, menu);
        // The editor menu is reused, and its first item is retitled as the next-step action.
        menu.getItem(0).setTitle(R.string.find_next);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_item_public) {
            // A tap is ignored until the fragment has its adapter. In that case the analytics
            // event is skipped as well.
            if (fragment != null && fragment.getRecyclerAdapter() != null) {
                if (fragment.getSelectedClass() != null) {
                    ActivityNavigator.startSerialApplyWithClass(this, fragment.getSelectedClass());
                } else {
                    ToastUtils.makeShortToast(this, "请选择一个博文分类");
                }
                // The click event is logged whether or not a category was chosen.
                BlogApplication.sinaLogger.onEvent("", "", "BS_APPLY_NOW_NEXT_CLICK", null);
            }
        }
        // The tap is still passed to the superclass, so the base handling runs for every item,
        // this one included.
        return super.onOptionsItemSelected(item);
    }
}

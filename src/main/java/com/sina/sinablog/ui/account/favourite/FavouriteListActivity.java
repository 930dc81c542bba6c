/*
 * Screen shell for the favourites list: it supplies the list layout, puts the favourites string in
 * the centred title and clears the toolbar's own title, while its view lookup and data setup hooks
 * are left empty.
 */
package com.sina.sinablog.ui.account.favourite;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.sina.sinablog.R;
import com.sina.sinablog.ui.base.BaseActivity;

public class FavouriteListActivity extends BaseActivity {

    @Override
    protected void applyTheme(int themeMode) {
        super.applyTheme(themeMode);
    }

    @Override
    protected void initCenterTitle(TextView centerTitleView) {
        centerTitleView.setText(R.string.favourite);
    }

    @Override
    protected void initToolbar(Toolbar toolbar) {
        toolbar.setTitle("");
    }

    @Override
    protected void findViewById() {

    }

    @Override
    protected void initData(Bundle bundle) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_favourite_list;
    }
}

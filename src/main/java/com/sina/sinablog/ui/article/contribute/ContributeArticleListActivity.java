/*
 * Shows the themes an article can be submitted to by placing MyThemeListFragment in the content
 * container. A search menu item opens contribution search for the same article. Both the list and
 * the article id come from the bundle given to initData, which is passed on whole as the
 * fragment's arguments.
 */
package com.sina.sinablog.ui.article.contribute;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.sina.sinablog.R;
import com.sina.sinablog.ui.ActivityNavigator;
import com.sina.sinablog.ui.account.topic.MyThemeListFragment;
import com.sina.sinablog.ui.base.BaseActivity;

/**
 * 投稿列表页
 */
public class ContributeArticleListActivity extends BaseActivity implements View.OnClickListener {

    private View containerView;
    private String articleId;

    @Override
    protected void applyTheme(int mode) {
        super.applyTheme(mode);
        // Other modes leave the container background as it was.
        switch (mode) {
            case 0:
                containerView
                        .setBackgroundColor(getResources().getColor(R.color.window_background));
                break;
            case 1:
                containerView.setBackgroundColor(getResources().getColor(
                        R.color.color_background_night));
                break;
        }

    }

    @Override
    protected void findViewById() {
        containerView = findViewById(R.id.container);
    }

    @Override
    protected void initCenterTitle(TextView title) {
        title.setText(R.string.contribute_list_title);
    }

    @Override
    protected void initData(Bundle saveInstanceState) {
        // Only a non-null bundle builds the list; otherwise no fragment is added and articleId
        // stays null, so search would open with a null id.
        if (null != saveInstanceState) {
            articleId = saveInstanceState.getString("MyTheme_article_id");
            Fragment fragment = new MyThemeListFragment();
            fragment.setArguments(saveInstanceState);
            replaceFragment(R.id.common_list_content, fragment);
        }

    }

    @Override
    protected void initToolbar(Toolbar toolbar) {
        toolbar.setTitle("");

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_article_contribute_list;

    }

    @Override
    public void onClick(View view) {

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        int resId;
        // Mode 0 gets the day menu; every other value falls to the night menu.
        switch (themeMode) {
            case 0:
                resId = R.menu.menu_contribute_article;
                break;
            default:
                resId = R.menu.menu_contribute_article_night;
                break;
        }

        getMenuInflater().inflate(resId, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_item_search) {
            ActivityNavigator.startContributeSearch(this, articleId);
        }

        // Search is launched, and the item is still passed on to the base class.
        return super.onOptionsItemSelected(item);
    }
}

/*
 * Hosts the browsing-history list and lets the user wipe it. findViewById places a new
 * ArticleHistoryFragment in the history container and keeps a reference to it. The clear-all menu
 * item opens a confirm dialog. Its sure button deletes every history row for the logged-in uid,
 * then has that same fragment reload from page zero.
 */
package com.sina.sinablog.ui.article;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.customview.dialog.CommonDialog;
import com.sina.sinablog.database.ArticleHistoryTable;
import com.sina.sinablog.ui.base.BaseActivity;

/**
 * 用户可清除本地浏览历史
 */

public class ArticleHistoryActivity extends BaseActivity {
    /**
     * Assigned in findViewById and used by the clear dialog, so the refresh reaches the fragment
     * instance that was committed.
     */
    private ArticleHistoryFragment historyFragment;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_article_history;
    }

    @Override
    protected void findViewById() {
        historyFragment = new ArticleHistoryFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.history_container, historyFragment).commit();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initToolbar(Toolbar toolbar) {
        // Empties the toolbar's own title; the heading "浏览历史" (browsing history) shows in the
        // centered text view instead.
        toolbar.setTitle("");
    }

    @Override
    protected void initCenterTitle(TextView centerTv) {
        centerTv.setText("浏览历史");
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_article_history, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_item_clear_all) {
            showClearDialog();
        }
        // The clear-all item is not consumed here; the selection still passes to the superclass
        // handler.
        return super.onOptionsItemSelected(item);
    }

    private void showClearDialog() {
        final CommonDialog confirmDialog = new CommonDialog(this, themeMode);
        confirmDialog.setMessage("您确定要清除全部浏览历史吗？");
        confirmDialog.setLeftButtonText("取消");
        confirmDialog.setRightButtonText("确定");
        confirmDialog.setClickCallbackListener(new CommonDialog.ClickCallbackListener() {
            @Override
            public void fromCancel(CommonDialog dialog) {
                confirmDialog.dismiss();
            }

            @Override
            public void fromSure(CommonDialog dialog) {
                // Rows are deleted before refresh so the reload reads the emptied table; false is
                // passed for withLoading.
                ArticleHistoryTable.deleteByUserId(BlogApplication.getInstance().getLoginUid());
                historyFragment.refresh(false);
                confirmDialog.dismiss();

            }
        });
        confirmDialog.show();
    }
}

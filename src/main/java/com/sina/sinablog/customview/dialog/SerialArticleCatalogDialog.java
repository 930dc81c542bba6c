/*
 * Shows the serial article catalog inside a dialog. obtainView inflates a layout holding the list
 * fragment and finds that fragment in the host activity's fragment manager. show hands the catalog
 * parameters and the sort direction from construction to the fragment before displaying. Theme
 * changes recolour the root view and the fragment's adapter, and dismiss asks the fragment to save
 * its read state.
 */
package com.sina.sinablog.customview.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.sina.sinablog.R;
import com.sina.sinablog.ui.base.BaseActivity;
import com.sina.sinablog.ui.serial.SerialArticleListFragment;

public class SerialArticleCatalogDialog extends AnimationDialog {
    private SerialArticleListFragment mFragment;
    private View parent;
    private boolean indexSequencePositive;

    public SerialArticleCatalogDialog(final Activity context, int theme, boolean indexSequencePositive) {
        super(context, theme);
        this.indexSequencePositive = indexSequencePositive;
    }

    @Override
    public void applyTheme(int theme) {

        // 0: day theme, 1: night theme
        switch (theme) {
            case 0:
                parent.setBackgroundColor(0xffffffff);
                break;
            case 1:
                parent.setBackgroundColor(0xff191919);
                break;
        }
    }

    public void changeThemeMode(int theme) {
        applyTheme(theme);
        if (mFragment != null && mFragment.getRecyclerAdapter() != null) {
            mFragment.getRecyclerAdapter().applyThemeMode(theme);
        }
    }

    @Override
    public void dismiss() {
        // The read state is saved after the base dismiss runs, for every path that dismisses this
        // dialog.
        super.dismiss();
        if (mFragment != null)
            mFragment.saveReadState();
    }

    @Override
    protected View obtainView(Context context) {
        parent = LayoutInflater.from(context).inflate(R.layout.dialog_layout_serial_article_catalog, null);
        // The context must be a BaseActivity for this cast; if the fragment is not found, show and
        // theme changes skip it.
        mFragment = (SerialArticleListFragment) ((BaseActivity) context).getSupportFragmentManager().findFragmentById(R.id.frag_serial_article_list);
        return parent;
    }

    /**
     * animate is not read here; the parameterless show decides how the dialog appears.
     */
    public void show(boolean animate, String classificationId, String sortOrder, String label, String uid, int serialCount) {
        if (mFragment != null) {
            mFragment.bindClassification(classificationId, sortOrder, label, uid, serialCount, indexSequencePositive);
        }
        show();
    }
}

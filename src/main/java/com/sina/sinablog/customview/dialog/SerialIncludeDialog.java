/*
 * Shows a serial list fragment inside a dialog with a title, a divider and a reminder line.
 * obtainView caches these views and finds the fragment in the host activity's fragment manager.
 * applyTheme recolours the views for day or night, and changeThemeMode also passes the theme to
 * the fragment's adapter. show gives the fragment the blog uid, classification id and current
 * article id before the dialog appears.
 */
package com.sina.sinablog.customview.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sina.sinablog.R;
import com.sina.sinablog.ui.account.serial.MySerialListFragment;
import com.sina.sinablog.ui.base.BaseActivity;

public class SerialIncludeDialog extends AnimationDialog {
    private MySerialListFragment mFragment;
    private View parent;
    private TextView tvTitle, tv_reopen_remind;

    private View divider;

    public SerialIncludeDialog(Activity context, int theme) {
        super(context, theme);
    }

    /**
     * Values other than 0 and 1 leave all colours unchanged; all four views come from obtainView,
     * so it must have run first.
     */
    @Override
    public void applyTheme(int theme) {
        // 0: day theme, 1: night theme
        switch (theme) {
            case 0:
                parent.setBackgroundColor(0xffffffff);
                tvTitle.setTextColor(0xff333333);
                divider.setBackgroundColor(0xffeeeeee);
                tv_reopen_remind.setTextColor(0xff999999);
                break;
            case 1:
                parent.setBackgroundColor(0xff191919);
                tvTitle.setTextColor(0xff808080);
                divider.setBackgroundColor(0xff2e2e2e);
                tv_reopen_remind.setTextColor(0xff666666);
                break;
        }
    }

    public void changeThemeMode(int theme) {
        applyTheme(theme);
        // The adapter may be null before the fragment has set it up, and then only the dialog's
        // own views are recoloured.
        if (mFragment != null && mFragment.getRecyclerAdapter() != null) {
            mFragment.getRecyclerAdapter().setThemeMode(theme);
        }
    }

    @Override
    protected View obtainView(Context context) {
        parent = LayoutInflater.from(context).inflate(R.layout.dialog_layout_serial_include, null);
        tvTitle = (TextView) parent.findViewById(R.id.include_title);
        tv_reopen_remind = (TextView) parent.findViewById(R.id.tv_reopen_remind);
        divider = parent.findViewById(R.id.divider);
        // Requires a BaseActivity context; a missing fragment leaves mFragment null, and show and
        // changeThemeMode then skip it.
        mFragment = (MySerialListFragment) ((BaseActivity) context).getSupportFragmentManager().findFragmentById(R.id.frag_my_serial_list);
        return parent;
    }

    /**
     * animate is not used; the parameters go to the fragment before show so the list has them when
     * the dialog opens.
     */
    public void show(boolean animate, String blogUid, int classificationId, String currentArticleId) {
        if (mFragment != null) {
            mFragment.updateParams(blogUid, classificationId, currentArticleId);
        }
        show();
    }
}

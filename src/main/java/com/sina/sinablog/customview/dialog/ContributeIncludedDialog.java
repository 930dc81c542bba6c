/*
 * A dialog that holds a theme list fragment, found in the hosting activity, and passes it an
 * article. show(boolean, Article) gives the article to that fragment and posts an
 * IncludeRefreshEvent before it shows the dialog. The create button opens theme creation through
 * ActivityNavigator. changeThemeMode recolors both the dialog and the fragment's list adapter.
 */
package com.sina.sinablog.customview.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sina.sinablog.R;
import com.sina.sinablog.models.event.IncludeRefreshEvent;
import com.sina.sinablog.models.jsonui.Article;
import com.sina.sinablog.ui.ActivityNavigator;
import com.sina.sinablog.ui.account.topic.MyThemeListFragment;
import com.sina.sinablog.ui.base.BaseActivity;
import com.sina.sinablog.ui.base.list.BaseRefreshListFragment;

import de.greenrobot.event.EventBus;

public class ContributeIncludedDialog extends AnimationDialog implements View.OnClickListener {

    private View parent;
    private MyThemeListFragment mFragment;
    private View divider;
    private TextView tvCreate;
    private TextView tvTitle;

    public ContributeIncludedDialog(Activity activity, int themeMode) {
        super(activity, themeMode);
    }

    /**
     * Only modes 0 and 1 recolor the views, and any other value leaves them as they are. It uses
     * the views found in obtainView, so it must not run before that.
     */
    @Override
    public void applyTheme(int themeMode) {
        switch (themeMode) {
            case 0:
                parent.setBackgroundColor(0xffffffff);
                tvTitle.setTextColor(0xff333333);
                tvCreate.setTextColor(0xff434343);
                divider.setBackgroundColor(0xffeeeeee);
                break;
            case 1:
                parent.setBackgroundColor(0xff191919);
                tvTitle.setTextColor(0xff808080);
                tvCreate.setTextColor(0xff666666);
                divider.setBackgroundColor(0xff2e2e2e);
                break;
        }
    }

    /**
     * Recolors the dialog, then passes the mode to the fragment's list adapter. The null checks
     * skip that step when obtainView found no fragment or the fragment has no adapter yet.
     */
    public void changeThemeMode(int themeMode) {
        applyTheme(themeMode);
        BaseRefreshListFragment fragment = this.mFragment;
        if (fragment != null && fragment.getRecyclerAdapter() != null) {
            this.mFragment.getRecyclerAdapter().setThemeMode(themeMode);
        }
    }

    @Override
    protected View obtainView(Context context) {
        parent = LayoutInflater.from(context).inflate(R.layout.dialog_layout_reader_include, null);
        tvCreate = (TextView) parent.findViewById(R.id.tv_create);
        tvCreate.setOnClickListener(this);
        tvTitle = (TextView) parent.findViewById(R.id.include_title);
        divider = parent.findViewById(R.id.divider);
        // The cast needs the context to be a BaseActivity. The lookup gives null when the activity
        // holds no fragment with that id, and show and changeThemeMode check for that.
        mFragment = (MyThemeListFragment) ((BaseActivity) context).getSupportFragmentManager().findFragmentById(R.id.frag_my_theme_list);
        return parent;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.tv_create:
                ActivityNavigator.startThemeCreateFromList(v.getContext(), mFragment);
                break;
        }
    }

    /**
     * The article reaches the fragment before the refresh event is posted. The dialog is shown
     * even when no fragment was found.
     */
    public void show(boolean isIncluded, Article article) {
        if (mFragment != null) {
            mFragment.updateArticle(article);
            EventBus.getDefault().post(new IncludeRefreshEvent());
        }
        show();
    }
}

/*
 * Shows the local article list in a swipe-menu list and keeps it in step with edits.
 * setupRecyclerView builds an ArticleListAdapter and registers it as both the row-tap handler and
 * the menu-item handler. It also gives every row one delete item, 92 dp wide, with the accent
 * color and delete icon. Article edit and local-delete events reload the adapter from the table,
 * and a FinishNoPublishEvent closes the hosting activity. The onEventMainThread methods follow the
 * event bus naming for delivery on the main thread.
 */
package com.sina.sinablog.ui.article;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.BounceInterpolator;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.sina.sinablog.R;
import com.sina.sinablog.customview.swipemenu.SwipeMenu;
import com.sina.sinablog.customview.swipemenu.SwipeMenuCreator;
import com.sina.sinablog.customview.swipemenu.SwipeMenuItem;
import com.sina.sinablog.customview.swipemenu.SwipeMenuRecyclerView;
import com.sina.sinablog.models.event.ArticleEvent;
import com.sina.sinablog.models.event.EventType;
import com.sina.sinablog.models.event.FinishNoPublishEvent;
import com.sina.sinablog.ui.base.BaseFragment;

public class ArticleListFragment extends BaseFragment {
    private SwipeMenuRecyclerView recyclerView;

    private ArticleListAdapter adapter;

    public static ArticleListFragment newInstance() {
        return new ArticleListFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_article_list;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void applyTheme(int theme) {

    }

    @Override
    protected void initView(View layout) {
        recyclerView = (SwipeMenuRecyclerView) layout.findViewById(R.id.recycler_view);
        setupRecyclerView(recyclerView);
    }

    private int dpToPx(int dp) {
        // Converts dp to pixels with the display density; for example, 92 dp at density 2.0 gives
        // 184 px, truncated to int.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private void setupRecyclerView(SwipeMenuRecyclerView swipeRecyclerView) {
        adapter = new ArticleListAdapter(getActivity(), swipeRecyclerView, themeMode);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        swipeRecyclerView.setLayoutManager(layoutManager);
        swipeRecyclerView.setHasFixedSize(true);
        swipeRecyclerView.setAdapter(adapter);
        swipeRecyclerView.setOnSwipeMenuItemClick(adapter);
        swipeRecyclerView.setMenuCreator(new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // The menu item is built with the application context rather than the activity.
                Context context = getActivity().getApplicationContext();
                SwipeMenuItem item = new SwipeMenuItem(context);
                item.setBackground(new ColorDrawable(getResources().getColor(R.color.color_accent)));
                final int w = dpToPx(92);
                item.setWidth(w);
                item.setIcon(R.mipmap.article_del);
                menu.addMenuItem(item);
            }
        });
        recyclerView.setOnMenuItemClickListener(adapter);
        recyclerView.setOnSwipeListener(new SwipeMenuRecyclerView.OnSwipeListener() {
            @Override
            public void onSwipeStart(int adapterPosition) {

            }

            @Override
            public void onSwipeEnd(int adapterPosition) {

            }
        });
        recyclerView.setCloseInterpolator(new BounceInterpolator());
    }

    @Override
    public void onDestroy() {
        if (recyclerView != null) {
            // Removes the adapter as menu listener before destruction, so the list no longer calls
            // into it.
            recyclerView.setOnMenuItemClickListener(null);
        }
        super.onDestroy();
    }

    public void onEventMainThread(ArticleEvent event) {
        // Events that arrive before initView has built the adapter are ignored.
        if (adapter == null || event == null) {
            return;
        }
        EventType eventType = event.eventType;
        if (eventType == EventType.TYPE_ARTICLE_EDIT || eventType == EventType.TYPE_ARTICLE_LOCAL_DEL) {
            adapter.loadLocalArticles();
        }
    }

    public void onEventMainThread(FinishNoPublishEvent event) {
        if (getActivity() != null)
            getActivity().finish();
    }
}

package com.sina.sinablog.customview.swipemenu;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.sina.sinablog.ui.base.BaseViewHolder;
import com.sina.sinablog.ui.base.list.BaseRecyclerAdapter;

/**
 * Load-more list adapter whose rows carry the swipe menu that the list's SwipeMenuCreator builds.
 */
public abstract class SwipeMenuLoadMoreAdapter<T> extends BaseRecyclerAdapter<BaseViewHolder, T>
        implements SwipeMenuView.OnSwipeItemClickListener {

    protected final SwipeMenuRecyclerView recyclerView;

    public SwipeMenuLoadMoreAdapter(Context context, SwipeMenuRecyclerView recyclerView, int themeMode) {
        super(context, themeMode);
        this.recyclerView = recyclerView;
    }

    public abstract BaseViewHolder onCreateWrapViewHolder(View itemView, int viewType);

    public abstract void onBindWrapViewHolder(RecyclerView.ViewHolder holder, int position);

    @Override
    public BaseViewHolder obtainViewHolder(View itemView, int viewType) {
        return onCreateWrapViewHolder(SwipeMenuRecyclerViewAdapter.wrap(context, recyclerView, itemView, viewType, this),
                viewType);
    }

    @Override
    public void handlerViewHolder(BaseViewHolder holder, int position) {
        if (holder.itemView instanceof SwipeMenuLayout) {
            ((SwipeMenuLayout) holder.itemView).closeMenu();
            ((SwipeMenuLayout) holder.itemView).setPosition(holder);
        }
        onBindWrapViewHolder(holder, position);
    }

    @Override
    public void onItemClick(SwipeMenuView view, SwipeMenu menu, int index) {
        SwipeMenuRecyclerViewAdapter.onMenuClick(recyclerView, view, menu, index);
    }
}

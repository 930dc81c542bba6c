package com.sina.sinablog.customview.swipemenu;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Adapter whose rows of the types that needMenu accepts are wrapped with the swipe menu that the
 * list's SwipeMenuCreator builds.
 */
public abstract class SwipeMenuRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements SwipeMenuView.OnSwipeItemClickListener {

    protected final Context context;
    protected final SwipeMenuRecyclerView recyclerView;

    public SwipeMenuRecyclerViewAdapter(Context context, SwipeMenuRecyclerView recyclerView) {
        this.context = context;
        this.recyclerView = recyclerView;
    }

    public abstract View onCreateItemView(ViewGroup parent, int viewType);

    public abstract RecyclerView.ViewHolder onCreateWrapViewHolder(View view, int viewType);

    public abstract void onBindWrapViewHolder(RecyclerView.ViewHolder holder, int position);

    public boolean needMenu(int viewType) {
        return true;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = onCreateItemView(parent, viewType);
        if (needMenu(viewType)) {
            itemView = wrap(context, recyclerView, itemView, viewType, this);
        }
        return onCreateWrapViewHolder(itemView, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.itemView instanceof SwipeMenuLayout) {
            ((SwipeMenuLayout) holder.itemView).closeMenu();
            ((SwipeMenuLayout) holder.itemView).setPosition(holder);
        }
        onBindWrapViewHolder(holder, position);
    }

    @Override
    public void onItemClick(SwipeMenuView view, SwipeMenu menu, int index) {
        onMenuClick(recyclerView, view, menu, index);
    }

    static SwipeMenuLayout wrap(Context context, SwipeMenuRecyclerView recyclerView, View itemView, int viewType,
                                SwipeMenuView.OnSwipeItemClickListener listener) {
        SwipeMenu menu = new SwipeMenu(context);
        menu.setViewType(viewType);
        if (recyclerView.getMenuCreator() != null) {
            recyclerView.getMenuCreator().create(menu);
        }
        SwipeMenuView menuView = new SwipeMenuView(menu);
        menuView.setOnSwipeItemClickListener(listener);
        return new SwipeMenuLayout(itemView, menuView, recyclerView.getCloseInterpolator(), null);
    }

    /** Tells the list's menu listener; the row closes unless the listener keeps it open. */
    static void onMenuClick(SwipeMenuRecyclerView recyclerView, SwipeMenuView view, SwipeMenu menu, int index) {
        boolean keepOpen = false;
        SwipeMenuRecyclerView.OnMenuItemClickListener listener = recyclerView.getOnMenuItemClickListener();
        if (listener != null && view.getPosition() != null) {
            keepOpen = listener.onMenuItemClick(view.getPosition().getAdapterPosition(), menu, index);
        }
        SwipeMenuLayout touchView = recyclerView.getTouchView();
        if (touchView != null && !keepOpen) {
            touchView.smoothCloseMenu();
        }
    }
}

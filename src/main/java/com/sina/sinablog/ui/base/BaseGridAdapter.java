/*
 * Inflates each grid cell from getItemLayoutId and wraps it with obtainViewHolder, and sizes cells
 * through a span lookup installed on attach. A cell for which needJoinCell is true takes the full
 * row width; every other cell takes one span.
 */
package com.sina.sinablog.ui.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for grids whose rows may hold a joined cell: a cell for which needJoinCell holds spans
 * the whole row of the GridLayoutManager (a section header over the pictures, for example).
 */
public abstract class BaseGridAdapter<VH extends BaseViewHolder, T> extends RecyclerView.Adapter<BaseViewHolder> {

    /**
     * Starts empty, so getItemCount is 0 until setData is called.
     */
    private List<T> data = new ArrayList<>();

    public abstract int getItemLayoutId(int viewType);

    public abstract VH obtainViewHolder(View itemView, int viewType);

    public boolean needJoinCell(int position) {
        return false;
    }

    public void setData(List<T> list) {
        // Keeps the caller's list itself, so later changes to that list show up here; a null list
        // becomes empty. It does not notify the view, so the caller refreshes it.
        data = list == null ? new ArrayList<T>() : list;
    }

    public T getItem(int position) {
        return position >= 0 && position < data.size() ? data.get(position) : null;
    }

    public int getDataSize() {
        return data.size();
    }

    @Override
    public int getItemCount() {
        return getDataSize();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return obtainViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(getItemLayoutId(viewType), parent, false), viewType);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The lookup is installed only if a GridLayoutManager is already set when the adapter is
        // attached; with a layout manager of any other kind needJoinCell has no effect.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) recyclerView.getLayoutManager();
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // With a span count of 3, a joined cell takes all 3 spans and fills its row,
                    // while a normal cell takes 1, so three normal cells share a row.
                    return needJoinCell(position) ? grid.getSpanCount() : 1;
                }
            });
        }
    }
}

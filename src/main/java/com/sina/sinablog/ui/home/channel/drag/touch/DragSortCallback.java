/*
 * Drives drag-to-reorder for a RecyclerView through ItemTouchHelper. Swipe and long-press start
 * are both off, so a drag begins only when code calls startDrag on the helper. Positions added to
 * lockedPositions can neither be picked up nor dropped onto, and drags between items of different
 * view types are refused. Each accepted step goes to the adapter if it implements
 * ItemMoveListener, and holders that implement DragStateListener are told when a drag starts and
 * ends.
 */
package com.sina.sinablog.ui.home.channel.drag.touch;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Item拖动实现
 */
public class DragSortCallback extends ItemTouchHelper.Callback {

    // 记录拖动过程中最后一次停留的位置
    private int lastDragPosition;

    /**
     * Positions that may not move or receive a moved item; duplicates are allowed, and contains
     * compares the boxed values by equality.
     */
    private List<Integer> lockedPositions = new ArrayList<>();

    public void addLockedPosition(Integer position) {
        lockedPositions.add(position);
    }

    public void clearLockedPositions() {
        lockedPositions.clear();
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Runs when the drag ends or is cancelled, before the base class resets the view.
        if (viewHolder instanceof DragStateListener) {
            ((DragStateListener) viewHolder).onDragCleared();
        }
        super.clearView(recyclerView, viewHolder);
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        lastDragPosition = viewHolder.getLayoutPosition();

        // A locked item gets no drag or swipe direction, so ItemTouchHelper never lifts it.
        if(lockedPositions.contains(lastDragPosition)) {
            return makeMovementFlags(0, 0);
        }

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        int dragFlags;
        if(layoutManager instanceof GridLayoutManager || layoutManager instanceof StaggeredGridLayoutManager) {
            // Grid布局时，获取上下左右 4个 方向的拖动操作
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        } else {
            // 列表布局时，获取上下 2个 方向的拖动操作
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        }
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {}

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // 不同type的ViewHolder之间不允许拖动
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }
        // The drop target is checked by adapter position, while the picked item was checked by
        // layout position in getMovementFlags.
        int targetPosition = target.getAdapterPosition();
        if(lockedPositions.contains(targetPosition)) {
            return false;
        }
        // 向自定义adapter回调原始位置
        if (recyclerView.getAdapter() instanceof ItemMoveListener) {
            ((ItemMoveListener) recyclerView.getAdapter()).onItemMoved(source.getAdapterPosition(), target.getAdapterPosition());
        }
        // Returning true tells ItemTouchHelper the step was taken, even when no ItemMoveListener
        // adapter received it.
        return true;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // 拖动开始时
        if ((actionState != ItemTouchHelper.ACTION_STATE_IDLE) && (viewHolder instanceof DragStateListener)) {
            ((DragStateListener) viewHolder).onDragSelected();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }



}

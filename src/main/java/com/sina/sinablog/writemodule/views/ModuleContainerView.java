/*
 * RecyclerView for the module list. On construction it attaches a touch helper built from
 * ModuleItemTouchCallback, and it forwards mode changes to a ModuleListAdapter. The drag and swipe
 * flags, the DragListener and grayBackground are stored here, with getters for the first three.
 * The view repaints its own background on each layout and invalidate.
 */
package com.sina.sinablog.writemodule.views;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.sina.sinablog.writemodule.R;
import com.sina.sinablog.writemodule.ui.ModuleListAdapter;
import com.sina.sinablog.writemodule.views.helper.ItemTouchHelper;

public class ModuleContainerView extends RecyclerView {

    /**
     * By default dragging is allowed and swiping is not.
     */
    boolean canDrag = true;
    boolean canSwipe = false;

    w dragHolder;

    public ModuleContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    public ModuleContainerView(Context context) {
        this(context, null);
    }

    public ModuleContainerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        // The callback receives this view, and each instance attaches its helper once.
        ItemTouchHelper touchHelper = new ItemTouchHelper(new ModuleItemTouchCallback(this));
        touchHelper.attachToRecyclerView(this);
    }

    final void resetAdapterMode() {
        // Each mode method does nothing unless the adapter is a ModuleListAdapter. It passes the
        // layout manager along, and resetAdapterMode passes -1 as its int argument.
        if (getAdapter() != null && getAdapter() instanceof ModuleListAdapter) {
            ((ModuleListAdapter) getAdapter()).setModeDefault(getLayoutManager(), -1);
        }
    }

    final void setModeDrag(int modeDrag) {
        if (getAdapter() != null && getAdapter() instanceof ModuleListAdapter) {
            ((ModuleListAdapter) getAdapter()).setModeDrag(getLayoutManager(), modeDrag);
        }
    }

    final void setModeSwipe(int modeSwipe) {
        if (getAdapter() != null && getAdapter() instanceof ModuleListAdapter) {
            ((ModuleListAdapter) getAdapter()).setModeSwipe(getLayoutManager(), modeSwipe);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        return super.onTouchEvent(e);
    }

    public boolean getCanDrag() {
        return canDrag;
    }

    public void setCanDrag(boolean canDrag) {
        this.canDrag = canDrag;
    }

    public boolean getCanSwipe() {
        return canSwipe;
    }

    public void setCanSwipe(boolean canSwipe) {
        this.canSwipe = canSwipe;
    }

    /**
     * onItemMoved carries the start and end positions of a move; onItemSwiped carries a position
     * and a direction.
     */
    public interface DragListener {
        void onItemMoved(int start, int end);

        void onItemSwiped(int position, int direction);
    }

    DragListener dragListener;

    public DragListener getDragListener() {
        return dragListener;
    }

    public void setDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    boolean grayBackground;

    @Override
    public void invalidate() {
        updateBackground();
        super.invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        updateBackground();
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * With no children the background is left untouched; otherwise grayBackground chooses between
     * the two colour resources. Because invalidate and onLayout both call it, the colour follows
     * the flag without a separate refresh.
     */
    public void updateBackground() {
        if (getChildCount() > 0) {
            if (grayBackground) {
                setBackgroundResource(R.color.c_f3f3f3);
            } else {
                setBackgroundResource(R.color.c_fdfdfd);
            }
        }
    }

}

/*
 * A RecyclerView whose items are rearranged by long-press drag and, when enabled, removed by
 * horizontal swipe, through an ItemTouchHelper attached in the constructor. The first and last
 * adapter positions are pinned: they can neither move nor be dropped onto. Moves and removals are
 * applied to the adapter when it is a ModuleAdapter, then reported to an optional DragListener.
 * During a drag the adapter is put into drag mode and the dragged AutoScaleAbs item collapses.
 * clearView returns the adapter to common mode and expands that same item.
 */
package com.sina.sinablog.customview;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.sina.sinablog.customview.AutoView.AutoScaleAbs;
import com.sina.sinablog.ui.article.writemodule.ModuleAdapter;

/**
 * 支持拖动
 */
public class ModuleContainerView extends RecyclerView {
    /**
     * The callback reads this on each gesture, so a change takes effect on the next long press.
     * Long-press drag is allowed by default.
     */
    private boolean isCanDrag=true;
    /**
     * Swipe is off by default; when it is on, a horizontal swipe removes the item.
     */
    private boolean isCanSwipe=false;

    private DragListener mDragListener;
    /**
     * True between the start of a drag and the return to the idle state.
     */
    private boolean isDrag;
    /**
     * Holder whose item collapsed at drag start, kept so that clearView can expand the same item
     * and then release it.
     */
    private ViewHolder mDragedHolder;

    public ModuleContainerView(Context context) {
        this(context, null);
    }

    public ModuleContainerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ModuleContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        ItemTouchHelper mContainerTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public boolean isLongPressDragEnabled() {
                return isCanDrag;
            }

            @Override
            public boolean isItemViewSwipeEnabled() {
                return isCanSwipe;
            }

            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Returning 0 disables both drag and swipe for the first item. The last item is
                // pinned the same way when an adapter is set.
                if (viewHolder.getAdapterPosition() == 0)
                    return 0;
                if (getAdapter() != null && viewHolder.getAdapterPosition() == getAdapter().getItemCount() - 1)
                    return 0;
                // Drag moves up or down, and swipe goes toward the start or the end.
                return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.START | ItemTouchHelper.END);
            }

            @Override
            public boolean canDropOver(RecyclerView recyclerView, ViewHolder current, ViewHolder target) {
                // Pinned items also refuse to be drop targets, so nothing can be moved before the
                // first item or after the last. With 5 items, targets at positions 0 and 4 are
                // rejected.
                int position = target.getAdapterPosition();
                if (position == 0)
                    return false;
                if (position == getAdapter().getItemCount() - 1)
                    return false;
                return super.canDropOver(recyclerView, current, target);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder from,
                                  RecyclerView.ViewHolder to) {

                // The adapter reorders its data before the listener is told. The returned
                // isCanDrag tells ItemTouchHelper whether the move happened.
                int fromPos = from.getAdapterPosition();
                int toPos = to.getAdapterPosition();
                if (getAdapter() != null && getAdapter() instanceof ModuleAdapter) {
                    ((ModuleAdapter) getAdapter()).moveItem(fromPos, toPos);
                }
                if (mDragListener != null)
                    mDragListener.onDrag(fromPos, toPos);
                return isCanDrag;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // The adapter removes the item before the listener is told.
                int position = viewHolder.getAdapterPosition();
                if (getAdapter() != null && getAdapter() instanceof ModuleAdapter) {
                    ((ModuleAdapter) getAdapter()).removeItem(position);
                }

                if (mDragListener != null)
                    mDragListener.onDismiss(viewHolder.getAdapterPosition(), direction);

            }


            @Override
            public void onSelectedChanged(ViewHolder viewHolder, int actionState) {
                super.onSelectedChanged(viewHolder, actionState);
                // In the idle state the holder may be null, so that branch only resets isDrag.
                switch (actionState) {
                    case ItemTouchHelper.ACTION_STATE_DRAG:
                        isDrag = true;
                        // The adapter switches to drag mode for the picked position, and then the
                        // item collapses through onMoveStart.
                        setModeDrag(viewHolder.getAdapterPosition());
                        mDragedHolder=viewHolder;
                        if (mDragedHolder!=null&&mDragedHolder.itemView instanceof AutoScaleAbs){
                            ((AutoScaleAbs)mDragedHolder.itemView).onMoveStart();
                        }
                        break;
                    case ItemTouchHelper.ACTION_STATE_IDLE:
                        isDrag = false;
                        break;
                    case ItemTouchHelper.ACTION_STATE_SWIPE:

                        // A swipe changes only the adapter mode; no collapse animation runs.
                        setModeSwipe(viewHolder.getAdapterPosition());
                        break;
                }
            }

            @Override
            public void clearView(RecyclerView recyclerView, ViewHolder viewHolder) {
                // Runs when a drag or swipe ends. The adapter returns to common mode with -1
                // passed as the position. Only a drag leaves mDragedHolder set, so only a dragged
                // item is expanded again.
                super.clearView(recyclerView, viewHolder);
                setModeCommon();
                if (mDragedHolder!=null&&mDragedHolder.itemView instanceof AutoScaleAbs){
                    ((AutoScaleAbs)mDragedHolder.itemView).onMoveEnd();
                    mDragedHolder=null;
                }

            }
        });
        mContainerTouchHelper.attachToRecyclerView(this);
    }
    /**
     * Each mode helper acts only when the adapter is a ModuleAdapter, and passes the layout
     * manager along with the position.
     */
    private void setModeCommon(){

        if (getAdapter() != null && getAdapter() instanceof ModuleAdapter) {
            ((ModuleAdapter) getAdapter()).setCommonMode(getLayoutManager(),-1);
        }
    }
    private void setModeDrag(int position){

        if (getAdapter() != null && getAdapter() instanceof ModuleAdapter) {
            ((ModuleAdapter) getAdapter()).setDragMode(getLayoutManager(),position);
        }
    }
    private void setModeSwipe(int position){
        if (getAdapter() != null && getAdapter() instanceof ModuleAdapter) {
            ((ModuleAdapter) getAdapter()).setSwipeMode(getLayoutManager(),position);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {


        return super.onTouchEvent(e);
    }

    public boolean isCanDrag() {
        return isCanDrag;
    }

    public void setCanDrag(boolean canDrag) {
        isCanDrag = canDrag;
    }

    public boolean isCanSwipe() {
        return isCanSwipe;
    }

    public void setCanSwipe(boolean canSwipe) {
        isCanSwipe = canSwipe;
    }

    /**
     * Called after the ModuleAdapter, when one is set, has applied the move or removal.
     */
    public interface DragListener {
        void onDrag(int fromPos, int toPos);

        void onDismiss(int position, int direction);
    }

    public DragListener getDragListener() {
        return mDragListener;
    }

    public void setDragListener(DragListener dragListener) {
        mDragListener = dragListener;
    }



    @Override
    public void invalidate() {
        changeBackground();
        super.invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        changeBackground();
        super.onLayout(changed, l, t, r, b);

    }


    public void changeBackground() {
        if (getChildCount() <= 0)
            return;
    }

}

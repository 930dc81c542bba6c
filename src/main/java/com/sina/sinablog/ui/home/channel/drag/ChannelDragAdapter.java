/*
 * Drives the channel-sorting grid, where row 0 is a header with a complete button and a close
 * icon, and every later row shows the data item one index lower. A long press on a channel enters
 * drag mode: it sets the shared isDragging flag, starts each visible label's shake animator and
 * hands the holder to the ItemTouchHelper, whose moves come back through onItemMoved to reorder
 * the backing list. In drag mode a tap on a channel may slide a snapshot of it toward a target
 * slot instead of reporting a click. The complete button, the close icon or endDragIfActive leave
 * drag mode by ending the animators and rebinding every row. Outside drag mode a tap reports the
 * data index to the ItemClickListener, and the header buttons call onPopupDismiss, which the owner
 * overrides together with getRecyclerView.
 */
package com.sina.sinablog.ui.home.channel.drag;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;

import com.sina.sinablog.R;
import com.sina.sinablog.models.jsonui.topic.ChannelTag;
import com.sina.sinablog.ui.base.list.BaseRecyclerAdapter;
import com.sina.sinablog.ui.base.BaseViewHolder;
import com.sina.sinablog.ui.home.channel.drag.touch.DragStateListener;
import com.sina.sinablog.ui.home.channel.drag.touch.ItemMoveListener;

import androidx.core.view.MotionEventCompat;

import java.util.List;

/**
 * Header taps reach holderOnClickListener through the listener passed to HeaderHolder, while
 * ChannelHolder calls this adapter's methods directly from its own click, long-click and touch
 * handlers.
 */
public class ChannelDragAdapter extends BaseRecyclerAdapter<BaseViewHolder, ChannelTag> implements ItemMoveListener, BaseViewHolder.ViewHolderClickListener<BaseViewHolder> {

    /**
     * getItemViewType only yields TYPE_HEADER for row 0 and TYPE_ITEM for every other row;
     * TYPE_EXTRA is also checked by the popup's span lookup.
     */
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_ITEM = 1;
    public static final int TYPE_FOOTER = 2;
    public static final int TYPE_EXTRA = 3;

    /**
     * Length in milliseconds of the snapshot's slide in animateBackToSlot.
     */
    private static final long ANIMATION_DURATION = 360;

    /**
     * Extra channels counted after the sortable rows in getDataSize and appended to the saved list
     * by the popup; when null they add nothing.
     */
    private List<ChannelTag> myChannels;

    private LayoutInflater inflater;
    private ItemClickListener clickListener;//点击监听事件

    private ItemTouchHelper touchHelper;
    private Context context;
    /**
     * 0 selects day colors; any other value selects night colors, both in binding and in the drag
     * highlight.
     */
    private int nightMode;

    /**
     * Set on the first long press and cleared by stopAllAnimations; it decides header and label
     * state, what a tap does, and whether a touch move starts a drag.
     */
    private boolean isDragging;

    /*滑动防抖动 */
    private static final long MOVE_THRESHOLD_MS = 100L;
    /**
     * Time of the last ACTION_DOWN seen in drag mode, shared by every holder; reset to 0 on up or
     * cancel.
     */
    private long touchDownTime;

    public ChannelDragAdapter(Context context, ItemTouchHelper touchHelper, int mode) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.touchHelper = touchHelper;
        this.nightMode = mode;
    }

    /**
     * Adds to parent an ImageView, sized to the bitmap, that shows a bitmap copy of dragView. The
     * left margin is the view's x on screen and the top margin is its y minus the recycler's y on
     * screen, so the image covers the view when parent's left edge is at screen x 0 and its top
     * lines up with the recycler's top.
     */
    private ImageView createDragImage(ViewGroup parent, RecyclerView recyclerView, View dragView) {
        // Dropping any old cache first forces a fresh render for the copy.
        dragView.destroyDrawingCache();
        dragView.setDrawingCacheEnabled(true);
        ImageView dragImage = new ImageView(recyclerView.getContext());
        // The copy is taken while the cache is still enabled, because turning the cache off two
        // steps later discards the cached bitmap.
        Bitmap bm = Bitmap.createBitmap(dragView.getDrawingCache());
        dragImage.setImageBitmap(bm);
        dragView.setDrawingCacheEnabled(false);

        int[] dragViewXY = new int[2];
        dragView.getLocationOnScreen(dragViewXY);
        int[] recyclerViewXY = new int[2];
        recyclerView.getLocationOnScreen(recyclerViewXY);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(bm.getWidth(), bm.getHeight());
        params.setMargins(dragViewXY[0], dragViewXY[1] - recyclerViewXY[1], 0, 0);

        parent.addView(dragImage, params);
        return dragImage;
    }

    /**
     * Position 0 is the header, whose complete text is shown only in drag mode. Any other position
     * maps to data index position - 1, so row 3 shows getItem(2). A label is selected only when
     * its tag can be dragged and drag mode is on.
     */
    private void bindTagText(TextView textView, int position) {
        if (position == 0) {
            textView.setVisibility(isDragging ? View.VISIBLE : View.GONE);
        } else {
            ChannelTag tag = getItem(position - 1);
            textView.setText(tag.getTag_name());
            textView.setSelected(tag.isCanDrag() && isDragging);
        }
    }

    /**
     * Offset between adapter rows and data indices, equal to the single header row; getDataSize
     * also adds it as the header's count.
     */
    private static final int ITEM_SPAN_SIZE = 1;

    /**
     * Both positions arrive as adapter rows. The item is taken out at its data index, reinserted
     * at toPosition - 1, and the move is announced with the row numbers: dragging row 3 to row 1
     * removes index 2, inserts at index 0 and calls notifyItemMoved(3, 1). Neither position may be
     * row 0, which would map to index -1.
     */
    @Override
    public void onItemMoved(int fromPosition, int toPosition) {
        fromPosition -= ITEM_SPAN_SIZE;
        ChannelTag item = getItem(fromPosition);
        remove(fromPosition);
        getData().add(toPosition - ITEM_SPAN_SIZE, item);
        notifyItemMoved(fromPosition + ITEM_SPAN_SIZE, toPosition);
    }

    /**
     * Total rows: the base adapter's count, plus myChannels when non-null, plus one header row.
     * Five tags and no extra channels give 6.
     */
    @Override
    public int getDataSize() {
        int superSize = super.getDataSize();
        superSize += myChannels == null ? 0 : myChannels.size();
        superSize += ITEM_SPAN_SIZE;
        return superSize;
    }

    /**
     * Turns drag mode on and updates the attached views directly; without a RecyclerView it falls
     * back to a full rebind. Child index i is passed to bindTagText as position i, so the header
     * is taken to be the first attached child, and children 1 through getRealDataSize() are
     * visited, skipping missing ones.
     */
    private void startShaking(RecyclerView recyclerView) {
        isDragging = true;
        if (recyclerView == null) {
            notifyDataSetChanged();
            return;
        }
        View headerView = recyclerView.getChildAt(0);
        if (headerView != null) {
            TextView completeView = (TextView) headerView.findViewById(R.id.tv_complete);
            if (completeView != null) {
                bindTagText(completeView, 0);
            }
        }

        int childCount = getRealDataSize() + 1;
        for (int i = 1; i < childCount; i++) {
            View childView = recyclerView.getChildAt(i);
            TextView textView = childView == null ? null : (TextView) childView.findViewById(R.id.tv_drag_name);
            if (textView != null) {
                bindTagText(textView, i);
                // The label's tag holds the shake animator set in ChannelHolder's constructor; it
                // keeps rotating the label until stopAllAnimations ends it.
                if (textView.getTag() != null && textView.getTag() instanceof ValueAnimator) {
                    ((ValueAnimator) textView.getTag()).start();
                }
            }
        }
    }

    /**
     * Leaves drag mode and ends every attached label's animator. Ending a ValueAnimator jumps it
     * to its last value, 0, so each label is set back upright. Unlike startShaking, this needs a
     * non-null RecyclerView.
     */
    private void stopAllAnimations(RecyclerView recyclerView) {
        isDragging = false;
        int childCount = recyclerView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = recyclerView.getChildAt(i);
            TextView textView = childView == null ? null : (TextView) childView.findViewById(R.id.tv_drag_name);
            if (textView != null) {
                if (textView.getTag() != null && textView.getTag() instanceof ValueAnimator) {
                    ((ValueAnimator) textView.getTag()).end();
                }
            }
        }

        //结束的时候刷新绑定所有item
        notifyDataSetChanged();
    }

    /**
     * Returns null here; the popup's subclass returns its list. startShaking copes with null, but
     * the drag-mode tap path and stopAllAnimations call methods on the result, so they rely on
     * that override.
     */
    public RecyclerView getRecyclerView() {
        return null;
    }

    /**
     * Affects only rows bound afterwards and later drag highlights; it triggers no rebind itself.
     */
    public void setNightMode(int nightMode) {
        this.nightMode = nightMode;
    }

    /**
     * For channel rows, listenerType is the adapter position from getAdapterPosition. Outside drag
     * mode it becomes a data index, so row 4 reports 3 to the ItemClickListener, which must
     * already be set. In drag mode no click is reported; the tapped label slides toward a slot
     * only when the row at getRealDataSize() is attached.
     */
    @Override
    public void holderOnClickListener(View view, BaseViewHolder holder, int listenerType) {
        if (holder instanceof ChannelHolder) {
            final ChannelHolder channelHolder = (ChannelHolder) holder;
            if (isDragging) {
                final RecyclerView recyclerView = getRecyclerView();
                final View extraView = recyclerView.getLayoutManager().findViewByPosition(getRealDataSize());
                View dragView = recyclerView.getLayoutManager().findViewByPosition(listenerType);
                if (recyclerView.indexOfChild(extraView) >= 0) {
                    //计算还原的目标位置
                    int column = ((GridLayoutManager) recyclerView.getLayoutManager()).getSpanCount();
                    int dstX;
                    int dstY;
                    // Picks the slide target. With 3 columns and getRealDataSize() = 7, (7 - 1) %
                    // 3 is 0, so the target is the top-left of the view at row 6. With
                    // getRealDataSize() = 8, (8 - 1) % 3 is 1, so the target is the view at row 8
                    // itself.
                    if ((getRealDataSize() - 1) % column == 0) {
                        View tagView = recyclerView.getLayoutManager().findViewByPosition(getRealDataSize() - 1);
                        dstX = tagView.getLeft();
                        dstY = tagView.getTop();
                    } else {
                        dstX = extraView.getLeft();
                        dstY = extraView.getTop();
                    }
                    // Only the snapshot moves; the data order is left as it is.
                    animateBackToSlot(recyclerView, dragView, dstX, dstY);
                }
            } else {
                clickListener.onItemClick(view, listenerType - ChannelDragAdapter.ITEM_SPAN_SIZE);
            }

        } else if (holder instanceof HeaderHolder) {
            switch (view.getId()) {
                case R.id.iv_close:
                    //关闭按钮先结束抖动状态，随后继续按完成处理
                    stopAllAnimations(getRecyclerView());
                // Because the close case falls through and stopAllAnimations has just cleared
                // isDragging, the check below then always dismisses. A tap on complete during drag
                // mode only leaves drag mode and keeps the popup open.
                case R.id.tv_complete:
                    if (!isDragging) {
                        onPopupDismiss();
                    } else {
                        stopAllAnimations(getRecyclerView());
                    }
                    break;
            }
        }
    }

    /**
     * Empty hook, run when a header button is tapped outside drag mode; the popup overrides it to
     * save and dismiss.
     */
    public void onPopupDismiss() {
    }

    /**
     * Translates from the view's own position to an absolute offset of (dx, dy) pixels over 360
     * ms; fill-after holds the image at the end point until it is removed.
     */
    private TranslateAnimation createMoveAnimation(float dx, float dy) {
        TranslateAnimation anim = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.f,
                TranslateAnimation.ABSOLUTE, dx,
                TranslateAnimation.RELATIVE_TO_SELF, 0.f,
                TranslateAnimation.ABSOLUTE, dy
        );
        anim.setDuration(ANIMATION_DURATION);
        anim.setFillAfter(true);
        return anim;
    }

    /**
     * Hides the real label and slides its bitmap copy, placed in the recycler's parent, by the
     * target minus the label's current left and top. A label at (40, 120) with a target at (200,
     * 300) moves by (160, 180). When the slide ends, the copy is removed and the label is shown
     * again. Nothing happens if the recycler has no parent.
     */
    private void animateBackToSlot(RecyclerView recyclerView, final View dragView, float dstX, float dstY) {
        final ViewGroup parent = (ViewGroup) recyclerView.getParent();
        if (parent == null) {
            return;
        }

        final ImageView dragImage = createDragImage(parent, recyclerView, dragView);
        TranslateAnimation anim = createMoveAnimation(dstX - dragView.getLeft(), dstY - dragView.getTop());
        dragView.setVisibility(View.INVISIBLE);
        dragImage.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                parent.removeView(dragImage);
                // Only an INVISIBLE label is restored, so any other visibility set in the meantime
                // stays as it is.
                if (dragView.getVisibility() == View.INVISIBLE) {
                    dragView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Enters drag mode only on a long press outside it, then starts an ItemTouchHelper drag for
     * the pressed holder every time; listenerType is not read.
     */
    @Override
    public void holderOnLongClickListener(View v, BaseViewHolder holder, int listenerType) {
        if (holder instanceof ChannelHolder) {
            ChannelHolder channelHolder = (ChannelHolder) holder;
            if (!isDragging) {
                startShaking(getRecyclerView());
            }
            touchHelper.startDrag(channelHolder);
        }
    }

    /**
     * Returns 0 for view types other than header and item, which getItemViewType never produces.
     */
    @Override
    public int getItemLayoutId(int viewType) {
        if (viewType == TYPE_HEADER) {
            return R.layout.item_channel_my_header;
        } else if (viewType == TYPE_ITEM) {
            return R.layout.item_channel_drag;
        }
        return 0;
    }

    /**
     * Replaces the base adapter's data with the sortable list; the popup passes it without the
     * pinned tag.
     */
    public void setChannels(List<ChannelTag> myChannelList) {
        setData(myChannelList);
    }

    /**
     * Channel holders get no listener from the base class and route their events themselves; any
     * other view type yields null.
     */
    @Override
    public BaseViewHolder obtainViewHolder(View itemView, int viewType) {
        if (viewType == TYPE_HEADER) {
            return new HeaderHolder(itemView, this);
        } else if (viewType == TYPE_ITEM) {
            return new ChannelHolder(itemView);
        }
        return null;
    }

    /**
     * Rebinding applies the day or night colors, which also replaces any drag highlight set by
     * onDragSelected.
     */
    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        if (holder instanceof ChannelHolder) {
            ChannelHolder channelHolder = (ChannelHolder) holder;
            bindTagText(channelHolder.nameView, position);
            if (nightMode == 0) {
                channelHolder.nameView.setBackgroundResource(R.drawable.channel_drag_select_bg);
                channelHolder.nameView.setTextColor(0xFF333333);
            } else {
                channelHolder.nameView.setBackgroundResource(R.drawable.channel_drag_select_bg_night);
                channelHolder.nameView.setTextColor(0xFF808080);
            }
        } else if (holder instanceof HeaderHolder) {
            HeaderHolder headerView = (HeaderHolder) holder;
            bindTagText(headerView.completeView, position);
            if (nightMode == 0) {
                headerView.headerLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
                headerView.titleView.setTextColor(context.getResources().getColor(R.color.c_333333));
                headerView.completeView.setTextColor(context.getResources().getColor(R.color.c_333333));
                headerView.dividerView.setBackgroundColor(0xFFF7F7F7);
                headerView.tipView.setTextColor(0xFFFF7043);
                headerView.tipView.setBackgroundColor(0xFFFDF0ED);
            } else {
                headerView.headerLayout.setBackgroundColor(context.getResources().getColor(R.color.white_night));
                headerView.titleView.setTextColor(context.getResources().getColor(R.color.c_333333_night));
                headerView.completeView.setTextColor(context.getResources().getColor(R.color.c_333333_night));
                headerView.dividerView.setBackgroundColor(0xFF1D1D1D);
                headerView.tipView.setTextColor(0xFFA34424);
                headerView.tipView.setBackgroundColor(0xFF241D1A);
            }
        }
    }

    public static int getDragViewType() {
        return TYPE_ITEM;
    }

    /**
     * The popup's span lookup turns these types into a full-width header and single-cell channels.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER;
        } else {
            return TYPE_ITEM;
        }
    }

    /**
     * Only the complete text and the close icon are registered for clicks; the other views are
     * looked up for coloring.
     */
    class HeaderHolder extends BaseViewHolder {

        ImageView closeView;
        TextView completeView;
        TextView titleView;
        RelativeLayout headerLayout;
        TextView tipView;
        ImageView dividerView;

        public HeaderHolder(View headerView, ViewHolderClickListener listener) {
            super(headerView, listener);
            headerLayout = (RelativeLayout) headerView.findViewById(R.id.channel_header_layout);
            completeView = (TextView) headerView.findViewById(R.id.tv_complete);
            closeView = (ImageView) headerView.findViewById(R.id.iv_close);
            titleView = (TextView) headerView.findViewById(R.id.tv_channel_drag_title);
            dividerView = (ImageView) headerView.findViewById(R.id.divider_line);
            tipView = (TextView) headerView.findViewById(R.id.drag_tip);
            completeView.setOnClickListener(this);
            closeView.setOnClickListener(this);
        }
    }

    /**
     * Wires the label itself for touch, click and long click, and keeps its shake animator as the
     * label's tag, which startShaking and stopAllAnimations read.
     */
    class ChannelHolder extends BaseViewHolder implements DragStateListener, View.OnTouchListener {

        private TextView nameView;

        public ChannelHolder(View itemView) {
            super(itemView, null);
            nameView = (TextView) itemView.findViewById(R.id.tv_drag_name);
            nameView.setTag(createShakeAnimator(nameView));
            nameView.setOnTouchListener(this);
            nameView.setOnClickListener(this);
            nameView.setOnLongClickListener(this);
        }

        private ValueAnimator createShakeAnimator(final View itemView) {
            // Rotation in degrees: each 250 ms cycle swings 5 one way, 5 the other and back to 0,
            // repeating until end() is called.
            ValueAnimator animator = ValueAnimator.ofFloat(0, 2, 4, 5, 4, 2, 0, -2, -4, -5, -4, -2, 0);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setRepeatMode(ValueAnimator.RESTART);
            animator.setInterpolator(new LinearInterpolator());
            animator.setDuration(250);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    itemView.setRotation(value);
                }
            });
            return animator;
        }

        /**
         * Switches the label to the highlighted background and lighter text for the current mode.
         */
        @Override
        public void onDragSelected() {
            if (nightMode == 0) {
                nameView.setBackgroundResource(R.drawable.channel_drag_select_bg2);
                nameView.setTextColor(Color.WHITE);
            } else {
                nameView.setBackgroundResource(R.drawable.channel_drag_select_bg2_night);
                nameView.setTextColor(0xFFC2C2C2);
            }
        }

        /**
         * Restores the same colors onBindViewHolder applies for the current mode.
         */
        @Override
        public void onDragCleared() {
            if (nightMode == 0) {
                nameView.setBackgroundResource(R.drawable.channel_drag_select_bg);
                nameView.setTextColor(0xFF333333);
            } else {
                nameView.setBackgroundResource(R.drawable.channel_drag_select_bg_night);
                nameView.setTextColor(0xFF808080);
            }
        }

        @Override
        public void onClick(View v) {
            // The listener reads this as the row's adapter position (the header is row 0).
            ChannelDragAdapter.this.holderOnClickListener(v, this, getAdapterPosition());
        }

        /**
         * Returning true consumes the long press, so no click follows it.
         */
        @Override
        public boolean onLongClick(View v) {
            ChannelDragAdapter.this.holderOnLongClickListener(v, this, getDragViewType());
            return true;
        }

        /**
         * In drag mode, a move more than 100 ms after the down starts a drag, so a quick tap does
         * not. For a down at 1000 ms, a move at 1080 ms is ignored and one at 1150 ms starts the
         * drag. Returning false lets click and long-click handling still run.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (isDragging) {
                switch (MotionEventCompat.getActionMasked(event)) {
                    case MotionEvent.ACTION_DOWN:
                        touchDownTime = System.currentTimeMillis();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (System.currentTimeMillis() - touchDownTime > MOVE_THRESHOLD_MS) {
                            touchHelper.startDrag(this);
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        touchDownTime = 0;
                        break;
                    default:
                        break;
                }
            }
            return false;
        }
    }

    /**
     * item click interface
     */
    interface ItemClickListener {
        /**
         * pos is a data index, already offset past the header row.
         */
        void onItemClick(View view, int pos);
    }

    //设置Item点击监听
    public void setItemClickListener(ItemClickListener itemClickListener) {
        // Must be set before any tap outside drag mode, which calls it without a null check.
        this.clickListener = itemClickListener;
    }

    public List<ChannelTag> getMyChannels() {
        return myChannels;
    }

    /**
     * Returns true when it ended drag mode, so the caller can treat the back press as handled;
     * otherwise it changes nothing.
     */
    public boolean endDragIfActive(RecyclerView recyclerView) {
        if (isDragging) {
            stopAllAnimations(recyclerView);
            return true;
        }
        return false;
    }
}

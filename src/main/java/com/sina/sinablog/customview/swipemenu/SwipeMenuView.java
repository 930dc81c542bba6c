package com.sina.sinablog.customview.swipemenu;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * The row of menu buttons behind a swiped row. A click reports the button's index.
 */
public class SwipeMenuView extends LinearLayout implements View.OnClickListener {

    public interface OnSwipeItemClickListener {
        void onItemClick(SwipeMenuView view, SwipeMenu menu, int index);
    }

    private final SwipeMenu menu;
    private OnSwipeItemClickListener onSwipeItemClickListener;
    private RecyclerView.ViewHolder position;

    public SwipeMenuView(SwipeMenu menu) {
        super(menu.getContext());
        this.menu = menu;
        setOrientation(HORIZONTAL);
        List<SwipeMenuItem> items = menu.getMenuItems();
        for (int i = 0; i < items.size(); i++) {
            SwipeMenuItem item = items.get(i);
            ImageView button = new ImageView(getContext());
            button.setId(i);
            button.setScaleType(ImageView.ScaleType.CENTER);
            button.setBackground(item.getBackground());
            button.setImageDrawable(item.getIcon());
            button.setOnClickListener(this);
            addView(button, new LayoutParams(item.getWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
        }
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public void setOnSwipeItemClickListener(OnSwipeItemClickListener listener) {
        onSwipeItemClickListener = listener;
    }

    /** The holder of the row that this menu belongs to. */
    public RecyclerView.ViewHolder getPosition() {
        return position;
    }

    void setPosition(RecyclerView.ViewHolder holder) {
        position = holder;
    }

    @Override
    public void onClick(View v) {
        if (onSwipeItemClickListener != null) {
            onSwipeItemClickListener.onItemClick(this, menu, v.getId());
        }
    }
}

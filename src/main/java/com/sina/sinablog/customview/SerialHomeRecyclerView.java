/*
 * A RecyclerView that takes over a touch gesture once it moves more vertically than horizontally,
 * leaving mostly horizontal moves to its children.
 */
package com.sina.sinablog.customview;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SerialHomeRecyclerView extends RecyclerView {
    /**
     * Touch-down position, measured against on each move.
     */
    private float x;
    private float y;
    public SerialHomeRecyclerView(Context context) {
        super(context);
    }

    public SerialHomeRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        boolean intercepted = false;
        switch (e.getAction()) {
            // 记录按下位置，再交给默认处理
            case MotionEvent.ACTION_DOWN: {
                x = e.getX();
                y = e.getY();
            }
            default:
                intercepted = super.onInterceptTouchEvent(e);
                break;
            // 竖向移动多于横向时拦截
            case MotionEvent.ACTION_MOVE: {
                // For example, dx 10 and dy 30 intercepts, while dx 30 and dy 10 does not. For
                // moves the superclass is not consulted.
                intercepted = (Math.abs(e.getX() - x) < Math.abs(e.getY() - y));
            }
            break;
        }
        return intercepted;
    }


}

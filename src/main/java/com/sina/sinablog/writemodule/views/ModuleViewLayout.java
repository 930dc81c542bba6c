/*
 * Frame layout for one module that lays a cover, holding edit and delete buttons, over a content
 * view. coverVisible remembers the cover's visibility, so showCover and hideCover work both before
 * and after inflation. Every click, on a cover button or on the layout itself, goes to one
 * CoverClickListener, and the Y of the last touch-down is recorded.
 */
package com.sina.sinablog.writemodule.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.sina.sinablog.writemodule.R;

public class ModuleViewLayout extends FrameLayout implements View.OnClickListener {

    private float downY;
    private View coverView;
    private boolean coverVisible = true;

    private View contentView;

    public ModuleViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    public ModuleViewLayout(Context context) {
        this(context, null);
    }

    public ModuleViewLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        setOnClickListener(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The inflated children must include rl_conver_layout with iv_conver_delete and
        // iv_conver_edit inside it, or these lookups fail. The stored visibility flag is applied
        // here to cover calls made before inflation.
        coverView = findViewById(R.id.rl_conver_layout);
        coverView.setVisibility(coverVisible ? View.VISIBLE : View.GONE);
        coverView.findViewById(R.id.iv_conver_delete).setOnClickListener(this);
        coverView.findViewById(R.id.iv_conver_edit).setOnClickListener(this);
        contentView = findViewById(R.id.module_content_layout);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only records the down Y, in this view's coordinates, and never changes whether the event
        // is intercepted.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    public float getDownY() {
        return downY;
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id: edit, then delete, and anything else (such as a tap on this
        // layout) counts as a cover click. With no listener set, clicks are dropped.
        int id = v.getId();
        if (id == R.id.iv_conver_edit) {
            if (coverListener != null) coverListener.onEditClick(v);
        } else if (id == R.id.iv_conver_delete) {
            if (coverListener != null) coverListener.onDeleteClick(v);
        } else {
            if (coverListener != null) coverListener.onCoverClick(v);
        }
    }

    /**
     * Stores the flag and applies it at once if the cover has been found; otherwise
     * onFinishInflate applies it.
     */
    private void setConver(boolean coverVisible) {
        this.coverVisible = coverVisible;
        if (coverView != null) {
            coverView.setVisibility(this.coverVisible ? View.VISIBLE : View.GONE);
        }
    }

    public void showCover() {
        setConver(true);
    }

    public void hideCover() {
        setConver(false);
    }

    public View getViewContent() {
        return contentView;
    }

    public void setOnClickCover(CoverClickListener listener) {
        this.coverListener = listener;
    }

    public CoverClickListener getOnClickCover() {
        return coverListener;
    }

    public interface CoverClickListener {
        void onEditClick(View view);

        void onDeleteClick(View view);

        void onCoverClick(View view);
    }

    private CoverClickListener coverListener;
}

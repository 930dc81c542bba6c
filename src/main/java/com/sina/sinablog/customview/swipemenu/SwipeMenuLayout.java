package com.sina.sinablog.customview.swipemenu;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A list row with its menu on the right: the row slides left by up to the menu's width to show
 * the menu. SwipeMenuRecyclerView drives the slide.
 */
public class SwipeMenuLayout extends FrameLayout {
    private static final long ANIMATION_MS = 200;

    private final View contentView;
    private final SwipeMenuView menuView;
    private final Interpolator closeInterpolator;
    private final Interpolator openInterpolator;
    private int offset;
    private ValueAnimator animator;

    public SwipeMenuLayout(View contentView, SwipeMenuView menuView, Interpolator closeInterpolator,
                           Interpolator openInterpolator) {
        super(contentView.getContext());
        this.contentView = contentView;
        this.menuView = menuView;
        this.closeInterpolator = closeInterpolator;
        this.openInterpolator = openInterpolator;
        setClickable(true);
        ViewGroup.LayoutParams contentParams = contentView.getLayoutParams();
        setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                contentParams == null ? ViewGroup.LayoutParams.WRAP_CONTENT : contentParams.height));
        addView(contentView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                contentParams == null ? ViewGroup.LayoutParams.WRAP_CONTENT : contentParams.height));
        addView(menuView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public View getContentView() {
        return contentView;
    }

    public SwipeMenuView getMenuView() {
        return menuView;
    }

    public void setPosition(RecyclerView.ViewHolder holder) {
        menuView.setPosition(holder);
    }

    public int getMenuWidth() {
        return menuView.getWidth();
    }

    public boolean isOpen() {
        return offset > 0;
    }

    /** Slides the row to show offset pixels of the menu, between none and all of it. */
    void setOffset(int newOffset) {
        offset = Math.max(0, Math.min(newOffset, getMenuWidth()));
        contentView.setTranslationX(-offset);
        menuView.setTranslationX(getWidth() - offset - menuView.getLeft());
    }

    int getOffset() {
        return offset;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        setOffset(offset);
    }

    public void smoothOpenMenu() {
        animateTo(getMenuWidth(), openInterpolator);
    }

    public void smoothCloseMenu() {
        animateTo(0, closeInterpolator);
    }

    public void closeMenu() {
        if (animator != null) {
            animator.cancel();
        }
        setOffset(0);
    }

    private void animateTo(int target, Interpolator interpolator) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(offset, target).setDuration(ANIMATION_MS);
        if (interpolator != null) {
            animator.setInterpolator(interpolator);
        }
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }
}

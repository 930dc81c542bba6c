/*
 * Shows a toggle button at the bottom centre that fans three menu items out along an arc above it
 * and folds them back in. Children 0, 1 and 2 are the menu items and the last child is the toggle,
 * so at least four children are needed for these roles to stay distinct. Layout places each item
 * at its open position but hidden. Each tap on the toggle, or on the dimmed container while it is
 * open, runs onClick, which animates the toggle and the items; startAnimations then flips state
 * through toggle. The registered ItemClickListener hears of each tap after the state has flipped.
 */
package com.sina.sinablog.writemodule.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.BaseInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.sina.sinablog.utils.DensityUtils;

public class FireView extends ViewGroup implements View.OnClickListener {

    /**
     * 收起状态
     */
    private static final int STATE_CLOSED = 0x00;
    /**
     * 展开状态
     */
    private static final int STATE_OPEN = 0x01;

    /**
     * Either STATE_CLOSED or STATE_OPEN. onClick and startAnimations read it to pick the
     * direction, and only toggle changes it.
     */
    int state = STATE_CLOSED;

    private int screenWidth;
    private int screenHeight;

    /**
     * Arc radius in pixels (100dp), measured from the point at the bottom centre of the container.
     */
    private int radius;
    /**
     * Angle in degrees above the horizontal at which the two side items sit.
     */
    private int angle;

    public FireView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    public FireView(Context context) {
        this(context, null);
    }

    public FireView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        radius = DensityUtils.dpToPx(context, 100);
        angle = 50;

        // setOnClickListener also makes the view clickable, so setClickable(false) must come after
        // it. While closed, taps on the empty container then pass to the views beneath; toggle
        // turns clicking back on only while open.
        setOnClickListener(this);

        setClickable(false);
        setFocusable(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure sizes this view from the specs, and each child is then measured against
        // the same specs, so the children's measured sizes are ready when onLayout reads them.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0, c = getChildCount(); i < c; i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Positions are recomputed only when this view's bounds change, and doing so also hides
        // the three menu items again.
        if (changed) {
            layoutCenterButton();
            layoutMenuItems();
        }
    }

    /**
     * Centres the items on an arc around the bottom-centre point: item 1 straight up, items 0 and
     * 2 mirrored at angle degrees above the horizontal. With radius 300px (100dp at density 3) and
     * angle 50, cos gives 193 and sin gives 230, so item 0's centre is at (width/2 + 193, height -
     * 230), item 1's at (width/2, height - 300) and item 2's at (width/2 - 193, height - 230).
     * Items stay GONE until startAnimations shows them.
     */
    private void layoutMenuItems() {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        int number = getChildCount();

        View c;
        int cl, ct, cw, ch;

        c = getChildAt(0);
        c.setVisibility(GONE);
        cw = c.getMeasuredWidth();
        ch = c.getMeasuredHeight();
        cl = width / 2 + Math.round(cosDegrees(angle) * radius) - cw / 2;
        ct = height - Math.round(sinDegrees(angle) * radius) - ch / 2;
        c.layout(cl, ct, cl + cw, ct + ch);

        c = getChildAt(1);
        c.setVisibility(GONE);
        cw = c.getMeasuredWidth();
        ch = c.getMeasuredHeight();
        cl = width / 2 - cw / 2;
        ct = height - radius - ch / 2;
        c.layout(cl, ct, cl + cw, ct + ch);

        c = getChildAt(2);
        c.setVisibility(GONE);
        cw = c.getMeasuredWidth();
        ch = c.getMeasuredHeight();
        cl = width / 2 - Math.round(cosDegrees(angle) * radius) - cw / 2;
        ct = height - Math.round(sinDegrees(angle) * radius) - ch / 2;
        c.layout(cl, ct, cl + cw, ct + ch);
    }

    private void layoutCenterButton() {
        // The last child is the toggle. It gets this view as its click listener, stays visible and
        // is centred horizontally with its bottom edge on the container's bottom.
        View centerItem = getChildAt(getChildCount() - 1);
        centerItem.setOnClickListener(this);
        centerItem.setVisibility(VISIBLE);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int itemWidth = centerItem.getMeasuredWidth();
        int itemHeight = centerItem.getMeasuredHeight();
        int left = width / 2 - itemWidth / 2;
        int top = height - itemHeight;
        centerItem.layout(left, top, left + itemWidth, top + itemHeight);
    }

    /**
     * Converts degrees to radians for Math.sin and narrows the result to float.
     */
    private float sinDegrees(int degrees) {
        return Double.valueOf(Math.sin(degrees * Math.PI / 180)).floatValue();
    }

    private float cosDegrees(int degrees) {
        return Double.valueOf(Math.cos(degrees * Math.PI / 180)).floatValue();
    }

    @Override
    public void onClick(View v) {
        final View centerItem = getChildAt(getChildCount() - 1);
        switch (state) {
            case STATE_CLOSED:
                // Opening rotates the toggle 45 degrees counter-clockwise over 300ms and closing
                // rotates it back. The rotation's fill-after keeps the toggle tilted while the
                // menu is open.
                centerItem.startAnimation(rotateAnimation(0.0f, -45.0f, 300, new AccelerateInterpolator()));
                break;
            case STATE_OPEN:
                centerItem.startAnimation(rotateAnimation(-45.0f, 0.0f, 300, new AccelerateInterpolator()));
                break;
        }

        // The loop stops before the last child so the toggle keeps this view as its listener. Each
        // menu item is made clickable and gets a fresh ChildClickListener on every tap.
        for (int i = 0, c = getChildCount(); i < c - 1; i++) {
            final View button = getChildAt(i);
            button.setClickable(true);
            button.setFocusable(true);
            button.setOnClickListener(new ChildClickListener(this, button));
        }

        startAnimations();

        // This runs after startAnimations has called toggle, so state already holds the new value
        // when the listener is told.
        if (itemClickListener != null) {
            itemClickListener.onItemClick(centerItem);
        }
    }

    /**
     * Animates the three items between the toggle area and their arc positions, then flips state.
     * baseX is a side item's horizontal offset plus half the toggle's width, and baseY is the
     * item's height above the bottom. With radius 300, angle 50 and a 150px toggle, baseX is 192.8
     * + 75 = 267.8 and baseY is 229.8.
     */
    private void startAnimations() {
        final View centerItem = getChildAt(getChildCount() - 1);
        float baseX = radius * cosDegrees(angle) + centerItem.getMeasuredWidth() / 2;
        float baseY = radius * sinDegrees(angle);
        final BaseInterpolator interpolator;
        int factor = 1;
        // Opening overshoots and spins the items -720 degrees (two counter-clockwise turns).
        // Closing anticipates, then overshoots, and spins them +720.
        if (state == STATE_CLOSED) {
            interpolator = new OvershootInterpolator();
            factor = 1;
        } else if (state == STATE_OPEN) {
            interpolator = new AnticipateOvershootInterpolator();
            factor = -1;
        } else {
            interpolator = new OvershootInterpolator();
            factor = 1;
        }

        // 动画定义
        AnimationSet first = new AnimationSet(true);
        // A shared interpolator replaces those of the child animations. Fill-after keeps each item
        // at its end offset once the set finishes.
        first.setInterpolator(interpolator);
        first.setFillAfter(true);
        final View firstItem = getChildAt(0);
        firstItem.setVisibility(VISIBLE);
        Animation rotateAnimation = rotateAnimation(0.0f, -720 * factor, 500, null);
        Animation translateAnimation = null;
        // Opening starts item 0 offset by (baseX, -baseY) from its laid-out spot and ends on that
        // spot. Closing moves it from its spot out to that offset.
        if (state == STATE_CLOSED) {
            translateAnimation = translateAnimation(500, baseX, 0, -baseY, 0);
        } else if (state == STATE_OPEN) {
            translateAnimation = translateAnimation(500, 0, baseX, 0, -baseY);
        }
        first.addAnimation(rotateAnimation);
        first.addAnimation(translateAnimation);
        firstItem.startAnimation(first);
        first.setAnimationListener(new FirstChildAnimationListener(this, firstItem));

        // 动画定义
        AnimationSet second = new AnimationSet(true);
        second.setInterpolator(interpolator);
        second.setFillAfter(true);
        final View secondItem = getChildAt(1);
        secondItem.setVisibility(VISIBLE);
        rotateAnimation = rotateAnimation(0.0f, -720 * factor, 500, null);
        translateAnimation = null;
        // Item 1 moves straight up when opening, starting radius px below its laid-out spot, and
        // straight back down when closing.
        if (state == STATE_CLOSED) {
            translateAnimation = translateAnimation(500, 0, 0, radius, 0);
        } else if (state == STATE_OPEN) {
            translateAnimation = translateAnimation(500, 0, 0, 0, radius);
        }
        second.addAnimation(rotateAnimation);
        second.addAnimation(translateAnimation);
        secondItem.startAnimation(second);
        second.setAnimationListener(new SecondChildAnimationListener(this, secondItem));

        // 动画定义
        AnimationSet third = new AnimationSet(true);
        third.setInterpolator(interpolator);
        third.setFillAfter(true);
        final View thirdItem = getChildAt(2);
        thirdItem.setVisibility(VISIBLE);
        rotateAnimation = rotateAnimation(0.0f, -720 * factor, 500, null);
        translateAnimation = null;
        // Mirrors item 0 with the horizontal offset negated.
        if (state == STATE_CLOSED) {
            translateAnimation = translateAnimation(500, -baseX, 0, -baseY, 0);
        } else if (state == STATE_OPEN) {
            translateAnimation = translateAnimation(500, 0, -baseX, 0, -baseY);
        }
        third.addAnimation(rotateAnimation);
        third.addAnimation(translateAnimation);
        thirdItem.startAnimation(third);
        third.setAnimationListener(new ThirdChildAnimationListener(this, thirdItem));

        // Flipped last, after the state checks above have chosen each animation's direction.
        toggle();
    }

    /**
     * Opening dims the container with translucent black and makes it clickable, so a tap outside
     * the items closes the menu. Closing clears the background and lets taps through again.
     */
    final void toggle() {
        if (state == STATE_CLOSED) {
            this.state = STATE_OPEN;
            this.setBackgroundColor(Color.parseColor("#7F000000"));
            this.setClickable(true);
        } else if (state == STATE_OPEN) {
            this.state = STATE_CLOSED;
            this.setBackgroundColor(Color.TRANSPARENT);
            this.setClickable(false);
        }
    }

    /**
     * The rotation pivots on the view's own centre. A null interpolator leaves the animation's
     * default in place.
     */
    private Animation rotateAnimation(float from, float to, long duration, Interpolator interpolator) {
        RotateAnimation animation = new RotateAnimation(from, to, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setFillAfter(true);
        animation.setDuration(duration);
        if (interpolator != null) {
            animation.setInterpolator(interpolator);
        }
        return animation;
    }

    private Animation translateAnimation(long duration, float fromX, float toX, float fromY, float toY) {
        TranslateAnimation animation = new TranslateAnimation(fromX, toX, fromY, toY);
        animation.setFillAfter(true);
        animation.setDuration(duration);
        return animation;
    }

    /**
     * Scales about the view's centre on an accelerating curve and keeps the end scale when
     * finished.
     */
    final Animation scaleAnimation(long duration, float fromX, float toX, float fromY, float toY) {
        ScaleAnimation animation = new ScaleAnimation(fromX, toX, fromY, toY, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setFillAfter(true);
        animation.setDuration(duration);
        animation.setInterpolator(new AccelerateInterpolator());
        return animation;
    }

    /**
     * Receives the toggle view each time the menu is toggled.
     */
    public interface ItemClickListener {
        void onItemClick(View view);
    }

    ItemClickListener itemClickListener;

    public ItemClickListener getItemClickListener() {
        return itemClickListener;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

}

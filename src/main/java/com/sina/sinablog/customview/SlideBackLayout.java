/*
 * Lets the user drag the hosting activity's content to the right, and finishes the activity once
 * the content slides fully off screen. onInterceptTouchEvent decides when a rightward horizontal
 * drag is taken from the children. onTouchEvent then moves the shared canvasTranslation offset and
 * the shadow alpha, and on release smoothToEnd animates either back to 0 or out to the full width.
 * onSizeChanged must run before any drag, because it sets the width limit and creates the shadow
 * view that the touch and draw code use.
 */
package com.sina.sinablog.customview;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sina.sinablog.R;

import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

/**
 * Activity 滑动退出的自定义控件
 */
public class SlideBackLayout extends FrameLayout {

    /**
     * Taken as child 0 in onSizeChanged before the shadows are added, so the content must already
     * be the first child by then.
     */
    private View mainChildView;

    private Activity activity;
    /**
     * Set to the layout width on each size change. It is both the clamp for canvasTranslation and
     * the offset at which the activity finishes.
     */
    private int MAX_TRANSLATION;
    /**
     * Horizontal offset in pixels applied when drawing, kept between 0 and MAX_TRANSLATION.
     */
    private float canvasTranslation;


    /**
     * Last touch point, used for per-move deltas. onInterceptTouchEvent also writes it, so the
     * first intercepted move continues from there.
     */
    private float touchX1 = 0, touchY1 = 0;
    private boolean slideLeft = false;   // 是否在向左滑动

    private Context context;


    /**
     * 是否允许左滑动返回
     */
    private boolean slideEnabled = true;
    /**
     * 是否允许全屏滑动返回
     */
    private boolean fullScreenSlideEnabled = false;

    /**
     * 拦截事件是的坐标点
     */
    private float interceptTouchX;
    private float interceptTouchY;

    /**
     * Sums of per-move steps since ACTION_DOWN, so they equal the total drift from the down point.
     */
    private float interceptXDelta, interceptYDelta;

    /**
     * 拦截事件时的阈值
     */
    private float interceptThreshold;

    /**
     * 控制释放的时间的动画
     */
    private ValueAnimator smoothAnim;

    private View wideShadowView; // 宽的阴影View。


    /**
     * 处理点击速度的
     */
    private int mTouchSlop;
    private int mMaximumVelocity;
    /**
     * Horizontal velocity in pixels per millisecond, taken from the last horizontal move.
     */
    private float xVel;
    private VelocityTracker mVelocityTracker;

    /**
     * 边缘滑动的宽度
     */
    private float EDGE_TOUCH_WIDTH;


    public SlideBackLayout(@NonNull Context context) {
        this(context, null);
    }

    public SlideBackLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // The cast requires an Activity context, since a finished slide calls activity.finish().
        activity = (Activity) context;
        interceptThreshold = dp2px(context, 10f);


        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        mMaximumVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
        mVelocityTracker = VelocityTracker.obtain();
        // A 32 dp strip at the left edge; at density 2.0 that is 64 px.
        EDGE_TOUCH_WIDTH = dp2px(context, 32);
        setLongClickable(true);
        // Without this a ViewGroup skips onDraw, which is where the translated content is painted.
        setWillNotDraw(false);
    }

    private void addShadow(@NonNull Context context) {
        FrameLayout.LayoutParams wideLp = new LayoutParams(MAX_TRANSLATION, LayoutParams.MATCH_PARENT);
        // Negative margins place both shadows just left of the content, so they come into view as
        // the canvas shifts right.
        wideLp.leftMargin = -MAX_TRANSLATION;
        wideShadowView = new View(context);
        // Alpha 0x7d is 125, the same maximum the drag code fades from.
        wideShadowView.setBackgroundColor(0x7d000000);
        addView(wideShadowView, wideLp);
        int narrowWidth = dp2px(context, 8);
        FrameLayout.LayoutParams narrowLp = new LayoutParams(narrowWidth, LayoutParams.MATCH_PARENT);
        narrowLp.leftMargin = -narrowWidth;
        View verticalShadowView = new View(context);
        verticalShadowView.setBackgroundResource(R.drawable.vertical_shadow);
        addView(verticalShadowView, narrowLp);
    }

    private int dp2px(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 10 dp at density 1.5 gives 15.5, which the cast turns into
        // 15.
        return (int) (dp * scale + 0.5f);
    }

    private void smoothToEnd(float from, float to, long smoothDuration) {
        // Cancelling first keeps two animators from writing canvasTranslation at the same time.
        if (smoothAnim != null && smoothAnim.isRunning()) {
            smoothAnim.cancel();
        }
        smoothAnim = ValueAnimator.ofFloat(from, to);
        smoothAnim.setDuration(smoothDuration);
        smoothAnim.setInterpolator(new LinearOutSlowInInterpolator());
        smoothAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                canvasTranslation = (Float) animation.getAnimatedValue();
                // The shadow fades as the content leaves: at width 1080 and offset 540 the alpha
                // is 125 × 0.5 = 62.
                wideShadowView.setBackgroundColor(Color.argb((int) (125f * (1 - canvasTranslation / MAX_TRANSLATION)), 0, 0, 0));
                invalidate();
                // ValueAnimator ends on the exact end value, so this fires when an exit animation
                // reaches full width, not when the content springs back to 0.
                if (canvasTranslation == MAX_TRANSLATION) {
                    activity.finish();
                    activity.overridePendingTransition(0, 0);
                }
            }
        });
        smoothAnim.start();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Each size change records the width as the slide limit and adds the shadow views.
        mainChildView = getChildAt(0);
        MAX_TRANSLATION = w;
        addShadow(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            // Shifts the canvas by the offset, then paints the shadow and the content child
            // through it. Any exception thrown while drawing is caught and ignored.
            Matrix matrix = new Matrix();
            matrix.setTranslate(canvasTranslation, 0);
            canvas.concat(matrix);
            drawChild(canvas, wideShadowView, System.currentTimeMillis());
            drawChild(canvas, mainChildView, System.currentTimeMillis());
        } catch (Exception e) {

        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                touchX1 = ev.getX();
                touchY1 = ev.getY();
                // Returning true on down keeps the following move and up events coming here.
                return true;
            case MotionEvent.ACTION_MOVE:
                float currentX = ev.getX();
                float currentY = ev.getY();
                // A mostly vertical move only advances the reference point and leaves the offset
                // unchanged.
                if (Math.abs(currentY - touchY1) > Math.abs(currentX - touchX1)) {
                    touchX1 = currentX;
                    touchY1 = currentY;
                    return super.onTouchEvent(ev);
                }

                slideLeft = (currentX - touchX1) < 0;
                // Adds the horizontal step. For example, a move from x 100 to x 130 shifts the
                // content 30 px right, and slideLeft records the latest direction.
                canvasTranslation += currentX - touchX1;
                touchX1 = currentX;
                touchY1 = currentY;
                if (canvasTranslation < 0)
                    canvasTranslation = 0;
                if (canvasTranslation > MAX_TRANSLATION)
                    canvasTranslation = MAX_TRANSLATION;
                wideShadowView.setBackgroundColor(Color.argb((int) (125f * (1f - canvasTranslation / MAX_TRANSLATION)), 0, 0, 0));
                invalidate();

                mVelocityTracker.addMovement(ev);
                // Units of 1 give pixels per millisecond, capped by the system fling limit. Only
                // horizontal moves reach the tracker.
                mVelocityTracker.computeCurrentVelocity(1, mMaximumVelocity);
                xVel = mVelocityTracker.getXVelocity();
                return true;

            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Nothing moved, so there is nothing to settle.
                if (canvasTranslation == 0) {
                    return true;
                }
                //根据释放时的位置和方向决定回弹还是滑动退出。
                float end = 0;
                long smoothDuration = 300;

                // On release the end is 0 (spring back) or full width (exit), chosen by position
                // band and last direction. Under 20% it exits only on a rightward move faster than
                // 1 px/ms. Between 20–50% and 50–80% it exits if the last move was rightward,
                // using 400 or 500 ms presets. At 80% and beyond it always exits.
                if (canvasTranslation < MAX_TRANSLATION * 0.2f) {
                    if (!slideLeft && xVel > 1) { //最小移动速度为1，证明已经移动了。
                        end = MAX_TRANSLATION;
                    }
                } else if (canvasTranslation < MAX_TRANSLATION * 0.5f) {
                    //当手指抬起的时候还是向右滑动的状态。继续企图自动向右滑动
                    if (!slideLeft) {
                        end = MAX_TRANSLATION;
                    }
                    if (slideLeft) {
                        smoothDuration = 400;
                    } else {
                        smoothDuration = 500;
                    }
                } else if (canvasTranslation < MAX_TRANSLATION * 0.8f) {
                    //当手指抬起的时候还是向左滑动的状态。继续回弹
                    if (!slideLeft) {
                        end = MAX_TRANSLATION;
                    }
                    if (!slideLeft) {
                        smoothDuration = 400;
                    } else {
                        smoothDuration = 500;
                    }
                } else {
                    end = MAX_TRANSLATION;
                }
                // This is the time needed to cover the remaining distance at the current speed.
                // Example: width 1080, offset 600, moving rightward, xVel 2 gives end 1080 and 480
                // / 2 = 240 ms, which is under the 400 ms preset and above the 150 ms floor. With
                // xVel 0 the float quotient is infinite, the cast yields Long.MAX_VALUE, and the
                // preset is kept.
                long velocityDuration = (long) Math.abs((end - canvasTranslation) / xVel);
                smoothDuration = velocityDuration <= smoothDuration ? velocityDuration : smoothDuration;
                smoothDuration = smoothDuration < 150 ? 150 : smoothDuration;
                smoothToEnd(canvasTranslation, end, smoothDuration);
                return true;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!slideEnabled) {
            return false;
        }
        // Recorded for every event, so onTouchEvent measures its first delta from the last point
        // seen here.
        touchX1 = ev.getX();
        touchY1 = ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                interceptTouchX = ev.getX();
                interceptTouchY = ev.getY();
                interceptXDelta = interceptYDelta = 0;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                interceptXDelta = interceptYDelta = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                interceptXDelta += ev.getX() - interceptTouchX;
                interceptYDelta += ev.getY() - interceptTouchY;
                // Only rightward drift counts, and only while no settle animation is running.
                if (interceptXDelta > 0 && (smoothAnim == null || !smoothAnim.isRunning())) {
                    // Vertical drift must stay under 10 dp, while horizontal drift must exceed
                    // both the vertical drift and the touch slop.
                    if (Math.abs(interceptYDelta) < interceptThreshold && Math.abs(interceptXDelta) > Math.abs(interceptYDelta) && Math.abs(interceptXDelta) > mTouchSlop) {
                        if (fullScreenSlideEnabled) {
                            return true;
                        }
                        // Without full-screen mode, a drag is taken only when its previous point
                        // lies inside the edge strip.
                        return interceptTouchX < EDGE_TOUCH_WIDTH;
                    }
                }
                // Moving the reference point each time lets the deltas above accumulate step by
                // step.
                interceptTouchX = ev.getX();
                interceptTouchY = ev.getY();
                return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    public void enableFullScreenSlide(boolean enable) {
        this.fullScreenSlideEnabled = enable;
    }

    public void setSlideEnabled(boolean enable) {
        this.slideEnabled = enable;
    }
}

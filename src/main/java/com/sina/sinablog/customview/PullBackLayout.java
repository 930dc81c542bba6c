/*
 * Wraps one child in a FrameLayout that the user can drag down, or right, to dismiss the hosting
 * Activity. onInterceptTouchEvent reads the accumulated move deltas and takes over the gesture
 * when it is a pull along an enabled axis. onTouchEvent then turns each move into a damped
 * canvasTranslation and a matching canvasScale, which onDraw applies to the child through a
 * Matrix. On release, smoothToEnd animates the translation back to zero. performPullToBack decides
 * whether the window fades out and the Activity is finished or handed to EndSlideListener, and
 * SlideListener gets alpha and progress values on every drag step and animation frame.
 */
package com.sina.sinablog.customview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

public class PullBackLayout extends FrameLayout {
    /**
     * Cast from the constructor's Context, so the layout must be inflated with an Activity
     * context; it is finished when a pull-back animation ends.
     */
    private Activity activity;

    private View mainChildView;
    private ValueAnimator smoothAnim;

    private int width, height;

    // 屏幕最高可滑动到的位置
    private int MAX_TRANSLATION;

    // 滑动时画布的Y轴偏移量
    private float canvasTranslation;
    // 画布缩放中心点
    private float scalePivotX, scalePivotY;
    // touch x DOWN 用户画布移动矫正
    private float interceptTouchX;
    // touch y DOWN 用于画布移动矫正
    private float interceptTouchY;
    // 当前view与竖直方向的X方向偏移量
    private float interceptXDelta;
    // 当前view与竖直方向的Y方向偏移量
    private float interceptYDelta;

    // touch x
    private float touchX1 = 0.f;
    // touch y
    private float touchY1 = 0.f;
    // 当前滑动方向
    private boolean slideUp = false;
    // 保存Y轴方向滑动速度
    private float yVel;
    /**
     * isSlideVertically is set by onInterceptTouchEvent from the dominant axis; it selects whether
     * translation applies along Y or X.
     */
    private boolean verticalSlideEnabled, horizontalSlideEnabled, isSlideVertically;
    private boolean fullScreenVerticalSlideEnabled, fullScreenHorizontalSlideEnabled;
    /**
     * Shrinks linearly from 1 at zero translation to 0.4 at MAX_TRANSLATION, following (MAX -
     * 0.6t) / MAX.
     */
    private float canvasScale;
    // touch事件判定阈值
    private float interceptThreshold;
    private int mMaximumVelocity;
    private int mTouchSlop;
    private VelocityTracker mVelocityTracker;
    /**
     * Written on release and by smoothBack before smoothToEnd starts; the animator reads it each
     * frame and at its end to pick the fade curve and whether to close the Activity.
     */
    private boolean performPullToBack;
    /**
     * A 32dp band at the top or left edge where a pull may start when full-screen sliding is off
     * for that axis.
     */
    private float EDGE_TOUCH_WIDTH;


    public PullBackLayout(@NonNull Context context) {
        this(context, null);
    }

    public PullBackLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        canvasScale = 1.0f;
        // Both axes start disabled, so nothing is intercepted or consumed until a setter enables
        // one.
        verticalSlideEnabled = false;
        horizontalSlideEnabled = false;
        fullScreenVerticalSlideEnabled = true;
        // This flag has no setter here, so horizontal pulls only start in the left edge band.
        fullScreenHorizontalSlideEnabled = false;
        this.activity = (Activity) context;
        setLongClickable(true);
        interceptThreshold = dp2px(context, 10);
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        mMaximumVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
        mVelocityTracker = VelocityTracker.obtain();
        EDGE_TOUCH_WIDTH = dp2px(context, 32);
        setWillNotDraw(false);
    }

    /**
     * Rounds to the nearest pixel: 10dp at density 3.0 gives 30.5, truncated to 30.
     */
    private int dp2px(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }


    private void smoothToEnd(final float start, final float end, long duration) {
        if (smoothAnim != null && smoothAnim.isRunning()) {
            this.smoothAnim.cancel();
        }
        this.smoothAnim = ValueAnimator.ofFloat(start, end);
        this.smoothAnim.setDuration(duration);
        this.smoothAnim.setInterpolator(new LinearOutSlowInInterpolator());
        this.smoothAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                canvasTranslation = (float) valueAnimator.getAnimatedValue();
                canvasScale = (MAX_TRANSLATION - 0.6f * canvasTranslation) / MAX_TRANSLATION;

                // While pulling back, window alpha starts at 1 - start/MAX and reaches 0 at the
                // end whatever the translation; otherwise it tracks 1 - t/MAX and returns to 1.
                float windowAlpha = 1f - (performPullToBack ?
                        start / MAX_TRANSLATION + valueAnimator.getAnimatedFraction() * (1f - start / MAX_TRANSLATION)
                        : canvasTranslation / MAX_TRANSLATION);
                // While dismissing, the numerator runs from start to 2*start as t falls to 0, so
                // the dim keeps fading: with MAX 1300 and start 50 it goes from 0.5 to 0.
                float dimAlpha = 1f - (performPullToBack ? 2 * start - canvasTranslation
                        : canvasTranslation) / (MAX_TRANSLATION / 13f);
                float canvasAlpha = dimAlpha;
                // Only smoothBack passes 0 to 0, where translation never moves, so both alphas
                // fade with the animation fraction instead.
                if (start == 0 && end == 0) {
                    windowAlpha = 1f - valueAnimator.getAnimatedFraction();
                    canvasAlpha = windowAlpha;
                }
                if (slideListener != null) {
                    slideListener.onSlide(performPullToBack, windowAlpha,
                            performPullToBack ? valueAnimator.getAnimatedFraction() : 1f,
                            canvasAlpha < 0f ? 0f : canvasAlpha,
                            performPullToBack ? valueAnimator.getAnimatedFraction() : dimAlpha,
                            performPullToBack ? valueAnimator.getAnimatedFraction() : 0);
                }
                invalidate();
            }
        });
        this.smoothAnim.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                // Finishing is delegated to EndSlideListener when one is set;
                // overridePendingTransition(0, 0) then suppresses the default exit animation.
                if (performPullToBack) {
                    if (endSlideListener != null) {
                        endSlideListener.onSlideEnd();
                    } else {
                        activity.finish();
                    }
                    activity.overridePendingTransition(0, 0);
                }
            }

        });
        this.smoothAnim.start();
    }

    /**
     * Keeps the content still, fades window and canvas over 300ms, and then takes the same end
     * path as a dismissing pull.
     */
    public void smoothBack() {
        performPullToBack = true;
        canvasTranslation = 0.0f;
        smoothToEnd(0f, 0, 300L);
    }

    public void setVerticalSlideEnabled(boolean verticalSlideEnabled) {
        this.verticalSlideEnabled = verticalSlideEnabled;
    }

    public void setHorizontalSlideEnabled(boolean horizontalSlideEnabled) {
        this.horizontalSlideEnabled = horizontalSlideEnabled;
    }

    public void enableFullScreenVerticalSlide(boolean fullScreenVerticalSlideEnabled) {
        this.fullScreenVerticalSlideEnabled = fullScreenVerticalSlideEnabled;
    }

    private SlideListener slideListener;

    public void setSlideListener(SlideListener slideListener) {
        this.slideListener = slideListener;
    }

    private EndSlideListener endSlideListener;

    public void setEndSlideListener(EndSlideListener endSlideListener) {
        this.endSlideListener = endSlideListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            // setTranslate followed by preScale scales about the centre first and then shifts
            // along the active axis only.
            Matrix matrix = new Matrix();
            matrix.setTranslate(isSlideVertically ? 0 : canvasTranslation,
                    isSlideVertically ? canvasTranslation : 0);
            matrix.preScale(canvasScale, canvasScale, scalePivotX, scalePivotY);
            canvas.concat(matrix);
            drawChild(canvas, mainChildView, System.currentTimeMillis());
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // With neither axis enabled the layout never intercepts, and the children handle every
        // event.
        if (!isEnabled() || !(verticalSlideEnabled || horizontalSlideEnabled)) return false;
        // Recorded on every event, so onTouchEvent measures its first step from where interception
        // happened.
        touchX1 = event.getX();
        touchY1 = event.getY();
        boolean edgeTouch;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                interceptTouchX = event.getX();
                interceptTouchY = event.getY();
                interceptYDelta = 0;
                interceptXDelta = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // interceptTouchX/Y are reset to the current point after each move that is not
                // intercepted, so the deltas add up the path since ACTION_DOWN.
                interceptXDelta += event.getX() - interceptTouchX;
                interceptYDelta += event.getY() - interceptTouchY;
                // The dominant axis picks the direction and its range; equal deltas, such as a
                // move with no motion, decide nothing.
                if (Math.abs(interceptXDelta) < Math.abs(interceptYDelta)) {
                    if (!verticalSlideEnabled) return false;
                    MAX_TRANSLATION = height;
                    isSlideVertically = true;
                    // Only a downward pull with no animation running qualifies; it must stay
                    // inside the 10dp sideways threshold and go past the system touch slop.
                    if (interceptYDelta > 0 && (smoothAnim == null || !smoothAnim.isRunning())) {
                        if (Math.abs(interceptXDelta) < interceptThreshold && Math.abs(interceptYDelta) > mTouchSlop) {
                            if (fullScreenVerticalSlideEnabled) {
                                return true;
                            } else {
                                // interceptTouchY holds the previous move's Y here, so the pull
                                // must still be within 32dp of the top.
                                edgeTouch = interceptTouchY < EDGE_TOUCH_WIDTH;
                                return edgeTouch;
                            }
                        }
                    }
                } else if (Math.abs(interceptXDelta) > Math.abs(interceptYDelta)) {
                    if (!horizontalSlideEnabled) return false;
                    MAX_TRANSLATION = width;
                    isSlideVertically = false;
                    // Same rules as the vertical case, for a rightward pull from the left edge
                    // band.
                    if (interceptXDelta > 0 && (smoothAnim == null || !smoothAnim.isRunning())) {
                        if (Math.abs(interceptYDelta) < interceptThreshold && Math.abs(interceptXDelta) > mTouchSlop) {
                            if (fullScreenHorizontalSlideEnabled) {
                                return true;
                            } else {
                                edgeTouch = interceptTouchX < EDGE_TOUCH_WIDTH;
                                return edgeTouch;
                            }
                        }
                    }
                }
                interceptTouchX = event.getX();
                interceptTouchY = event.getY();
                return false;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                interceptYDelta = 0;
                interceptXDelta = 0;
            default:
                break;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The content is taken to be the first child; MAX_TRANSLATION defaults to the height until
        // a horizontal pull switches it to the width.
        mainChildView = getChildAt(0);
        this.MAX_TRANSLATION = h;
        this.width = w;
        this.height = h;
        this.scalePivotX = w / 2f;
        this.scalePivotY = h / 2f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || !(verticalSlideEnabled || horizontalSlideEnabled)) {
            return super.onTouchEvent(event);
        }
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        float xSpan, ySpan, tmp;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchX1 = event.getX();
                touchY1 = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                xSpan = event.getX();
                ySpan = event.getY();
                if (isSlideVertically) {
                    // A move that goes mostly across the active axis updates the reference point
                    // but leaves the translation unchanged.
                    if (Math.abs(ySpan - touchY1) < Math.abs(xSpan - touchX1)) {
                        touchX1 = xSpan;
                        touchY1 = ySpan;
                        return super.onTouchEvent(event);
                    }
                } else {
                    if (Math.abs(ySpan - touchY1) > Math.abs(xSpan - touchX1)) {
                        touchX1 = xSpan;
                        touchY1 = ySpan;
                        return super.onTouchEvent(event);
                    }
                }
                tmp = isSlideVertically ? ySpan - touchY1 : xSpan - touchX1;
                // slideUp means the last step moved back toward the start; it steers the dismiss
                // decision on release.
                slideUp = tmp < 0;
                touchX1 = xSpan;
                touchY1 = ySpan;

                // Resistance grows with distance. With MAX 1300 the bands end at 100, 130 and
                // about 144px; a 50px step at rest adds 20px, but past 144px it adds only 2.5px.
                if (canvasTranslation < MAX_TRANSLATION / 13f) {
                    canvasTranslation += tmp * 0.4f;
                } else if (canvasTranslation < MAX_TRANSLATION / 10f) {
                    canvasTranslation += tmp * 0.2f;
                } else if (canvasTranslation < MAX_TRANSLATION / 9f) {
                    canvasTranslation += tmp * 0.1f;
                } else {
                    canvasTranslation += tmp * 0.05f;
                }
                canvasTranslation = canvasTranslation < 0 ? 0 : canvasTranslation;
                canvasTranslation = canvasTranslation > MAX_TRANSLATION ? MAX_TRANSLATION : canvasTranslation;
                canvasScale = (MAX_TRANSLATION - 0.6f * canvasTranslation) / MAX_TRANSLATION;

                // Reaches 0 once translation hits MAX/13, which is 100px for a 1300px height, and
                // is clamped at 0 before it reaches the listener.
                float dimAlpha = 1f - canvasTranslation / (MAX_TRANSLATION / 13f);
                if (slideListener != null) {
                    slideListener.onSlide(false, 1f - canvasTranslation / MAX_TRANSLATION, 1f,
                            dimAlpha < 0f ? 0f : dimAlpha,
                            dimAlpha < 0f ? 0f : dimAlpha, 0);
                }
                invalidate();

                //使用 mVelocityTracker
                mVelocityTracker.addMovement(event);
                // A unit of 1 gives pixels per millisecond; only the Y component is kept, and it
                // is read on release for either axis.
                mVelocityTracker.computeCurrentVelocity(1, mMaximumVelocity);
                yVel = mVelocityTracker.getYVelocity();
                return true;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // A tap, or a drag that never moved the canvas, needs no animation.
                if (canvasTranslation == 0.0f) break;
                performPullToBack = false;
                // 每次滑动动画由开始到结束的时间
                long aniDuration = 300L;
                boolean dismiss = false;
                // Below MAX/13 a dismiss needs a downward last step faster than 1px/ms; in the
                // next two bands any last step not moving back dismisses; beyond MAX/9 it always
                // does. With MAX 1300, releasing at 120px after a downward step dismisses.
                if (canvasTranslation < MAX_TRANSLATION / 13f) {
                    dismiss = !slideUp && yVel > 1.0f;
                } else if (canvasTranslation < MAX_TRANSLATION / 10f) {
                    dismiss = !slideUp;
                    aniDuration = slideUp ? 400L : 500L;
                } else if (canvasTranslation < MAX_TRANSLATION / 9f) {
                    dismiss = !slideUp;
                    aniDuration = slideUp ? 500L : 400L;
                } else {
                    dismiss = true;
                }
                long duration = (long) Math.abs((0f - canvasTranslation) / yVel);
                aniDuration = duration <= aniDuration ? duration : aniDuration;
                aniDuration = aniDuration < 150 ? 150 : aniDuration;

                performPullToBack = dismiss;
                // The canvas always animates back to 0; through performPullToBack, dismiss only
                // changes whether the window fades out and the Activity closes at the end.
                smoothToEnd(canvasTranslation, 0.0f, 400L);
                break;
            default:
                return super.onTouchEvent(event);
        }
        // Consuming ACTION_DOWN keeps the rest of the gesture coming to this view.
        return true;
    }

    /**
     * As called here, slideToEnd is performPullToBack, screenAlpha is 1 while dragging, and
     * animProcess is 0 except during a pull-back animation, when it carries the fraction.
     */
    public interface SlideListener {
        void onSlide(boolean slideToEnd, float windowAlpha, float screenAlpha, float canvasAlpha,
                     float axisOffset, float animProcess);
    }

    /**
     * When set, it is called instead of Activity.finish() after a pull-back animation.
     */
    public interface EndSlideListener {
        void onSlideEnd();
    }
}

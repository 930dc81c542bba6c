/*
 * Gives a text view an animated height that grows to its full text height when expanded and
 * shrinks to its four-line height when collapsed. expand and collapse only record the target
 * state, the animation flag and the callback, then request a layout. The next onMeasure learns the
 * heights from the line count, starts a ValueAnimator from the current height to the target, and
 * clears the pending flag. Each animation frame stores the new height in currentHeight and
 * requests another layout, and onMeasure reports currentHeight rather than the height the text
 * needs, so the view follows the animator.
 */
package com.sina.sinablog.writemodule.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

/**
 * @Description: 可以收起展开的TextView, 收起时只显示4行
 */
public class ExpandCollapseTextView extends AppCompatTextView {

    /**
     * Dividing and then multiplying by this leaves the duration equal to the height change in
     * pixels, read as milliseconds.
     */
    private static final float MILLIS_PER_SECOND = 1000.0F;
    /**
     * 当前高度
     */
    private int currentHeight = -1;
    /**
     * 收起时的高度
     */
    private int collapsedHeight = 0;
    /**
     * 展开时的高度
     */
    private int expandedHeight = 0;
    /**
     * 测量时的高度
     */
    private int measuredHeight;
    /**
     * 是否是展开的状态
     */
    private boolean expanded;
    /**
     * 记录是否有待执行的展开/收起, 为true时下次测量会启动动画
     */
    private boolean pendingAnimation;
    /**
     * 记录外界的设置动画字段, 为false时动画时长为0
     */
    private boolean animateChanges;
    /**
     * Copied from currentHeight and the target height on every measure, but only used when an
     * animation is pending.
     */
    private int startHeight;
    private int endHeight;
    private ValueAnimator heightAnimator;
    /**
     * Replaced by each expand or collapse call and told when the height animation starts and ends;
     * may be null.
     */
    private ExpandCollapseCallback stateCallback;
    private ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {

        /**
         * 动画每执行一次执行一次该方法
         *
         * @param animation 当前动画, 通过它获取当前的高度值
         */
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // This is the only field that changes per frame; onMeasure reports it as the measured
            // height.
            ExpandCollapseTextView.this.currentHeight = (Integer) animation.getAnimatedValue();
            requestLayout();
        }
    };

    private Animator.AnimatorListener animatorListener = new AnimatorListenerAdapter() {

        @Override
        public void onAnimationEnd(Animator animation) {
            if (stateCallback != null) {
                stateCallback.onAnimationEnd();
            }
        }

        @Override
        public void onAnimationStart(Animator animation) {
            if (stateCallback != null) {
                stateCallback.onAnimationStart();
            }
        }
    };

    public ExpandCollapseTextView(Context context) {
        super(context);
    }

    public ExpandCollapseTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandCollapseTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public interface ExpandCollapseCallback {
        void onAnimationStart();

        void onAnimationEnd();
    }

    /**
     * 展开
     *
     * @param animator 是否带动画
     * @param callback 状态回调接口
     */
    public void expand(boolean animator, ExpandCollapseCallback callback) {
        animateChanges = animator;
        stateCallback = callback;
        // Picked up by the next onMeasure, so nothing moves until a layout pass happens.
        pendingAnimation = true;
        expanded = true;  // 展开
        requestLayout();  // 重新测量一下
    }

    /**
     * 折叠
     *
     * @param animator 是否带动画
     * @param callback 状态回调接口
     */

    public void collapse(boolean animator, ExpandCollapseCallback callback) {
        animateChanges = animator;
        stateCallback = callback;
        pendingAnimation = true;
        expanded = false;  // 折叠
        requestLayout();  // 重新测量一下
    }

    public boolean isExpanded() {
        return expanded;
    }

    private void prepareAnimation() {
        startHeight = currentHeight;   // 动画开始的高度
        endHeight = expanded ? expandedHeight : collapsedHeight; // 该动画结束时的高度, 如果是展开该长度为展开的高度, 否则为折叠的高度
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // -1 tells onMeasure to take the freshly measured height as the starting height; zeroing
        // the two targets lets them be learned again for the new text, since otherwise they only
        // grow.
        currentHeight = -1;
        expandedHeight = 0;
        collapsedHeight = 0;
        super.setText(text, type);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 测量时会调用一遍
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 获取当前控件的高度, 下面会根据行数的不同融合到其他字段中
        measuredHeight = getMeasuredHeight();
        // 当控件的行数等于4行时赋值高度给, 折叠后的高度字段
        if (getLineCount() == 4) {
            // Keeps the largest height seen at exactly four lines, so a smaller measurement during
            // an animation does not shrink the target.
            collapsedHeight = collapsedHeight < measuredHeight ? measuredHeight : collapsedHeight;
        } else if (getLineCount() > 4) {  // 大于4行
            expandedHeight = expandedHeight < measuredHeight ? measuredHeight : expandedHeight;
        } else {  // 行数 < 4
            // With fewer than four lines there is nothing to hide, so both targets match the text
            // and expand or collapse does not animate.
            expandedHeight = collapsedHeight = measuredHeight;
        }
        // 当前高度
        if (currentHeight == -1) {
            currentHeight = measuredHeight;
        }
        // 准备动画的初始值
        prepareAnimation();
        if (pendingAnimation) {
            // 执行高度变化动画
            animateHeight(startHeight, endHeight);
            // Cleared after starting, so the measure passes triggered by each animation frame do
            // not restart the animation.
            pendingAnimation = false;
        }
        // Width comes straight from the spec; the height is the animated one, not what the text
        // needs.
        setMeasuredDimension(View.MeasureSpec.getSize(widthMeasureSpec), currentHeight);
    }

    /**
     * 执行渐变动画
     */
    private void animateHeight(int startHeight, int endHeight) {
        // No change means no animator starts, so the callback gets neither a start nor an end.
        if (startHeight == endHeight) {
            return;
        }
        // Example: a change from 200 to 560 pixels gives 360 ms, which is raised to 500 ms when
        // animating; without animation the duration is 0.
        long duration = (long) ((MILLIS_PER_SECOND * (Math.abs(endHeight - startHeight) / MILLIS_PER_SECOND)) * 1);
        if (!animateChanges) {
            duration = 0L;
        } else if (duration < 500L) {
            duration = 500L;
        }
        // A change over 2000 pixels, e.g. 2400, jumps straight to the end with no visible
        // animation, even when animation was requested.
        if (duration > 2000L) {
            duration = 0L;
        }
        // 判断动画是不是空的
        if (heightAnimator != null) {
            if (heightAnimator.isRunning()) {
                // Listeners are removed before cancel so the interrupted run does not report an
                // end to the new callback; they are added back below.
                heightAnimator.removeAllListeners();
                heightAnimator.cancel();
            }
            heightAnimator.setIntValues(startHeight, endHeight);     // 初始化View开始时的高度和结束时的高度
            // Removing before adding keeps a single registration of each listener on the reused
            // animator.
            heightAnimator.removeUpdateListener(updateListener);
            heightAnimator.addUpdateListener(updateListener);        // 设置每次动画执行时需要使用的改变高度值方法(需要重新requestLayout)
            heightAnimator.setDuration(duration);                    // 设置时长
            heightAnimator.removeListener(animatorListener);
            heightAnimator.addListener(animatorListener);            // 设置添加动画状态监听
        } else {
            heightAnimator = ValueAnimator.ofInt(startHeight, endHeight);
            heightAnimator.setDuration(duration);
            // Set only here, when the animator is created; the reused animator keeps this
            // interpolator.
            heightAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            heightAnimator.addUpdateListener(updateListener);
            heightAnimator.addListener(animatorListener);
        }
        heightAnimator.start();
    }
}

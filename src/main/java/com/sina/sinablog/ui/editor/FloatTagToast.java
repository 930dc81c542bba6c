/*
 * Plays a one-off tag animation over the activity's content FrameLayout through a shared single
 * instance. configure sets the text, colours, size, margins and offsets, and show then runs a
 * 1.2-second animator. The tag shrinks from its full width to a height-sized square, pulses in
 * scale, then drifts by the offsets while fading out. The view is added when the animation starts
 * and removed when it ends, and then the dismiss listener is called.
 */
package com.sina.sinablog.ui.editor;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sina.sinablog.R;

public class FloatTagToast {

    private static FloatTagToast instance;

    private TextView textView;

    private int offsetY, offsetX;

    private FrameLayout.LayoutParams layoutParams;

    private ValueAnimator animator;

    private OnDismissListener dismissListener;

    /**
     * Holds the full width from configure, because layoutParams.width is shrunk on every frame.
     */
    private int targetWidth;

    private FrameLayout container;

    private FloatTagToast() {

    }

    public static FloatTagToast getInstance() {

        if (instance == null) {
            synchronized (FloatTagToast.class) {
                if (instance == null) {
                    instance = new FloatTagToast();
                }
            }
        }
        return instance;
    }


    public void show() {

        if (textView == null) {
            return;
        }
        // The animator and its listeners are built only once; they read the fields on each frame,
        // so a later configure takes effect without rebuilding them.
        if (animator == null) {
            animator = ValueAnimator.ofFloat(0, 1);
            animator.setDuration(1200);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();

                    // The first 40% collapses the width toward the height and shifts the view by
                    // half the lost width to keep it centred; e.g. width 200, height 40 and value
                    // 0.2 give width 120 and translationX 40.
                    if (value < 0.4f) {
                        layoutParams.width = (int) (targetWidth - ((targetWidth - layoutParams.height) * value / 0.4f));
                        textView.requestLayout();
                        textView.setTranslationX((targetWidth - layoutParams.width) / 2);
                        textView.setTranslationY(0);
                        textView.setScaleX(1);
                        textView.setScaleY(1);
                    } else if (value < 0.5f) {
                        textView.setText("");
                        // Scale falls from 1 at 0.4 to 0.7 at 0.5, then the next branch raises it
                        // to 0.9 at 0.6.
                        float scale = 1 - 0.3f * (value - 0.4f) / 0.1f;
                        textView.setScaleX(scale);
                        textView.setScaleY(scale);
                    } else if (value < 0.6f) {
                        float scale = 0.7f + 0.2f * (value - 0.5f) / 0.1f;
                        textView.setScaleX(scale);
                        textView.setScaleY(scale);
                    } else {
                        // Keeps the centring shift and adds a linear move that reaches -offsetX
                        // and -offsetY at value 1.
                        textView.setTranslationX((targetWidth - layoutParams.width) / 2 + -offsetX * (value - 0.6f) / 0.4f);
                        textView.setTranslationY(-offsetY * (value - 0.6f) / 0.4f);
                    }

                    // Applies on top of the drift: alpha and scale go from 1 and 0.9 at value 0.8
                    // down to 0 at 1.
                    if (value > 0.8f) {
                        textView.setAlpha(1 - (value - 0.8f) / 0.2f);
                        float scale = 0.9f - 0.9f * (value - 0.8f) / 0.2f;
                        textView.setScaleX(scale);
                        textView.setScaleY(scale);
                    } else {
                        textView.setAlpha(1f);
                    }
                }
            });

            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    container.removeView(textView);
                    if (dismissListener != null) {
                        dismissListener.onDismiss();
                    }
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    container.addView(textView);
                }
            });
        }

        animator.start();
    }

    public FloatTagToast configure(Context context, String content, int textColor, int bgColor, int width, int height, int left, int top, int offsetY, int offsetX, OnDismissListener listener) {

        // Ending a running animation fires onAnimationEnd, which removes the view before it is set
        // up again.
        if (animator != null && animator.isRunning()) {
            animator.end();
        }

        this.container = (FrameLayout) ((Activity) context).findViewById(android.R.id.content);

        this.offsetY = offsetY;
        // Adding half of (width - height) cancels the centring shift once the width has collapsed
        // to the height, so the final move equals the offsetX passed in. E.g. width 200, height 40
        // and offsetX 30 store 110, and the end translationX is 80 - 110 = -30.
        this.offsetX = offsetX + (width - height) / 2;
        this.dismissListener = listener;

        if (textView == null) {
            textView = new TextView(context);
        }

        textView.setText(content);
        textView.setTextColor(textColor);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setGravity(Gravity.CENTER);

        if (textView.getLayoutParams() == null) {
            layoutParams = new FrameLayout.LayoutParams(width, height);
            textView.setLayoutParams(layoutParams);
        } else {
            layoutParams = (FrameLayout.LayoutParams) textView.getLayoutParams();
        }

        layoutParams.width = width;
        this.targetWidth = width;
        layoutParams.height = height;
        layoutParams.leftMargin = left;
        layoutParams.topMargin = top;
        textView.setBackgroundResource(R.drawable.common_tag_style_bg);
        textView.getBackground().setColorFilter(bgColor, PorterDuff.Mode.MULTIPLY);

        return this;
    }

    public interface OnDismissListener {

        void onDismiss();
    }
}

/*
 * Static helpers that animate a view in or out and leave its visibility matching the result.
 * Slides use view animations; fades, scales and the floating-button move use ObjectAnimator; XML
 * animation resources can also be played by id. Slides set visibility as soon as the animation
 * starts, fade-in and scale-in make the view visible when they start, and fade-out, scale-out and
 * the button move hide the view when they end. Duration values map to the platform's short, medium
 * and long animation times.
 */
package com.sina.sinablog.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

import com.sina.sinablog.R;

public class AniUtils {
    /**
     * Throwing here blocks instances even when the constructor is reached by reflection.
     */
    private AniUtils() {
        throw new AssertionError();
    }

    /**
     * When in is true the view slides into place from one full height below, or from above when
     * inverted; out reverses this. It returns early when the view already has the target
     * visibility, so sliding in a VISIBLE view does nothing.
     */
    private static void animateSlide(View v, boolean in, boolean inverted) {
        int direction = in ? View.VISIBLE : View.GONE;
        if (v == null || v.getVisibility() == direction) {
            return;
        }
        float fromYDelta;
        float toYDelta;
        if (inverted) {
            // RELATIVE_TO_SELF values are fractions of the view's own height: -1 is one height
            // above its place, 1 is one height below.
            fromYDelta = in ? -1 : 0;
            toYDelta = in ? 0 : -1;
        } else {
            fromYDelta = in ? 1 : 0;
            toYDelta = in ? 0 : 1;
        }
        TranslateAnimation anim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, fromYDelta,
                Animation.RELATIVE_TO_SELF, toYDelta);
        anim.setDuration(Duration.LONG.toMillis(v.getContext()));
        // Entering slows down as it arrives and leaving speeds up as it goes.
        if (in) {
            anim.setInterpolator(new DecelerateInterpolator());
        } else {
            anim.setInterpolator(new AccelerateInterpolator());
        }
        // Cancels a slide that is still running before starting the new one.
        v.clearAnimation();
        v.startAnimation(anim);
        // Visibility changes right after the animation starts, not when it ends.
        v.setVisibility(direction);
    }


    public static void slideVertically(View v, boolean visible) {
        animateSlide(v, visible, false);
    }

    public static void slideVerticallyInverted(View v, boolean visible) {
        animateSlide(v, visible, true);
    }


    /**
     * Fades alpha from 0 to 1 at a steady rate, making the view VISIBLE when the animation starts.
     */
    public static void fadeIn(View v, Duration duration) {
        if (v == null || duration == null) {
            return;
        }

        ObjectAnimator animator = createFadeInAnimator(v, duration);
        animator.start();
    }

    /**
     * Fades alpha from 1 to 0 and sets GONE at the end. Alpha stays 0 afterwards, which fadeIn
     * handles because it always starts from 0.
     */
    public static void fadeOut(View v, Duration duration) {
        if (v == null || duration == null) {
            return;
        }

        ObjectAnimator animator = createFadeOutAnimator(v, duration);
        animator.start();
    }

    private static ObjectAnimator createFadeInAnimator(final View v, Duration duration) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(v, View.ALPHA, 0f, 1f);
        animator.setDuration(duration.toMillis(v.getContext()));
        animator.setInterpolator(new LinearInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                v.setVisibility(View.VISIBLE);
            }
        });
        return animator;
    }

    private static ObjectAnimator createFadeOutAnimator(final View v, Duration duration) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(v, View.ALPHA, 1f, 0f);
        animator.setDuration(duration.toMillis(v.getContext()));
        animator.setInterpolator(new LinearInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                v.setVisibility(View.GONE);
            }
        });
        return animator;
    }


    /**
     * Grows the view on both axes from 0 to full size, making it VISIBLE at the start.
     */
    public static void scaleIn(final View v, Duration duration) {
        if (v == null || duration == null) {
            return;
        }

        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(v,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 0, 1),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 0, 1));
        animator.setDuration(duration.toMillis(v.getContext()));
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                v.setVisibility(View.VISIBLE);
            }
        });
        animator.start();
    }

    /**
     * Shrinks both axes from 1 to 0. At the end it applies visibilityAfterAni and then calls the
     * callback, if one was given. Scale stays at 0 afterwards.
     */
    public static void scaleOutWithCallback(final View v, final int visibilityAfterAni, Duration duration, final AnimationEndCallback callback) {
        if (v == null || duration == null) {
            return;
        }

        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(v,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1, 0),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1, 0));
        animator.setDuration(duration.toMillis(v.getContext()));
        animator.setInterpolator(new AccelerateInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                v.setVisibility(visibilityAfterAni);
                if (callback != null) {
                    callback.onAnimationEnd2();
                }
            }
        });
        animator.start();
    }

    public static void scaleOut(final View v, Duration duration) {
        // Same as scaleOutWithCallback, ending GONE and with no callback.
        scaleOutWithCallback(v, View.GONE, duration, null);
    }


    /**
     * Moves the button down by twice its size plus its margin. Example: size 56 px and margin 16
     * px give (56+16)*2 = 144 px. Showing runs from 144 to 0 over the LONG time; hiding runs from
     * 0 to 144 over the SHORT time and then sets GONE.
     */
    public static void translateFab(final View fab, final boolean show) {
        if (fab == null) {
            return;
        }
        Context context = fab.getContext();
        int scrollDistance = (context.getResources().getDimensionPixelSize(R.dimen.fab_size_normal)
                + context.getResources().getDimensionPixelSize(R.dimen.fab_margin)) * 2;
        float transY = show ? scrollDistance : 0;
        float orgY = show ? 0 : scrollDistance;
        ObjectAnimator fabTranslationYAnimator = ObjectAnimator.ofFloat(fab, View.TRANSLATION_Y,
                transY, orgY);
        fabTranslationYAnimator.setInterpolator(show ? new DecelerateInterpolator() : new AccelerateInterpolator());
        fabTranslationYAnimator.setDuration((show ? Duration.LONG : Duration.SHORT).toMillis(context));
        fabTranslationYAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // A hidden button is made visible before it starts moving into place.
                if (fab.getVisibility() != View.VISIBLE) {
                    fab.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Only the hide direction changes visibility at the end; a shown button simply
                // stops in place.
                if (!show) {
                    fab.setVisibility(View.GONE);
                }
            }
        });
        fabTranslationYAnimator.start();
    }


    public static void playAnimation(View v, int animId) {
        // Plays the resource with no listener attached.
        playAnimationWithListener(v, animId, null);
    }

    /**
     * 设置动画时长
     * @param view
     * @param anim
     * @param duration
     */
    public static void playAnimationWithDuration(final View view, int anim, int duration) {
        if (view == null) {
            return;
        }

        Animation animation = AnimationUtils.loadAnimation(view.getContext(), anim);
        if (animation == null) {
            return;
        }
        // Overrides whatever duration the animation resource declares; the value is in
        // milliseconds.
        animation.setDuration(duration);
        view.startAnimation(animation);
    }
    /**
     * Loads the animation resource, attaches the listener only when one is given, and starts it on
     * the view.
     */
    public static void playAnimationWithListener(final View view, int anim, Animation.AnimationListener listener) {
        if (view == null) {
            return;
        }

        Animation animation = AnimationUtils.loadAnimation(view.getContext(), anim);
        if (animation == null) {
            return;
        }

        if (listener != null) {
            animation.setAnimationListener(listener);
        }

        view.startAnimation(animation);
    }


    /**
     * Named lengths that toMillis turns into the platform's configured short, medium and long
     * animation times.
     */
    public enum Duration {
        SHORT,
        MEDIUM,
        LONG;

        public long toMillis(Context context) {
            switch (this) {
                case LONG:
                    return context.getResources().getInteger(android.R.integer.config_longAnimTime);
                case MEDIUM:
                    return context.getResources().getInteger(android.R.integer.config_mediumAnimTime);
                // The default label before SHORT gives the switch a return on every path, which
                // Java needs to compile the method.
                default:
                case SHORT:
                    return context.getResources().getInteger(android.R.integer.config_shortAnimTime);
            }
        }
    }

    /**
     * Called after a scale-out ends, once the final visibility has been applied.
     */
    public interface AnimationEndCallback {
        void onAnimationEnd2();
    }
}

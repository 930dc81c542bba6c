/*
 * Animates ViewPager page changes in one of four styles fixed at construction. The pager calls
 * transformPage for each page with its offset from the current page (0 centred, −1 one page left,
 * 1 one page right). The method derives alpha, scale and horizontal shift from that offset and
 * writes them to the view, except FLOW, which only rotates.
 */
package com.sina.sinablog.ui.reader.picture;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Describes how the sliding happens between the pages
 */
class PageTransformerImpl implements ViewPager.PageTransformer {
    enum TransformStyle {
        /**
         * Rotates the page around its vertical axis
         */
        FLOW,
        /**
         * The page leaving to the right shrinks and fades in place
         */
        DEPTH,
        /**
         * Pages shrink and fade towards the edges
         */
        ZOOM,
        /**
         * Slides one page over another
         */
        SLIDE_OVER
    }

    /**
     * Floor for the fading page in SLIDE_OVER, so it never drops below 35% opacity.
     */
    private static final float SLIDE_MIN_ALPHA = .35f;
    private final TransformStyle style;

    PageTransformerImpl(TransformStyle style) {
        this.style = style;
    }

    // SCALE_FACTOR
    private static final float DEPTH_MIN_SCALE = 0.75f;
    private static final float SLIDE_MIN_SCALE = 0.85f;
    private static final float ZOOM_MIN_SCALE = 0.85f;

    private static final float HALF_ALPHA = 0.5f;

    @Override
    public void transformPage(View view, float position) {
        float alpha = 1;
        float scale = 1;
        float translateX = 0;
        switch (style) {
            case FLOW:
                // Rotates 30 degrees per page of offset, against its sign; returning skips the
                // alpha, scale and translation writes below.
                view.setRotationY(position * -30);
                return;
            case DEPTH:
                // Only the page to the right of centre changes. Example at 0.5: scale 0.75 + 0.25
                // × 0.5 = 0.875, alpha 0.5, and translateX −width/2 cancels the pager's own shift,
                // so the page shrinks in place.
                if (position > 0 && position < 1) {
                    // Scale the page down (between MIN_SCALE and 1)
                    scale = DEPTH_MIN_SCALE + (1 - DEPTH_MIN_SCALE) * (1 - Math.abs(position));
                    translateX = -view.getWidth() * position;
                    alpha = 1 - position;
                } else {
                    alpha = 1;
                    scale = 1;
                    translateX = 0;
                }
                break;
            case ZOOM:
                if (position >= -1 && position <= 1) {
                    // Scale reaches its 0.85 floor at |position| 0.15. Example at −0.1: scale 0.9,
                    // rate 0.1, translateX = 0.05·width − 0.025·height, alpha = 0.5 +
                    // (0.05/0.15)·0.5 ≈ 0.67.
                    scale = Math.max(ZOOM_MIN_SCALE, 1 - Math.abs(position));
                    float rate = 1 - scale;

                    float vertMargin = view.getHeight() * rate / 2f;
                    float horzMargin = view.getWidth() * rate / 2f;

                    if (position < 0) {
                        translateX = horzMargin - vertMargin / 2;
                    } else {
                        translateX = -horzMargin + vertMargin / 2;
                    }
                    float verMargin = scale - ZOOM_MIN_SCALE;
                    alpha = HALF_ALPHA + (verMargin / (1 - ZOOM_MIN_SCALE)) * HALF_ALPHA;
                } else {
                    alpha = 1;
                    scale = 1;
                    translateX = 0;
                }
                break;
            case SLIDE_OVER:
                // Only the page leaving to the left changes. Example at −0.5: scale 0.925, alpha
                // 0.5, and translateX width/2 holds it back while the next page slides over it.
                if (position < 0 && position > -1) {
                    scale = SLIDE_MIN_SCALE + (1 - SLIDE_MIN_SCALE) * Math.abs(Math.abs(position) - 1);
                    alpha = Math.max(SLIDE_MIN_ALPHA, 1 - Math.abs(position));
                    translateX = position * -view.getWidth();
                    if (translateX <= -view.getWidth()) {
                        translateX = 0;
                    }
                } else {
                    alpha = 1;
                    scale = 1;
                    translateX = 0;
                }
                break;
        }
        view.setAlpha(alpha);
        view.setTranslationX(translateX);
        view.setScaleX(scale);
        view.setScaleY(scale);
    }

}

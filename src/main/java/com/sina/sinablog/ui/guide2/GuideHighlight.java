/*
 * Describes one spot to cut out of the guide mask: a target view, a shape code, and either a
 * diameter or per-side padding. getBounds turns the view's position on screen into a padded
 * rectangle in screen pixels, and getHighlightRadius gives the circle radius. Every public
 * constructor funnels into the one private constructor that stores all values.
 */
package com.sina.sinablog.ui.guide2;

import android.graphics.RectF;
import android.view.View;

public class GuideHighlight {

    public static final int SHAPE_CIRCLE = 0;
    public static final int SHAPE_RECT = 1;
    public static final int SHAPE_OVAL = 2;
    public static final int SHAPE_ROUND_RECT = 3;
    private View targetView;
    private int radius = 0; // 圆形的直径
    private int shape;
    private int paddingLeft = 0;
    private int paddingRight = 0;
    private int paddingTop = 0;
    private int paddingBottom = 0;



    public GuideHighlight(View targetView, int shape) {
        this(targetView, shape, 0);
    }

    /**
     * Halves the stored diameter when one was given; otherwise it uses half the view's shorter
     * side, so 80 x 40 gives 20. With no target view it returns 0.
     */
    public int getHighlightRadius() {
        int hightLightRadius = 0;
        if (this.targetView != null)
            if (radius > 0) {
                hightLightRadius = radius / 2;
            } else {
                hightLightRadius = Math.min(this.targetView.getWidth(), this.targetView.getHeight())/2;
            }
        return hightLightRadius;
    }

    public RectF getBounds() {
        RectF bounds = new RectF();
        if (targetView == null)
            return bounds;
        int padLeft;
        int padRight;
        int padTop;
        int padBottom;
        // SHAPE_RECT always uses the explicit paddings, even when a diameter was set.
        if (this.shape == SHAPE_RECT) {
            padLeft = paddingLeft;
            padRight = paddingRight;
            padTop = paddingTop;
            padBottom = paddingBottom;
        } else if (radius > 0) {
            // 小圆圈
            int paddingVertical = (radius - this.targetView.getHeight()) / 2;
            // Example: diameter 100 on a 60 x 40 view gives paddingVertical 30 and
            // paddingHorizontal 20, applied as 30 left and right and 20 top and bottom. A negative
            // horizontal value, such as -10 from diameter 40 on width 60, becomes 20; the vertical
            // value is used as computed.
            int paddingHorizontal = (radius - this.targetView.getWidth()) / 2;
            if (paddingHorizontal < 0) {
                paddingHorizontal = Math.abs(paddingHorizontal) + 10;
            }
            padLeft = paddingVertical;
            padRight = paddingVertical;
            padTop = paddingHorizontal;
            padBottom = paddingHorizontal;
        } else {
            padLeft = paddingLeft;
            padRight = paddingRight;
            padTop = paddingTop;
            padBottom = paddingBottom;
        }

        // 目标View屏幕坐标
        final int[] location = new int[2];
        // Reads the current position, width and height, so the result depends on the view having
        // been laid out.
        this.targetView.getLocationOnScreen(location);
        bounds.left = location[0] - padLeft;
        bounds.top = location[1] - padTop;
        bounds.right = location[0] + this.targetView.getWidth() + padRight;
        bounds.bottom = location[1] + this.targetView.getHeight() + padBottom;
        return bounds;
    }

    public int getShape() {
        return shape;
    }


    /**
     * Diameter-only form, with all paddings 0.
     */
    public GuideHighlight(View targetView, int shape,int radius) {
        this(targetView, shape, radius, 0, 0);
    }

    /**
     * Horizontal padding goes to left and right, vertical padding to top and bottom, and the
     * diameter is 0.
     */
    public GuideHighlight(View targetView, int shape, int horizontalPadding, int verticalPadding) {
        this(targetView, shape, 0, horizontalPadding, verticalPadding);
    }

    public GuideHighlight(View targetView, int shape, int paddingLeft, int paddingRight, int paddingTop, int paddingBottom) {
        this(targetView, shape, 0, paddingLeft, paddingRight, paddingTop, paddingBottom);
    }

    private GuideHighlight(View targetView, int shape, int radius, int horizontalPadding, int verticalPadding) {
        this(targetView, shape, radius, horizontalPadding, horizontalPadding, verticalPadding, verticalPadding);
    }

    private GuideHighlight(View targetView, int shape, int radius, int paddingLeft, int paddingRight, int paddingTop, int paddingBottom) {
        this.targetView = targetView;
        this.shape = shape;
        this.radius = radius;
        this.paddingLeft = paddingLeft;
        this.paddingRight = paddingRight;
        this.paddingTop = paddingTop;
        this.paddingBottom = paddingBottom;
    }
}

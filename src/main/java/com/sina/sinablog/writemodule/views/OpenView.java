/*
 * Draws a light band across the view with a diamond tip near the right edge, and animates it
 * between a closed and an open look. setMode picks one of three modes, resets progress to 0 and
 * forces a re-measure and redraw. onMeasure derives the height from the mode and progress, and
 * onDraw widens the band and rounds its corners more as progress grows from 0 toward 1.
 * openWithDuration and closeAnimated each run a 0-to-1 ValueAnimator over a duration, with
 * listeners that receive this view.
 */
package com.sina.sinablog.writemodule.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.sina.sinablog.utils.DensityUtils;

public class OpenView extends View {

    /**
     * Pixel sizes: the band's tail to the right of the tip, the tip's width and the band's resting
     * thickness. cornerRadius is the base rounding of the outline.
     */
    private float insetWidth;
    private float tipWidth;
    private int lineHeight;
    private float cornerRadius;
    private int backgroundColor;
    private int lineColor;
    private int angle;

    private int viewWidth, viewHeight;

    private CornerPathEffect cornerEffect;
    private Path path;
    private Paint paint;

    private static final int MODE_OPENING = 1;
    private static final int MODE_CLOSING = 2;
    private static final int MODE_CLOSED = 3;

    /**
     * Starts closed, so the first measure gives a 24dp height.
     */
    private int mode = MODE_CLOSED;

    /**
     * Default animation length in ms, used by openWithListener and closeAnimated.
     */
    private long duration = 200;

    public OpenView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDefaults();
    }

    public OpenView(Context context) {
        this(context, null);
    }

    public OpenView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initDefaults() {
        insetWidth = DensityUtils.dpToPx(getContext(), 24);
        tipWidth = DensityUtils.dpToPx(getContext(), 40);
        lineHeight = DensityUtils.dpToPx(getContext(), 12);
        cornerRadius = 10.0f;
        backgroundColor = Color.parseColor("#fdfdfd");
        lineColor = Color.parseColor("#f3f3f3");
        angle = 45;
        cornerEffect = new CornerPathEffect(cornerRadius);
        path = new Path();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is the spec's size. For the three modes the height spec is ignored: 40dp while
        // opening, 24dp when closed, and while closing 24dp minus 8dp times progress, so at
        // density 3 with progress 0.5 it is 72 - 12 = 60px.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        switch (mode) {
            case MODE_OPENING:
                height = DensityUtils.dpToPx(getContext(), 40);
                break;
            case MODE_CLOSING:
                height = DensityUtils.dpToPx(getContext(), 24) - Float.valueOf(DensityUtils.dpToPx(getContext(), 8) * progress).intValue();
                break;
            case MODE_CLOSED:
                height = DensityUtils.dpToPx(getContext(), 24);
                break;
        }

        setMeasuredDimension(width, height);
        // Cached for the drawing methods, which read these instead of the view's current bounds.
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Order matters: the background fill first, then the rounded arrow outline, then a
        // square-cornered band on top.
        super.onDraw(canvas);
        drawBackground(canvas);
        drawOuterLayer(canvas);
        drawMiddleBand(canvas);
    }

    private void drawBackground(Canvas canvas) {
        paint.reset();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(backgroundColor);
        canvas.drawRect(0, 0, viewWidth, viewHeight, paint);
    }

    private void drawOuterLayer(Canvas canvas) {
        // Rounding grows from cornerRadius at progress 0 to 10px more at progress 1, and a new
        // effect is built on each draw.
        cornerEffect = new CornerPathEffect(cornerRadius + 10 * progress);
        paint.reset();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(lineColor);
        paint.setPathEffect(cornerEffect);
        drawArrow(canvas);
    }

    /**
     * Traces a band from the left edge to the right edge, with peaks at the top and bottom edges
     * tipWidth/2 past sx, so the tip spans the full height. sy1 and sy2 move out from the band's
     * resting edges by s * progress and reach 0 and viewHeight at progress 1. s is computed in
     * integer maths: with viewHeight 72 and lineHeight 36 it is 18, so progress 0 gives edges at
     * 18 and 54, and progress 0.5 gives 9 and 63.
     */
    private void drawArrow(Canvas canvas) {
        path.reset();
        float s = (viewHeight - lineHeight) / 2;
        float sx = viewWidth - insetWidth - tipWidth;
        float sy1 = viewHeight / 2 - lineHeight / 2 - s * progress;
        float sy2 = viewHeight / 2 + lineHeight / 2 + s * progress;
        path.moveTo(0, sy1);
        path.lineTo(sx, sy1);
        path.lineTo(sx + tipWidth / 2, 0);
        path.lineTo(sx + tipWidth, sy1);
        path.lineTo(sx + tipWidth + insetWidth, sy1);
        path.lineTo(sx + tipWidth + insetWidth, sy2);
        path.lineTo(sx + tipWidth, sy2);
        path.lineTo(sx + tipWidth / 2, viewHeight);
        path.lineTo(sx, sy2);
        path.lineTo(0, sy2);
        path.close();
        canvas.drawPath(path, paint);
    }

    private void drawMiddleBand(Canvas canvas) {
        // The shared paint is reset so this band drops the corner effect set by drawOuterLayer. It
        // covers the same vertical span as the arrow's band.
        paint.reset();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(lineColor);
        float s = (viewHeight - lineHeight) / 2 * progress;
        canvas.drawRect(0, viewHeight / 2 - lineHeight / 2 - s, viewWidth, viewHeight / 2 + lineHeight / 2 + s, paint);
    }


    /**
     * Resets progress before re-measuring, so every mode change, animated or not, starts from
     * progress 0.
     */
    public void setMode(int mode) {
        this.progress = 0;
        this.mode = mode;

        requestLayout();
        invalidate();
    }

    /**
     * Value from 0 to 1 that scales the band's thickness, the corner rounding and the closing
     * height; setMode resets it to 0.
     */
    float progress = 0f;

    private float sinDegrees(float degrees) {
        return (float) Math.sin(degrees * Math.PI / 180);
    }

    private float cosDegrees(float degrees) {
        return (float) Math.cos(degrees * Math.PI / 180);
    }

    private float tanDegrees(float degrees) {
        return (float) Math.tan(degrees * Math.PI / 180);
    }

    private float cotDegrees(float degrees) {
        return 1 / tanDegrees(degrees);
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * Switches to the opening mode without animation, leaving progress at 0.
     */
    public void open() {
        setMode(MODE_OPENING);
    }

    public void openWithListener(OpenStateListener listener) {
        openWithDuration(listener, duration);
    }

    public void openWithDuration(OpenStateListener listener, long duration) {
        setMode(MODE_OPENING);
        // The animator's value runs from 0 to 1 over the given duration. OpenStartListener and
        // OpenEndListener are both built with this view, and the end listener also receives the
        // caller's listener.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.setTarget(this);
        animator.addUpdateListener(new OpenStartListener(this));
        animator.addListener(new OpenEndListener(this, listener));
        animator.start();
    }

    public void setClosed(OpenStateListener listener) {
        setMode(MODE_CLOSED);
    }

    /**
     * Jumps to the closed mode with no animation.
     */
    public void close() {
        setClosed(null);
    }

    public void closeAnimated(OpenStateListener listener) {
        // Same animator setup as opening, but in the closing mode and with the stored duration.
        setMode(MODE_CLOSING);
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.setTarget(this);
        animator.addUpdateListener(new CloseStartListener(this));
        animator.addListener(new CloseEndListener(this, listener));
        animator.start();
    }

    public interface OpenStateListener {
        void onOpen();

        void onClose();
    }

}

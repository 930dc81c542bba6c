/*
 * Draws one filled circle whose radius follows the microphone volume, between a minimum radius
 * from layout attributes and half the view's shorter side. Measuring and focus changes recompute
 * the center and maximum radius and put the circle back at its minimum. start only arms redrawing;
 * setVolume computes a new radius and redraws while armed, and stop disarms, shrinks the circle to
 * the minimum and redraws. Losing window focus or detaching from the window calls stop.
 */
package org.wordpress.android.editor.record.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import org.wordpress.android.editor.R;
import org.wordpress.android.editor.Utils;

public class CircleSoundWaveView extends View {

    private static final String TAG = CircleSoundWaveView.class.getSimpleName();
    /**
     * Default edge length in dp, converted to pixels in onMeasure.
     */
    private static final int DEFAULT_SIZE = 110;//默认大小
    private float centerX;
    private float centerY;
    /**
     * Replaced in the constructor by the minRadius attribute or by 20 when it is absent.
     */
    private float minRadius =- 1f;
    private float maxRadius = -1f;
    private float floatRadius;
    private float mWidth;
    private float mHeight;
    /**
     * Volatile so a write from one thread is seen by setVolume on another; postInvalidate can be
     * called off the UI thread.
     */
    private volatile boolean started = false;//表示启动或关闭
    private Paint paint;
    private Context mContext;

    public CircleSoundWaveView(Context context) {
        this(context, null);
    }

    public CircleSoundWaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleSoundWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        paint = new Paint();
        paint.setColor(getResources().getColor(R.color.record_btn_sound_color));
        paint.setAntiAlias(true);
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleWaveView);
        // getDimension returns pixels; the fallback 20 is used as a raw pixel value.
        minRadius = mTypedArray.getDimension(R.styleable.CircleWaveView_minRadius, 20);
        mTypedArray.recycle();
        log("CircleSoundWaveView");
        // Before layout getWidth and getHeight are 0, so maxRadius starts at 0 until onMeasure
        // runs.
        init();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The radius is truncated to whole pixels before drawing.
        int dy = (int) floatRadius;
        canvas.drawCircle(centerX, centerY, dy, paint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        log("onLayout");
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        log("onMeasure heightMeasureSpec " + heightMeasureSpec);
        // Both sides measure against the same default, so the view tends toward a square.
        int width = measureDimension(Utils.dp2px(mContext, DEFAULT_SIZE), widthMeasureSpec);
        int height = measureDimension(Utils.dp2px(mContext, DEFAULT_SIZE), heightMeasureSpec);
        setMeasuredDimension(width, height);
        initSize(width, height);
    }

    /**
     * 调整大小，宽度 和 高度 失去焦点 会调用stop暂停绘图
     * @param hasWindowFocus
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        log("onWindowFocusChanged hasWindowFocus " + hasWindowFocus);
        // Regaining focus recomputes sizes from the current width and height and resets the radius
        // to the minimum.
        if (hasWindowFocus) {
            init();
        } else {
            stop();
        }
    }

    private int measureDimension(int defaultSize, int measureSpec) {
        int result = defaultSize;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        // EXACTLY takes the parent's size, AT_MOST caps the default by it, and any other mode
        // keeps the default; example: AT_MOST 200 with a default of 330 px gives 200.
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            result = Math.min(defaultSize, specSize);
        }
        log("measureDimension specMode specSize " + specMode + " - " + specSize);
        return result;
    }

    private void init() {
        initSize(getWidth(), getHeight());
    }

    private void initSize(int width, int height) {
        mWidth = width;
        mHeight = height;
        //预处理主要记录圆心位置以及半径最大与初始值
        log("init mWidth " + mWidth + ";mHeight = " + mHeight);
        centerX = mWidth / 2;
        centerY = mHeight / 2;
        // Half the shorter side keeps the circle inside the view; example: 300 by 200 gives center
        // (150, 100) and maxRadius 100.
        if (mWidth >= mHeight) {
            maxRadius = mHeight / 2;
        } else {
            maxRadius = mWidth / 2;
        }
        // Any size change also drops the circle back to its minimum.
        floatRadius = minRadius;
    }

    public void start() {
        // Only arms redrawing; no invalidate happens until the next setVolume.
        if (!started) {
            started = true;
        }
    }

    public void stop() {
        started = false;
        reset();
    }

    private void reset() {
        floatRadius = minRadius;
        // Redraws so the circle visibly shrinks back to the minimum radius.
        postInvalidate();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stop();
    }

    public void setVolume(int volume) {
        // Volume 25 or above fills the full range; example: volume 10 with min 20 and max 100
        // gives ratio 0.4 and radius 52, and volume 30 is capped at ratio 1, giving 100.
        float ratio = (float) volume / 25.0f;
        ratio = ratio > 1.0f ? 1.0f : ratio;
        floatRadius = (maxRadius - minRadius) * ratio + minRadius;
        // Floors the radius when maxRadius is below minRadius, for instance 0 before layout, or
        // the volume is negative.
        if (floatRadius < minRadius) {
            floatRadius = minRadius;
        }
        log("ratio = " + ratio + "; maxRadius = " + maxRadius + ";floatRadius = " + floatRadius);
        // When stopped, the radius is still updated but nothing is redrawn.
        if (started) {
            postInvalidate();
        }
    }

    private static void log(String msg) {
        Log.d(TAG, msg);
    }

}

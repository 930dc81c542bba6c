/*
 * Draws upload progress over a media item according to a single float. After translating the
 * canvas to the view's center, a value of -2 draws a colored band across the full width with a
 * failure bitmap on it. Values of 0, -1 and 1 show nothing, and any other value draws a gray wash,
 * a ring and a pie wedge swept clockwise from the top. Sizes come from dp values set in the
 * constructor, and the drawing rectangles are rebuilt whenever the view changes size.
 */
package com.sina.sinablog.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.sina.sinablog.R;
import com.sina.sinablog.util.DeviceUtils;

public class MediaUploadProgressView extends View {

    private float progress;

    // place it in center
    private int PROGRESS_CONTENT_WIDTH;
    /**
     * Both content sides are set to the same 36 dp value, so the ring is a circle.
     */
    private int PROGRESS_CONTENT_HEIGHT;
    private int width, height;

    private int STROKE_WIDTH;
    private int ERROR_RECT_HEIGHT;

    private float circleRadius;
    private RectF progressRectF;
    private RectF errorRectF;
    private Bitmap failedBitmap;

    private Paint circlePaint;
    private Paint progressPaint;
    private Paint errorPaint;

    public MediaUploadProgressView(Context context) {
        this(context, null);
    }

    public MediaUploadProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        PROGRESS_CONTENT_HEIGHT = PROGRESS_CONTENT_WIDTH = DeviceUtils.dp2px(context, 36);

        STROKE_WIDTH = DeviceUtils.dp2px(context, 1);
        ERROR_RECT_HEIGHT = DeviceUtils.dp2px(context, 90);

        failedBitmap = BitmapFactory.decodeResource(context.getResources(),
                R.mipmap.media_upload_failed);

        initPaint();
    }

    private void initPaint() {
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setColor(Color.WHITE);
        circlePaint.setStrokeWidth(STROKE_WIDTH);
        circlePaint.setStyle(Paint.Style.STROKE);

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setColor(Color.WHITE);
        progressPaint.setStyle(Paint.Style.FILL);

        errorPaint = new Paint();
        errorPaint.setColor(0xccff4848);
        errorPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * EXACTLY takes the spec size, AT_MOST takes the smaller of default and spec, and UNSPECIFIED
     * keeps the default; a default of 324 px with AT_MOST 200 gives 200.
     */
    private int measureSelf(int measureSpec, int defaultSize) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        int ret = defaultSize;
        if (specMode == MeasureSpec.EXACTLY) {
            ret = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            ret = Math.min(defaultSize, specSize);
        }

        return ret;
    }

    public float getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawing is in coordinates centered on the view, so the rectangles built in onSizeChanged
        // are centered on the origin; onDraw relies on them having been built.
        canvas.save();
        canvas.translate(width / 2F, height / 2F);

        // Progress is compared exactly, so only the precise values -2, 0, -1 and 1 take the first
        // two branches.
        if (progress == -2) {
            canvas.drawRect(errorRectF, errorPaint);
            canvas.drawBitmap(failedBitmap, -failedBitmap.getWidth() / 2F, -failedBitmap.getHeight() / 2F, null);
        } else if (progress == 0 || progress == -1 || progress == 1) {
            canvas.drawColor(Color.TRANSPARENT);
        } else {
            // drawColor fills the whole clip whatever the translation, so the gray covers the
            // entire view.
            canvas.drawColor(0x99666666);
            canvas.drawCircle(0, 0, circleRadius, circlePaint);
            // Sweep starts at -90 degrees, the top, and grows with progress: 0.25 gives a 90
            // degree wedge from 12 to 3 o'clock, drawn to the center.
            canvas.drawArc(progressRectF, -90, progress * 360, true, progressPaint);
        }

        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Defaults to three times the 36 dp content size on each side.
        int measureWidth = measureSelf(widthMeasureSpec, PROGRESS_CONTENT_WIDTH * 3);
        int measureHeight = measureSelf(heightMeasureSpec, PROGRESS_CONTENT_HEIGHT * 3);
        setMeasuredDimension(measureWidth, measureHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        width = w;
        height = h;
        circleRadius = Math.min(PROGRESS_CONTENT_WIDTH, PROGRESS_CONTENT_HEIGHT) / 2F;
        // Inset by two stroke widths on each side, so the filled wedge sits inside the ring drawn
        // at the full content radius.
        progressRectF = new RectF(
                -PROGRESS_CONTENT_WIDTH / 2F + STROKE_WIDTH * 2,
                -PROGRESS_CONTENT_HEIGHT / 2F + STROKE_WIDTH * 2,
                PROGRESS_CONTENT_WIDTH / 2F - STROKE_WIDTH * 2,
                PROGRESS_CONTENT_HEIGHT / 2F - STROKE_WIDTH * 2
        );

        // The error band spans the view's full width and is ERROR_RECT_HEIGHT tall, centered
        // vertically.
        errorRectF = new RectF(
                -width / 2F, -ERROR_RECT_HEIGHT / 2F, width / 2F, ERROR_RECT_HEIGHT / 2F
        );
    }

    public void setErrorBackgroundColor(int color) {
        errorPaint.setColor(color);
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public void setProgressColor(int color) {
        circlePaint.setColor(color);
        progressPaint.setColor(color);
    }

}

/*
 * Draws an upload overlay: while a fractional progress is set it darkens the view and shows a
 * circle outline with a pie wedge that fills clockwise from the top, at -2 it shows a full-width
 * error band with a centred icon, and at 0, -1 or 1 it draws nothing. The sizes are fixed in dp at
 * construction, onSizeChanged turns them into rectangles centred on the origin, and onDraw moves
 * the origin to the view centre before drawing with them.
 */
package com.sina.sinablog.writemodule.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.sina.sinablog.writemodule.ResourceIds;
import com.sina.sinablog.writemodule.util.DensityUtils;

public class MediaUploadProgressView extends View {
    private float progress;

    private int viewHeight;
    private int viewWidth;

    private Paint progressPaint;
    private Paint fillPaint;
    private Paint errorPaint;
    private float radius;
    private RectF arcBounds;
    private RectF errorBounds;
    private int baseHeight;
    private int baseWidth;
    private int strokeWidth;
    private int errorHeight;
    private Bitmap errorBitmap;

    /**
     * Only the error band uses this paint; the icon is drawn with no paint.
     */
    public void setErrorBackgroundColor(int errorBackgroundColor) {
        errorPaint.setColor(errorBackgroundColor);
    }

    /**
     * progress: 0-1.0 means progress, -2.0 means error
     */
    public MediaUploadProgressView(Context context) {
        this(context, null);
    }

    public MediaUploadProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // 36 dp is the circle diameter; the default view size is three times this in each
        // direction.
        baseHeight = DensityUtils.dip2px(context, 36);
        baseWidth = baseHeight;
        strokeWidth = DensityUtils.dip2px(context, 1);
        errorHeight = DensityUtils.dip2px(context, 90);
        errorBitmap = BitmapFactory.decodeResource(context.getResources(), ResourceIds.drawable.media_upload_failed);

        initPaints();
    }

    /**
     * Sets both the outline and the wedge color; the error paint is left as it is.
     */
    public void setProgressColor(int colorValue) {
        progressPaint.setColor(colorValue);
        fillPaint.setColor(colorValue);
    }

    private void initPaints() {
        // init paint
        // set paint color
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setColor(Color.WHITE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStyle(Paint.Style.STROKE);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(Color.WHITE);
        fillPaint.setStyle(Paint.Style.FILL);

        errorPaint = new Paint();
        errorPaint.setColor(0xCCFF4848);
        errorPaint.setStyle(Paint.Style.FILL);
    }

    public void setProgress(float progress) {
        this.progress = progress;
        // invalidate redraws without a new layout, since the size does not depend on progress.
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.translate(viewWidth / 2f, viewHeight / 2f);
        // Exact float comparisons: only the precise values -2, 0, -1 and 1 take the first two
        // branches; anything else, including other negatives, is drawn as progress.
        if (progress == -2) {
            canvas.drawRect(errorBounds, errorPaint);
            canvas.drawBitmap(errorBitmap, -errorBitmap.getWidth() / 2f, -errorBitmap.getHeight() / 2f, null);
        } else if (progress == 0.0f || progress == -1f || progress == 1) {
            // A fully transparent color leaves the canvas as it was, so the view shows nothing.
            canvas.drawColor(0x00000000);
        } else {
            canvas.drawColor(0x99666666);
            canvas.drawCircle(0, 0, radius, progressPaint);
            // The wedge starts at -90 degrees, the top, and sweeps progress times 360, e.g. 0.25
            // gives a quarter from twelve to three o'clock; using the center makes it a filled
            // slice.
            canvas.drawArc(arcBounds, -90, progress * 360, true, fillPaint);
        }
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Dealing with different types of attributes here....
        int width = measureDimension(widthMeasureSpec, baseWidth * 3);
        int height = measureDimension(heightMeasureSpec, baseHeight * 3);
        // Finally, calling this will cause our measure to stick!
        setMeasuredDimension(width, height);
    }

    private int measureDimension(int spacePattern, int defaultSize) {
        int result;
        int mode = MeasureSpec.getMode(spacePattern);  //  specify a space type
        int size = MeasureSpec.getSize(spacePattern); // specify a space size

        if (mode == MeasureSpec.EXACTLY) {              //  match parent or accurate value, expected value
            result = size;
        } else if (mode == MeasureSpec.AT_MOST) {       //  wrap content, maximum value to size
            // Example: with a 36 dp base the default is 108 dp, so a wrap_content limit of 80 dp
            // gives 80 dp and a limit of 200 dp gives 108 dp.
            result = Math.min(defaultSize, size);
        } else {
            result = defaultSize;
        }
        return result;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        viewWidth = w;
        viewHeight = h;
        radius = Math.min(baseWidth, baseHeight) / 2f;
        // The wedge bounds are inset by twice the stroke width on each side so the filled slice
        // stays inside the circle outline.
        arcBounds = new RectF(-baseWidth / 2f + strokeWidth * 2, -baseHeight / 2f + strokeWidth * 2, baseWidth / 2f - strokeWidth * 2, baseHeight / 2f - strokeWidth * 2);
        // The error band spans the full view width but only errorHeight, 90 dp, vertically,
        // centred on the view.
        errorBounds = new RectF(-viewWidth / 2f, -errorHeight / 2f, viewWidth / 2f, errorHeight / 2f);
    }
}

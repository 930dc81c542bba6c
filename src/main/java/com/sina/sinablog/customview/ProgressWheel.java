/*
 * Drives its own animation: each onDraw places the arc by the current clock and asks for another
 * frame, so no animator or timer is needed.
 */
package com.sina.sinablog.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Loading spinner: an arc that turns once a second while the view is shown.
 */
public class ProgressWheel extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        paint.setColor(0xFFE87E57);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = paint.getStrokeWidth();
        // Insetting by the stroke width keeps the thick stroke inside the view.
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // The angle comes from the clock: at 1250 ms uptime, the remaining 250 ms gives 90
        // degrees, and the arc spans 270 of the 360.
        float start = (SystemClock.uptimeMillis() % 1000) * 360f / 1000;
        canvas.drawArc(bounds, start, 270, false, paint);
        // The redraw loop stops once this view is not VISIBLE and starts again when the view is
        // next drawn.
        if (getVisibility() == VISIBLE) {
            postInvalidateOnAnimation();
        }
    }
}

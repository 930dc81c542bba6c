/*
 * One matrix maps the drawable onto the view. restore sets it to a centred fit, rotate and drags
 * post further transforms onto it, and the crop draws with the same matrix, so the output matches
 * the screen. The focus rectangle is rebuilt from the view size, the requested size and the drag
 * offset each time it is drawn or cropped. restore runs on every new drawable and every size
 * change, which clears both rotation and drag.
 */
package com.sina.sinablog.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Image view for cropping: the picture is fitted into the view and can be dragged and rotated
 * under a focus rectangle centred in the view (the whole view unless setFocusWidthAndHeight sets
 * its size); getCropBitmap returns what lies inside the rectangle. With setFocusRectMovable the
 * drag moves the rectangle instead of the picture.
 */
public class CropImageView extends ImageView {
    /**
     * The view shows changes to this matrix only after setImageMatrix is called again.
     */
    private final Matrix imageMatrix = new Matrix();
    private final Paint focusPaint = new Paint();
    private final RectF focusRect = new RectF();
    private int focusWidth, focusHeight;
    private boolean drawFocusRect = true;
    private boolean focusRectMovable;
    /**
     * Offset of the rectangle from its centred position, changed only by drags.
     */
    private float focusDx, focusDy;
    /**
     * Touch point of the previous event, so each move applies only the distance since then.
     */
    private float lastX, lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The MATRIX scale type is needed for setImageMatrix to place the drawable.
        setScaleType(ScaleType.MATRIX);
        focusPaint.setStyle(Paint.Style.STROKE);
        focusPaint.setColor(0xFFFFFFFF);
        focusPaint.setStrokeWidth(2);
    }

    public void setFocusWidthAndHeight(int width, int height) {
        focusWidth = width;
        focusHeight = height;
        invalidate();
    }

    public void setDrawFocusRect(boolean draw) {
        drawFocusRect = draw;
        invalidate();
    }

    public void setFocusRectMovable(boolean movable) {
        focusRectMovable = movable;
    }

    /** Rotation follows only from rotate; no gesture turns the picture. */
    public void setGestureRotateEnabled(boolean enabled) {
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        restore();
    }

    /** Back to the picture fitted and centred, unrotated, with the rectangle centred. */
    public void restore() {
        focusDx = focusDy = 0;
        Drawable drawable = getDrawable();
        imageMatrix.reset();
        // Before layout the width is 0, so the matrix stays identity until onSizeChanged calls
        // restore again.
        if (drawable != null && getWidth() > 0 && drawable.getIntrinsicWidth() > 0) {
            RectF src = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            // CENTER keeps the aspect ratio: a 400x200 picture in a 200x200 view is scaled by 0.5
            // to 200x100 and shifted down by 50.
            imageMatrix.setRectToRect(src, new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        setImageMatrix(imageMatrix);
    }

    public void rotate(float degrees) {
        // postRotate applies after the fit and any drags and turns the picture about the view
        // centre.
        imageMatrix.postRotate(degrees, getWidth() / 2f, getHeight() / 2f);
        setImageMatrix(imageMatrix);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        restore();
    }

    private RectF focusRect() {
        // A size of 0 or less means the full view, and a larger size is capped at the view. With a
        // 300x400 view and a 200x200 focus, left is 50 and top is 100 before the drag offset.
        float width = focusWidth > 0 ? Math.min(focusWidth, getWidth()) : getWidth();
        float height = focusHeight > 0 ? Math.min(focusHeight, getHeight()) : getHeight();
        float left = (getWidth() - width) / 2 + focusDx;
        float top = (getHeight() - height) / 2 + focusDy;
        focusRect.set(left, top, left + width, top + height);
        return focusRect;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                // Returning true on DOWN is what makes the view receive the MOVE events that
                // follow.
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - lastX;
                float dy = event.getY() - lastY;
                if (focusRectMovable) {
                    focusDx += dx;
                    focusDy += dy;
                    invalidate();
                } else {
                    imageMatrix.postTranslate(dx, dy);
                    setImageMatrix(imageMatrix);
                }
                lastX = event.getX();
                lastY = event.getY();
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawFocusRect) {
            canvas.drawRect(focusRect(), focusPaint);
        }
    }

    public Bitmap getCropBitmap() {
        RectF rect = focusRect();
        return getCropBitmap((int) rect.width(), (int) rect.height(), false);
    }

    /** What lies inside the rectangle, scaled to width x height when scale is set. */
    public Bitmap getCropBitmap(int width, int height, boolean scale) {
        RectF rect = focusRect();
        // createBitmap rejects a zero size, so at least 1x1 is used.
        int w = Math.max(1, (int) rect.width());
        int h = Math.max(1, (int) rect.height());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Shifts the canvas so the rectangle's top-left becomes the bitmap origin, then applies
        // the screen matrix, so the drawable lands where it is shown.
        canvas.translate(-rect.left, -rect.top);
        canvas.concat(imageMatrix);
        Drawable drawable = getDrawable();
        if (drawable != null) {
            drawable.draw(canvas);
        }
        if (scale && width > 0 && height > 0 && (width != w || height != h)) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
            // Only the scaled copy is returned, so the unscaled bitmap is recycled here.
            bitmap.recycle();
            return scaled;
        }
        return bitmap;
    }
}

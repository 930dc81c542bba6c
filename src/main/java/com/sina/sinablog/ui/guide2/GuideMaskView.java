/*
 * Draws a translucent full-screen mask with holes over each GuideHighlight. setDate must run
 * before the view draws: it unions all highlight bounds into clearRect, sizes an offscreen bitmap
 * to that rectangle and fills it with the mask color. onDraw erases each highlight's shape from
 * the bitmap and draws the bitmap at clearRect's position. It then covers the rest of the screen
 * with a thick stroke in the same color.
 */
package com.sina.sinablog.ui.guide2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import java.util.List;

public class GuideMaskView extends RelativeLayout {
    private Paint         paint;
    private List<GuideHighlight> highlights;
    /**
     * ARGB color used both to fill the bitmap and for the stroke around it.
     */
    private int               maskColor              = 0xcc000000;
    private Bitmap            maskBitmap;//挖空的图层
    private Canvas            maskCanvas;//挖空的画布
    private PorterDuffXfermode       clearXfermode;//橡皮擦
    /**
     * Largest distance from clearRect to any screen edge, set in setDate; it is the stroke width
     * that masks everything outside the bitmap.
     */
    private float             highlightPadding;
    private RectF             clearRect;
    /**
     * Corner radius of 10 dp for SHAPE_ROUND_RECT; field initializers run after the super
     * constructor, so getContext is already available.
     */
    private float             cornerRadius = DisplayUtils.dp2px(getContext(),10);

    public GuideMaskView(Context context) {
        super(context);
        initPaint();
    }

    /**
     * Grows the rectangle by half of highlightPadding on each side, so a stroke of that width
     * centered on the result starts at the original edge and reaches highlightPadding outward.
     */
    private RectF expandRect(RectF rectF) {
        RectF rectF2 = new RectF();
        rectF2.left = rectF.left - highlightPadding / 2;
        rectF2.top = rectF.top - highlightPadding / 2;
        rectF2.right = rectF.right + highlightPadding / 2;
        rectF2.bottom = rectF.bottom + highlightPadding / 2;
        return rectF2;
    }

    private void initPaint() {
        clearXfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(maskColor);
        clearRect = new RectF();
        // Clickable so the mask takes touches instead of passing them to views beneath;
        // setWillNotDraw(false) is needed because a ViewGroup skips onDraw by default.
        setClickable(true);
        setWillNotDraw(false);
    }

    public void recycleBitmap() {
        if (this.maskBitmap != null) {
            this.maskBitmap.recycle();
            this.maskBitmap = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        // With no highlights nothing is drawn, not even the mask.
        if (highlights != null&&highlights.size()>0) {
            //2.设置覆盖模式（擦出）
            paint.setXfermode(clearXfermode);
            paint.setStyle(Paint.Style.FILL);

            //3.在覆盖图层上擦出各个高亮区域
            for(GuideHighlight hightLight : highlights)
            {
                RectF bounds = hightLight.getBounds();
                // Bounds are in screen pixels, and shifting them by clearRect's corner puts them
                // in bitmap coordinates; a highlight at left 100 that alone defines clearRect
                // lands at 0.
                bounds.offset(-clearRect.left,-clearRect.top);
                switch (hightLight.getShape()){
                    case GuideHighlight.SHAPE_CIRCLE:
                        // Circles use getHighlightRadius around the bounds center, not the bounds
                        // size.
                        maskCanvas.drawCircle(bounds.centerX(),bounds.centerY(), hightLight.getHighlightRadius(), paint);

                        break;
                    case GuideHighlight.SHAPE_RECT:
                        maskCanvas.drawRect(bounds, paint);
                        break;
                    case GuideHighlight.SHAPE_ROUND_RECT:
                        maskCanvas.drawRoundRect(bounds, cornerRadius,cornerRadius,paint);
                        break;
                    case GuideHighlight.SHAPE_OVAL:
                        maskCanvas.drawOval(bounds,paint);
                        break;
                }
            }

            // Holes erased in earlier draws stay erased, because only setDate refills the bitmap.
            canvas.drawBitmap(this.maskBitmap,clearRect.left,clearRect.top,null);

            paint.setXfermode(null);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(highlightPadding+0.1f);
            // Example: clearRect from x 100 to x 300 on a 1080 px wide screen, with smaller gaps
            // elsewhere, gives padding 780; the stroke then spans from 300 to 1080 on the right
            // and from -680 to 100 on the left, reaching every edge.
            canvas.drawRect(expandRect(clearRect),paint);
        }
    }

    public void setDate(List<GuideHighlight> highlights) {

        this.highlights = highlights;

        if(highlights != null && !highlights.isEmpty()) {
            for(GuideHighlight hightLight : highlights) {
                // RectF.union takes the first non-empty bounds as they are and widens the
                // rectangle for each later one.
                clearRect.union(hightLight.getBounds());
            }
        }

        // Measured against the full screen size, so the value is positive whenever clearRect lies
        // inside the screen.
        highlightPadding = Math.max(Math.max(clearRect.left,clearRect.top), Math.max(DisplayUtils.getScreenWidth(getContext()) -clearRect.right , DisplayUtils.getScreenHeight(getContext())-clearRect.bottom));
        // Without a usable highlight area a 10 x 10 bitmap is used, because createBitmap rejects
        // zero sizes.
        if ((clearRect.width() > 0) && (clearRect.height() > 0))
            this.maskBitmap = Bitmap.createBitmap((int) clearRect.width(), (int) clearRect.height(), Bitmap.Config.ARGB_8888);
        else
            this.maskBitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        this.maskCanvas = new Canvas(this.maskBitmap);

        //1.先用遮罩颜色填满覆盖图层
        maskCanvas.drawColor(maskColor);
    }


    public GuideMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public GuideMaskView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }


}

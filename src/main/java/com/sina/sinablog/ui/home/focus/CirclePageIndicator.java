/*
 * Draws one small disc for each real ViewPager page in a horizontal row, plus a separately sized
 * and coloured disc over the current page. The real page count is the adapter count minus
 * loopOffsetCount, which leaves out the extra pages a looping pager keeps at its ends. Until
 * attachViewPager or setViewPager supplies a pager, nothing is drawn and measuring returns the
 * given size. After that the owner pushes the page index in with setCurrent, and onDraw clamps it
 * into range before drawing.
 */
package com.sina.sinablog.ui.home.focus;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.sina.sinablog.R;

/**
 * 圆圈指示器
 * 支持 ViewPager 的无缝循环
 */
public class CirclePageIndicator extends View {

    private float radius; // 指示器圆圈的半径
    private float selectedRadius; // 操作圆点的半径
    private float spacing; // 指示圆圈之间的间隔
    private int strokeColor; // 指示圆圈的颜色
    private int fillColor; // 操作圆圈的颜色
    private ViewPager viewPager; // 使用指示器的 ViewPager
    private int currentPage = 0; // 记录当前页
    private Paint strokePaint, fillPaint; // 画笔
    /**
     * The default of 2 means one extra page at each end; changing it neither redraws nor
     * remeasures the view.
     */
    private int loopOffsetCount = 2; // 无限循环中的偏差


    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs, defStyle);
    }

    /**
     * 修正当前页码
     */
    private void clampCurrentPage() {
        // Keeps the fill on a drawn disc: with an adapter count of 5 and an offset of 2, the index
        // is held to 0 through 2.
        if (this.currentPage < 0) {
            this.currentPage = 0;
        } else if (this.currentPage > viewPager.getAdapter().getCount() - getLoopOffsetCount() - 1) {
            this.currentPage = viewPager.getAdapter().getCount() - getLoopOffsetCount() - 1;
        }
    }

    /**
     * 绘制阴影部分
     */
    private void drawStrokes(Canvas canvas) {
        int pageCount = this.viewPager.getAdapter().getCount() - getLoopOffsetCount();
        // Both draw methods space centres by the larger radius, so the bigger of the two discs
        // fits without overlap; the i-th centre is at paddingLeft + maxRadius + i * (2 * maxRadius
        // + spacing).
        float maxRadius = Math.max(radius, selectedRadius);
        float shadowX = getPaddingLeft() + maxRadius;
        float shadowY = getPaddingTop() + maxRadius;
        for (int i = 0; i < pageCount; ++i) {
            canvas.drawCircle(shadowX + (i * ((2 * maxRadius) + spacing)), shadowY, radius, strokePaint);
        }
    }

    /**
     * 绘制当前位置的指示器
     */
    private void drawCurrentFill(Canvas canvas) {
        float maxRadius = Math.max(radius, selectedRadius);
        float x = getPaddingLeft() + maxRadius + (currentPage * ((2 * maxRadius) + spacing));
        float y = getPaddingTop() + maxRadius;
        canvas.drawCircle(x, y, selectedRadius, fillPaint);
    }

    /**
     * 初始化各个数值
     */
    private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        // Values are read by styleable index; dimensions default to 3 pixels, and the colours to
        // black for the row and white for the current disc.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CirclePageIndicatorAttrs, defStyle, 0);
        radius = ta.getDimension(4, 3);
        selectedRadius = ta.getDimension(2, 3);
        spacing = ta.getDimension(3, 3);
        strokeColor = ta.getColor(0, Color.BLACK);
        fillColor = ta.getColor(1, Color.WHITE);
        ta.recycle();

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Both paints fill, so the row shows solid discs rather than outlines.
        strokePaint.setStyle(Paint.Style.FILL);
        strokePaint.setColor(strokeColor);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(fillColor);
    }

    private int measureWidth(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);

        if (mode == MeasureSpec.EXACTLY || viewPager == null) {
            return size;
        }

        int count = viewPager.getAdapter().getCount() - getLoopOffsetCount();
        float maxRadius = Math.max(selectedRadius, radius);
        // Width is count diameters plus count - 1 gaps plus padding, with 1 added to cover the
        // float truncation; e.g. 3 pages, radii 3 and 4, spacing 3 and no padding give 3*8 + 2*3 +
        // 1 = 31.
        int result = (int) (getPaddingLeft() + getPaddingRight() + (count * (2 * maxRadius)) + ((count - 1) * spacing) + 1);
        if (mode == MeasureSpec.AT_MOST) {
            result = Math.min(result, size);
        }

        return result;
    }

    private int measureHeight(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);

        if (mode == MeasureSpec.EXACTLY || viewPager == null) {
            return size;
        }

        // Height fits one disc of the larger radius plus the vertical padding, again with 1 added
        // for truncation.
        int result = (int) (Math.max(selectedRadius, radius) * 2 + getPaddingTop() + getPaddingBottom() + 1);
        if (mode == MeasureSpec.AT_MOST) {
            result = Math.min(result, size);
        }

        return result;
    }

    public void attachViewPager(ViewPager viewPager, int pageNum) {
        if (viewPager == null) {
            return;
        }

        // A pager without an adapter is refused up front because measuring and drawing read its
        // count.
        if (viewPager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }

        this.viewPager = viewPager;
        // pageNum is stored without a bounds check; onDraw clamps it.
        this.currentPage = pageNum;
        this.invalidate();
    }

    public int getLoopOffsetCount() {
        return loopOffsetCount;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (viewPager == null) {
            return;
        }

        clampCurrentPage();

        drawStrokes(canvas);
        drawCurrentFill(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec),
                measureHeight(heightMeasureSpec));
    }

    public void setColor(int color) {
        strokePaint.setColor(color);
        invalidate();
    }

    public void setCurrent(int current) {
        // Negative indices become 0; the upper bound is left to the clamp in onDraw.
        currentPage = current > 0 ? current : 0;
        invalidate();
    }

    public void setFillColor(int color) {
        fillPaint.setColor(color);
        invalidate();
    }

    public void setLoopOffsetCount(int loopOffsetCount) {
        this.loopOffsetCount = loopOffsetCount;
    }

    public void setViewPager(ViewPager viewPager) {
        attachViewPager(viewPager, 0);
    }

}

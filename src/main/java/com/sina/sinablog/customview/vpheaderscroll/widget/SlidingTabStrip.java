/*
 * The owning layout feeds pager scroll progress into onViewPagerPageChanged. onDraw reads that
 * progress to place the indicator against the current child tabs. The indicator's color comes from
 * the custom colorizer when one is set, and otherwise from the color array, cycled by tab index.
 * Setting colors or the line color invalidates, so the change shows on the next draw.
 */
package com.sina.sinablog.customview.vpheaderscroll.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The row of tabs inside SlidingTabLayout. It draws a thin line along its bottom and, under the
 * selected tab, an indicator that slides with the pager: while the pager moves from one page to the
 * next, the indicator spans between the two tabs by the scroll offset.
 */
class SlidingTabStrip extends LinearLayout {
    private final Paint indicatorPaint = new Paint();
    private final Paint linePaint = new Paint();
    private final int indicatorHeight;
    private final int lineHeight;
    private SlidingTabLayout.TabColorizer customTabColorizer;
    /**
     * Used only while no colorizer is set. Tab i takes indicatorColors[i % length].
     */
    private int[] indicatorColors = {0xFFE87E57};
    private int selectedPosition;
    private float selectionOffset;

    SlidingTabStrip(Context context) {
        super(context);
        // ViewGroups skip onDraw by default, so without this neither the line nor the indicator
        // would be painted.
        setWillNotDraw(false);
        float density = getResources().getDisplayMetrics().density;
        indicatorHeight = (int) (2 * density);
        lineHeight = Math.max(1, (int) (0.5f * density));
        linePaint.setColor(0xFFEEEEEE);
    }

    void setCustomTabColorizer(SlidingTabLayout.TabColorizer tabColorizer) {
        customTabColorizer = tabColorizer;
        invalidate();
    }

    void setSelectedIndicatorColors(int... colors) {
        // Clearing the colorizer is what lets the new array take effect, because indicatorColor
        // checks the colorizer first.
        customTabColorizer = null;
        indicatorColors = colors;
        invalidate();
    }

    void setTabColor(int color) {
        setBackgroundColor(color);
    }

    void setTabLineColor(int color) {
        linePaint.setColor(color);
        invalidate();
    }

    /**
     * position is the page at the left of the scroll, and positionOffset is how far, from 0 to 1,
     * the pager has moved toward the next page.
     */
    void onViewPagerPageChanged(int position, float positionOffset) {
        selectedPosition = position;
        selectionOffset = positionOffset;
        invalidate();
    }

    /** Drops the tabs; the indicator starts again under the tab at position. */
    void removeAllViewAndReset(int position) {
        removeAllViews();
        selectedPosition = position;
        selectionOffset = 0;
    }

    private int indicatorColor(int position) {
        return customTabColorizer != null ? customTabColorizer.getIndicatorColor(position)
                : indicatorColors[position % indicatorColors.length];
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int height = getHeight();
        canvas.drawRect(0, height - lineHeight, getWidth(), height, linePaint);
        // With no tab at selectedPosition, for example right after removeAllViewAndReset, only the
        // bottom line is drawn.
        if (selectedPosition < 0 || selectedPosition >= getChildCount()) {
            return;
        }
        View selected = getChildAt(selectedPosition);
        float left = selected.getLeft();
        float right = selected.getRight();
        if (selectionOffset > 0f && selectedPosition < getChildCount() - 1) {
            View next = getChildAt(selectedPosition + 1);
            // Interpolates both edges. Example: selected tab spans 0 to 100, the next tab spans
            // 100 to 220, and the offset is 0.25. The indicator then spans 25 to 130.
            left = selectionOffset * next.getLeft() + (1f - selectionOffset) * left;
            right = selectionOffset * next.getRight() + (1f - selectionOffset) * right;
        }
        // The color follows the selected tab only and is not blended toward the next tab's color
        // during a scroll.
        indicatorPaint.setColor(indicatorColor(selectedPosition));
        canvas.drawRect(left, height - indicatorHeight, right, height, indicatorPaint);
    }
}

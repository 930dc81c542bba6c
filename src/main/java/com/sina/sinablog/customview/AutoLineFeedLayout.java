/*
 * Lays children out left to right and starts a new row whenever the next child would pass the
 * right padding. onMeasure stores each child's top-left corner in listX and listY by child index,
 * and onLayout only replays those corners, so a layout pass relies on a measure pass over the same
 * children. The measured height is capped at a density-scaled threshold unless the expand flag is
 * set.
 */
package com.sina.sinablog.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.sina.sinablog.R;
import com.sina.sinablog.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class AutoLineFeedLayout extends ViewGroup {
    private static final String TAG = "AutoLineFeedLayout";
    /**
     * Starts as 325, and init scales it to pixels for this screen. At 320 dpi it becomes
     * 325*320/480 = 216 after integer division; at 480 dpi it stays 325.
     */
    private int heightThres = 325;// 高度阀值
    /**
     * These four paddings come only from the view's own styleable attributes; the ViewGroup's
     * standard padding is never read here.
     */
    private int paddingLeft = 0;
    private int paddingRight = 0;
    private int paddingTop = 0;
    private int paddingBottom = 0;
    private int horizontalSpace = 10;
    private int verticalSpace = 10;
    private List<Integer> listX;// child的X轴集合
    private List<Integer> listY;// child的Y轴集合
    private static final boolean DEBUG = true;

    private boolean isTooHigh;// 是否超过阀值

    private boolean isExpand;// 是否需要扩展布局

    private IsTooHighListener tooHightListener;

    public interface IsTooHighListener {
        void isTooHigh(boolean isTooHigh);

    }

    public AutoLineFeedLayout(Context context) {
        super(context);
        init(null);
    }

    public AutoLineFeedLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public AutoLineFeedLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    /**
     * Caps a child's measured width at the available width, so no child gets a slot wider than the
     * container.
     */
    private int getRealWidth(View view, int realW) {
        int childWidth = view.getMeasuredWidth();
        return childWidth <= realW ? childWidth : realW;
    }

    private void init(AttributeSet attrs) {
        if (getContext() != null && getContext().getResources() != null) {
            DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
            // 阀值heightThres按480dpi换算成当前屏幕密度
            heightThres = (heightThres * dm.densityDpi) / 480;
        }

        // With a null AttributeSet, as from the one-argument constructor, no index is reported and
        // every spacing and padding keeps its field default. Dimensions are truncated to whole
        // pixels.
        TypedArray ta = getContext().obtainStyledAttributes(attrs,
                R.styleable.AutoLineFeedLayout);
        int n = ta.getIndexCount();
        for (int i = 0; i < n; i++) {
            int attr = ta.getIndex(i);
            switch (attr) {
                case R.styleable.AutoLineFeedLayout_hs:
                    horizontalSpace = (int) ta.getDimension(attr, 0);
                    break;
                case R.styleable.AutoLineFeedLayout_vs:
                    verticalSpace = (int) ta.getDimension(attr, 0);
                    break;
                case R.styleable.AutoLineFeedLayout_paddingLeft:
                    paddingLeft = (int) ta.getDimension(attr, 0);
                    break;
                case R.styleable.AutoLineFeedLayout_paddingRight:
                    paddingRight = (int) ta.getDimension(attr, 0);
                    break;
                case R.styleable.AutoLineFeedLayout_paddingBottom:
                    paddingBottom = (int) ta.getDimension(attr, 0);
                    break;
                case R.styleable.AutoLineFeedLayout_paddingTop:
                    paddingTop = (int) ta.getDimension(attr, 0);
                    break;
                default:
                    break;
            }
        }
        ta.recycle();
        listX = new ArrayList<Integer>();
        listY = new ArrayList<Integer>();
    }

    /**
     * 获取合适的宽度
     *
     * @param widthMeasureSpec
     * @return 宽度
     */
    private int measureWidth(int widthMeasureSpec) {
        // Falls back to 320 px only when the parent passes UNSPECIFIED.
        int width = 320;
        int specMode = MeasureSpec.getMode(widthMeasureSpec);
        int specSize = MeasureSpec.getSize(widthMeasureSpec);

        if (specMode == MeasureSpec.AT_MOST || specMode == MeasureSpec.EXACTLY) {
            //wrap_content, match_parent
            width = specSize;
        }
        return width;
    }

    public boolean getIsExpand() {
        return this.isExpand;
    }

    public boolean getIsTooHigh() {
        return this.isTooHigh;
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (DEBUG) {
            Logger.debug(TAG, "onLayout changed :" + changed + " left :" + l + ",top :" + t + ",right :" + r + ",bottom :" + b);
        }
        // Positions are relative to this view, so l and t are only logged. listX and listY must
        // hold one entry per child, as the last onMeasure left them.
        for (int i = 0, cCount = this.getChildCount(); i < cCount; i++) {
            View childView = this.getChildAt(i);
            int cWidth = childView.getMeasuredWidth();
            int cHeight = childView.getMeasuredHeight();
            if (DEBUG) {
                Logger.debug(TAG, "onLayout childView w-h : " + cWidth + "-" +
                        +cHeight);
            }
            int cl = listX.get(i);
            int ct = listY.get(i);
            int cr = cl + cWidth;
            int cb = ct + cHeight;
            childView.layout(cl, ct, cr, cb);
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getChildCount();
        int width = measureWidth(widthMeasureSpec);
        int startOffsetX = paddingLeft;//viewGroup的内边距x
        int startOffsetY = paddingTop;//viewGroup的内边距y
        listX.clear();
        listY.clear();
        View childView = null;
        int childHeight = 0;
        int lastChildHeight = 0;// 当前行最高child的高度
        for (int i = 0; i < count; i++) {//循环添加child view，以及设置它们的限制
            childView = getChildAt(i);
            // A spec of 0 is UNSPECIFIED with size 0, so this pass yields the child's natural
            // size. The height kept below comes from this pass, not from the constrained one that
            // follows.
            childView.measure(0, 0);

            int childWidth = getRealWidth(childView, width);
            childHeight = childView.getMeasuredHeight();

            // The second pass limits the child to the capped width but passes the parent's own
            // height spec.
            childView.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.AT_MOST), heightMeasureSpec);
            if (DEBUG) {
                Logger.debug(TAG, "i :" + i + " view :" + childView);
                Logger.debug(TAG, "childWidth :" + childWidth + " childHeight :" + childHeight);
            }
            //如果当前childView的起点+宽度>父容器的宽度，就要换行显示childView
            int preEndOffsetX = startOffsetX + childWidth;
            // The startOffsetX check stops a child that is alone at the row start from wrapping,
            // so an over-wide child gets its own row instead of leaving an empty one. Example:
            // width 300, no padding and spacing 10 place three 120 px children at x 0 and 130; the
            // third would end at 260+120 > 300, so it wraps to x 0.
            if (preEndOffsetX > width - paddingRight && startOffsetX > paddingLeft) {
                startOffsetX = paddingLeft;
                // The new row starts below the tallest child in the previous row.
                startOffsetY = startOffsetY + lastChildHeight + verticalSpace;
                lastChildHeight = 0;
            }
            listX.add(startOffsetX);
            listY.add(startOffsetY);
            Logger.error(TAG,
                    "startOffsetX : " + startOffsetX + ", startOffsetY : " + startOffsetY + ", preEndOffsetX ：" + preEndOffsetX + ", (startOffsetY + childHeight) ：" + (startOffsetY + childHeight));

            // The next child starts after this one plus horizontalSpace. lastChildHeight holds the
            // tallest height since the last wrap.
            startOffsetX = startOffsetX + childWidth + horizontalSpace;
            lastChildHeight = Math.max(lastChildHeight, childHeight);
        }
        //最终要得到的Viewgroup的缩放数值
        int lastNeedHeight = startOffsetY + (childView == null ? 0 : Math.max(lastChildHeight, childView.getMeasuredHeight()));
        // lastNeedHeight is the last row's Y plus the tallest height in that row; with no children it is
        // just paddingTop. The listener is told on every measure pass, not only when the state
        // changes.
        if (lastNeedHeight + paddingBottom > heightThres) {// 超过阀值，则处理
            setIsTooHigh(true);
            if (tooHightListener != null) {
                tooHightListener.isTooHigh(true);
            }
            // Expanded reports the full content height; collapsed clips to heightThres and leaves
            // later rows outside the measured bounds.
            if (isExpand) {// 展开状态
                int expandH = lastNeedHeight + paddingBottom;
                setMeasuredDimension(measureWidth(widthMeasureSpec), expandH);
            } else {// 正常状态
                setMeasuredDimension(measureWidth(widthMeasureSpec), heightThres);
            }
        } else {
            setIsTooHigh(false);
            if (tooHightListener != null) {
                tooHightListener.isTooHigh(false);
            }
            setMeasuredDimension(measureWidth(widthMeasureSpec), lastNeedHeight + paddingBottom);
        }
    }

    /**
     * Only stores the flag; the new height applies at the next measure pass, which this method
     * does not request.
     */
    public void setIsExpand(boolean isExpand) {
        this.isExpand = isExpand;
    }

    /**
     * 设置是否超过阀值
     */
    public void setIsTooHigh(boolean isTooHigh) {
        // onMeasure overwrites this on its next pass, so a value set from outside lasts only until
        // then.
        this.isTooHigh = isTooHigh;
    }


    public void setIsTooHighListener(IsTooHighListener listener) {
        this.tooHightListener = listener;
    }
}

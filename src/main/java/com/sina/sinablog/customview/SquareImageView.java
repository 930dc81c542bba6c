/*
 * An ImageView that takes the width it is offered exactly and sets its height to that width times
 * a ratio read from XML, which defaults to 1.
 */
package com.sina.sinablog.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.sina.sinablog.R;

/**
 * <p>imageView根据一定的比例进行调整</p>
 */

public class SquareImageView extends ImageView {
    /**
     * 比例，默认1：1
     */
    private float multiple = 1;

    public SquareImageView(Context context) {
        super(context);
    }

    private void init(AttributeSet attrs) {
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.SquareImageViewAttrs);
        // Reads index 0 of the styleable array, defaulting to 1. The one-argument constructor
        // skips this, so it stays 1:1.
        multiple = array.getFloat(0, 1);
        array.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);

        int newWidthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        // With a ratio of 1 the width spec is reused, which gives a square.
        int newHeightMeasureSpec = newWidthMeasureSpec;

        if (multiple != 1) {
            // Example: a width of 300 with multiple 1.5 gives an exact height of 450.
            newHeightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (width * multiple), MeasureSpec.EXACTLY);
        }
        super.onMeasure(newWidthMeasureSpec, newHeightMeasureSpec);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init(attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }
}

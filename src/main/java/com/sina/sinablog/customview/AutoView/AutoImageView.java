/*
 * Supplies the image content layout to the shared AutoScaleAbs module view, which handles
 * inflation, the drag collapse and expand animations, and both add bars.
 */
package com.sina.sinablog.customview.AutoView;

import android.content.Context;
import android.util.AttributeSet;

import com.sina.sinablog.R;

public class AutoImageView extends AutoScaleAbs {
    public AutoImageView(Context context) {
        super(context);
    }

    public AutoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.item_module_image;
    }

}

/*
 * Supplies the text content layout to the shared AutoScaleAbs module view, which handles
 * inflation, the drag collapse and expand animations, and both add bars.
 */
package com.sina.sinablog.customview.AutoView;

import android.content.Context;
import android.util.AttributeSet;

import com.sina.sinablog.R;

public class AutoTextView extends AutoScaleAbs {
    public AutoTextView(Context context) {
        super(context);
    }

    public AutoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.item_module_text;
    }

}

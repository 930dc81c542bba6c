/*
 * Image view that always measures as a square whose side is the size from the width spec, ignoring
 * the height spec.
 */
package com.sina.sinablog.writemodule.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MediaImageView extends ImageView {
    public MediaImageView(Context context) {
        super(context);
    }

    public MediaImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MediaImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = width;
        // Both specs become EXACTLY, so a 300px-wide spec yields 300x300 whatever the parent's
        // height spec or mode.
        int widthMode = MeasureSpec.EXACTLY;
        int heightMode = widthMode;
        int widthMeasure = MeasureSpec.makeMeasureSpec(width, widthMode);
        int heightMeasure = MeasureSpec.makeMeasureSpec(height, heightMode);
        super.onMeasure(widthMeasure, heightMeasure);
    }
}

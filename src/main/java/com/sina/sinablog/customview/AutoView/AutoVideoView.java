/*
 * Supplies the video content layout to the shared AutoScaleAbs module view, which handles
 * inflation, the drag collapse and expand animations, and both add bars.
 */
package com.sina.sinablog.customview.AutoView;

import android.content.Context;
import android.util.AttributeSet;

import com.sina.sinablog.R;

public class AutoVideoView extends AutoScaleAbs {


    public AutoVideoView(Context context) {
        super(context);
    }

    public AutoVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }




    @Override
    protected int getContentLayoutId() {
        return R.layout.item_module_video;
    }


}

/*
 * Video view whose height follows the video's aspect ratio once setVideoSize supplies the frame
 * size; its drawing surface is pinned to the measured size.
 */
package com.sina.sinablog.writemodule.views;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.VideoView;

public class FixSizeVideoView extends VideoView {
    private int videoWidth = 0;
    private int videoHeight = 0;

    public FixSizeVideoView(Context context) {
        super(context);
    }

    public FixSizeVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixSizeVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width comes from the spec. With a known size, height = width * videoHeight / videoWidth
        // in integer maths, so 1080 wide with a 1920x1080 video gives 607. A zero or negative
        // dimension falls back to the spec height.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int initialWidth = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int initialHeight = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        int width;
        int height;
        if (videoHeight > 0 && videoWidth > 0) {
            width = initialWidth;
            height = width * videoHeight / videoWidth;
        } else {
            width = initialWidth;
            height = initialHeight;
        }
        setMeasuredDimension(width, height);
        getHolder().setFixedSize(getMeasuredWidth(), getMeasuredHeight());
    }

    @Override
    public void setVideoURI(Uri uri) {
        super.setVideoURI(uri);
    }

    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        // requestLayout reruns onMeasure with the new ratio.
        requestLayout();
        invalidate();
    }
}

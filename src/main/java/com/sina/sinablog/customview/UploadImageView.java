/*
 * An ImageView whose background is a frame animation that starts once posted to the message queue;
 * setStaticFrame swaps it for a single still image.
 */
package com.sina.sinablog.customview;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.sina.sinablog.R;

public class UploadImageView extends ImageView {

	public UploadImageView(Context context) {
		super(context);
		initDefault();
	}

	
	public UploadImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initDefault();
	}
	
	public UploadImageView(Context context, AttributeSet attrs, int defaultStyle) {
		super(context, attrs, defaultStyle);
		initDefault();
	}
	
	public void initDefault(){
		// The resource must be an animation list, or the cast below throws ClassCastException.
		setBackgroundResource(R.drawable.upload_frame_animation);
        final AnimationDrawable background = (AnimationDrawable) getBackground();

            // Posted rather than started directly, so start runs after the current message,
            // including construction, completes.
            post(new Runnable() {
               @Override
               public void run() {
                   background.start();
               }
           });
       
	}
	
	public void setStaticFrame(){
		// Replaces the animated background with one still frame.
		setBackgroundResource(R.mipmap.upload_frame_6);
	}

}

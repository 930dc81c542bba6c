/*
 * Lets the user pick between taking a picture and recording a video, or cancel. obtainView stores
 * the two option labels, the cancel label, a divider and two containers, and sets this dialog as
 * their click handler. onClick sends picture and video taps through fromPicture and fromVideo,
 * which dismiss the dialog before calling the listener.
 */
package com.sina.sinablog.customview.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sina.sinablog.R;

public class CameraDialog extends AnimationDialog
		implements View.OnClickListener {

	public interface ClickCallbackListener{
		void fromPictureCamera(CameraDialog dialog);
		void fromVideoCamera(CameraDialog dialog);	
}
	private ClickCallbackListener mCallbackListener;
	
	private TextView tvPicture;  
	private TextView tvVideo;
	private TextView tvCancel;
	private View divider;
	private View container1;
	private View container2;
	
	public CameraDialog(Activity context, int theme) {
		super(context, theme);
	}
	
	@Override
	public void applyTheme(int mode) {
		// Modes other than 0 and 1 change nothing.
		switch (mode){
			case 0: // day
				container1.setBackgroundColor(Color.WHITE);
				container2.setBackgroundColor(Color.WHITE);
				divider.setBackgroundColor(0xFFEEEEEE);
				tvPicture.setTextColor(0xFF8C8C8C);
				tvVideo.setTextColor(0xFF8C8C8C);
				tvCancel.setTextColor(0xFF8C8C8C);
				break;
			case 1: // night
				container1.setBackgroundColor(0xFF191919);
				container2.setBackgroundColor(0xFF191919);
				divider.setBackgroundColor(0xFF2E2E2E);
				tvPicture.setTextColor(0xFF808080);
				tvVideo.setTextColor(0xFF808080);
				tvCancel.setTextColor(0xFF808080);
				break;
		}
	}

	@Override
	public void cancel() {
		dismiss();
	}


	@Override
	public void destroy() {
		// Dropped so the dialog no longer holds the caller after teardown.
		mCallbackListener = null;
		super.destroy();
	}


	@Override
	protected View obtainView(Context context) {
		View v = LayoutInflater.from(context).inflate(R.layout.dialog_layout_camera, null);
		tvPicture = (TextView) v.findViewById(R.id.layout_camera_picture);
		tvPicture.setOnClickListener(CameraDialog.this);
		tvVideo = (TextView) v.findViewById(R.id.layout_camera_video);
		tvVideo.setOnClickListener(CameraDialog.this);
		tvCancel = (TextView) v.findViewById(R.id.cancel);
		tvCancel.setOnClickListener(CameraDialog.this);
		divider = v.findViewById(R.id.divider);
		// The containers and divider are kept only so applyTheme can recolor them.
		container1 = v.findViewById(R.id.container1);
		container2 = v.findViewById(R.id.container2);
		return v;
	}
	
	/**
	 * Dismisses first, so the dialog is already closing when fromPictureCamera runs. The dismissal
	 * happens even if no listener is set.
	 */
	protected void fromPicture() {
		cancel();
		if(mCallbackListener != null){
			mCallbackListener.fromPictureCamera(this);
		}
	}

	protected void fromVideo() {
		cancel();
		if(mCallbackListener != null){
			mCallbackListener.fromVideoCamera(this);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_camera_picture:
			fromPicture();
			break;
		case R.id.layout_camera_video:
			fromVideo();
			break;
		case R.id.cancel:
			cancel();
			break;

		}
	}
	
	
	/**
	 * Passing null detaches the listener; the option rows still dismiss the dialog.
	 */
	public void setClickCallbackListener(final ClickCallbackListener listener){
		mCallbackListener = listener;
	}
	


}

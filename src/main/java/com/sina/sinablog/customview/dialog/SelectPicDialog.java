package com.sina.sinablog.customview.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sina.sinablog.R;

/**
 * Sheet offering a new photo from the camera or a picture from the album. The listener decides
 * when the sheet closes; cancel closes it.
 */
public class SelectPicDialog extends AnimationDialog implements View.OnClickListener {

    public interface SelectPicClickListener {
        void fromCamera(SelectPicDialog dialog);

        void fromPic(SelectPicDialog dialog);
    }

    private SelectPicClickListener clickListener;
    private View container;
    private TextView cameraView;
    private TextView albumView;
    private TextView cancelView;

    public SelectPicDialog(Activity context, int themeMode) {
        super(context, themeMode);
    }

    public void setClickCallbackListener(SelectPicClickListener listener) {
        clickListener = listener;
    }

    @Override
    protected View obtainView(Context context) {
        container = LayoutInflater.from(context).inflate(R.layout.dialog_layout_select_pic, null);
        cameraView = (TextView) container.findViewById(R.id.select_pic_camera);
        albumView = (TextView) container.findViewById(R.id.select_pic_album);
        cancelView = (TextView) container.findViewById(R.id.cancel);
        cameraView.setOnClickListener(this);
        albumView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        return container;
    }

    @Override
    public void applyTheme(int themeMode) {
        boolean night = themeMode == 1;
        container.setBackgroundColor(night ? 0xFF191919 : 0xFFFFFFFF);
        int textColor = night ? 0xFF808080 : 0xFF333333;
        cameraView.setTextColor(textColor);
        albumView.setTextColor(textColor);
        cancelView.setTextColor(textColor);
    }

    @Override
    public void onClick(View v) {
        if (v == cancelView) {
            dismiss();
        } else if (clickListener != null) {
            if (v == cameraView) {
                clickListener.fromCamera(this);
            } else {
                clickListener.fromPic(this);
            }
        }
    }
}

/*
 * Lets the user crop a picture in a zoomable view and saves the crop as a PNG. initData pulls a
 * MediaInfo from the arguments, raises a progress dialog and loads the file through Glide into the
 * ZoomImageView with a listener given this fragment. saveCroppedImage reads the crop from that
 * view, stores it in a DCIM subfolder and updates the same MediaInfo with the new path, width and
 * height. One ProgressDialog instance is reused and dismissed in onDestroy.
 */
package com.sina.sinablog.writemodule.ui;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.sina.sinablog.writemodule.R;
import com.sina.sinablog.writemodule.models.MediaInfo;
import com.sina.sinablog.writemodule.views.ZoomImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CropImageFragment extends BaseFragment {
    public static final String BUNDLE_KEY_DATA = "bundle_key_data";
    ZoomImageView zoomImageView;
    private MediaInfo mediaInfo;
    private RequestManager requestManager;
    private ProgressDialog progressDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_crop_image;
    }

    @Override
    protected void initView(View rootView) {
        zoomImageView = (ZoomImageView)rootView.findViewById(R.id.ziv_image);
    }

    @Override
    protected void initData(Bundle arguments) {
        // Glide is tied to this fragment, so the request is cleared with the fragment's lifecycle.
        requestManager = Glide.with(this);

        if(arguments != null){
            mediaInfo = (MediaInfo)arguments.getSerializable(BUNDLE_KEY_DATA);
        }

        // Without arguments or data under BUNDLE_KEY_DATA, no image is loaded and mediaInfo stays
        // null.
        if(mediaInfo != null){
            showProgress();
            requestManager.load(mediaInfo.getFilePath())
                    .listener(new ImageLoadListener(this))
                    .into(zoomImageView);
        }
    }


    /**
     * Returns the DCIM/SinaBlog/Image path after calling mkdirs, whose result is not checked.
     */
    public static String getImageDir(){
        String path = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM) + File.separator + "SinaBlog"
                + File.separator + "Image";

        File dir = new File(path);
        dir.mkdirs();
        return path;
    }

    /**
     * Yields names such as "title_" + yyyyMMddHHmmss + ".png"; saves within one second reuse the
     * same name.
     */
    public String generateFileName(){
        StringBuilder builder = new StringBuilder();
        builder.append("title_");
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        builder.append(simpleDateFormat.format(new Date()));
        builder.append(".png");
        return builder.toString();
    }

    /**
     * Precondition: mediaInfo was set by initData. Returns null if the target file does not exist
     * after creation or the view gives no crop bitmap.
     */
    public MediaInfo saveCroppedImage(){
        MediaInfo result = null;

        String dir = getImageDir();
        String fileName = generateFileName();
        File file = new File(dir, fileName);
        // A file of the same name (same second) is deleted first so that the new crop replaces it.
        if(file.exists()){
            file.delete();
        }

        try {
            file.createNewFile();
        } catch (IOException e){
            e.printStackTrace();
        }

        // An IOException from createNewFile is only logged; the existence check is what stops the
        // save.
        if(file.exists()){
            Bitmap bitmap = zoomImageView.getCropImage();
            if(bitmap != null){
                OutputStream outputStream = null;
                try {
                    outputStream = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                    // Mutates the received MediaInfo, so whoever holds it sees the cropped file's
                    // path and dimensions.
                    mediaInfo.setFilePath(dir + File.separator + fileName);
                    mediaInfo.setWidth(bitmap.getWidth());
                    mediaInfo.setHeight(bitmap.getHeight());
                } catch (FileNotFoundException e){
                    e.printStackTrace();
                } finally {
                    if(outputStream != null){
                        try {
                            outputStream.close();
                        } catch (IOException e){
                            e.printStackTrace();
                        }
                    }
                    // Recycling frees the crop bitmap right after writing; it is not reused.
                    if(bitmap != null){
                        bitmap.recycle();
                    }
                }
                result = mediaInfo;
            }
        }
        return result;
    }

    @Override
    public void onDestroy() {
        // Dismisses the dialog so that it does not outlive the fragment's window.
        if(progressDialog != null){
            progressDialog.dismiss();
            progressDialog = null;
        }
        super.onDestroy();
    }

    /**
     * Lazily creates a single dialog and shows it only when hidden, so nested calls do not stack
     * dialogs.
     */
    protected final void showProgress() {
        if(progressDialog == null){
            progressDialog = new ProgressDialog(getContext());
        }

        if(!progressDialog.isShowing()){
            progressDialog.show();
        }
    }

    /**
     * Skips dismissal when the fragment is detached from its activity.
     */
    protected final void dismissProgress() {
        if(getActivity() != null){
            if(progressDialog != null && progressDialog.isShowing()){
                progressDialog.dismiss();
            }
        }
    }
}

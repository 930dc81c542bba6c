/*
 * Shows a chosen picture in a zoomable crop view and writes the cropped region to a PNG file.
 * initData reads the MediaInfo from the arguments, shows a progress dialog and has Glide load the
 * file into the ZoomImageView, handing a listener this fragment. saveCroppedImage then takes the
 * crop from that view, writes it under a DCIM subfolder and rewrites the same MediaInfo's path and
 * size. The progress dialog is created lazily, reused, and dismissed for good in onDestroy.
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

/**
 * 裁剪头像
 */
public class CropAvatarFragment extends BaseFragment {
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
        zoomImageView.setscaley(150);
    }

    @Override
    protected void initData(Bundle arguments) {
        // Glide is bound to this fragment, so the load follows the fragment's lifecycle.
        requestManager = Glide.with(this);

        if(arguments != null){
            mediaInfo = (MediaInfo)arguments.getSerializable(BUNDLE_KEY_DATA);
        }

        // With no arguments or no entry under BUNDLE_KEY_DATA, nothing is loaded and mediaInfo
        // stays null.
        if(mediaInfo != null){
            showProgress();
            requestManager.load(mediaInfo.getFilePath())
                    .listener(new AvatarLoadListener(this))
                    .into(zoomImageView);
        }
    }


    /**
     * Builds the public DCIM path with the SinaBlog and Image subfolders and calls mkdirs on every
     * call; the mkdirs result is not checked, so the path is returned even if the folder could not
     * be made.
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
     * The name is "title_" plus a 14-digit local timestamp down to the second, plus ".png". Two
     * calls in the same second give the same name.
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
     * Requires initData to have set mediaInfo, since it is written to after a successful compress.
     * Returns null when the file cannot be created or the view yields no bitmap.
     */
    public MediaInfo saveCroppedImage(){
        MediaInfo result = null;

        String dir = getImageDir();
        String fileName = generateFileName();
        File file = new File(dir, fileName);
        // A same-second earlier save has the same name, so it is removed and replaced.
        if(file.exists()){
            file.delete();
        }

        try {
            file.createNewFile();
        } catch (IOException e){
            e.printStackTrace();
        }

        // Checks existence rather than the createNewFile result, so an IOException above ends here
        // with a null result.
        if(file.exists()){
            Bitmap bitmap = zoomImageView.getCropImage();
            if(bitmap != null){
                OutputStream outputStream = null;
                try {
                    outputStream = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                    // The passed-in MediaInfo is changed in place, so the caller's object now
                    // points at the cropped file and its pixel size.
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
                    // The cropped bitmap is recycled once written and must not be used after this
                    // method returns.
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
        // The dialog is dismissed and dropped before the fragment goes away so that it is not left
        // attached to a dead window.
        if(progressDialog != null){
            progressDialog.dismiss();
            progressDialog = null;
        }
        super.onDestroy();
    }

    /**
     * Creates the dialog once and calls show only when it is not already showing, so repeated
     * calls show one dialog.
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
     * Does nothing once the fragment has no activity, so a late load callback cannot touch a
     * detached dialog.
     */
    protected final void dismissProgress() {
        if(getActivity() != null){
            if(progressDialog != null && progressDialog.isShowing()){
                progressDialog.dismiss();
            }
        }
    }
}

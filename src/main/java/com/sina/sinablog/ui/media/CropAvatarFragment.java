/*
 * Lets the user crop a local image through a focus window of fixed width and optionally scaled
 * height, then saves the crop as a PNG. initData runs after initView has bound both views. It
 * sizes the window in pixels, shows a progress dialog and has Glide decode the file, and the
 * decoded drawable goes both to the plain image view and to the crop view. The host later calls
 * cropAndSave, which reads the crop at the window size, writes it under DCIM/SinaBlog/Image and
 * updates the same MediaInfo that initData read from the bundle.
 */
package com.sina.sinablog.ui.media;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.sina.sinablog.R;
import com.sina.sinablog.customview.CropImageView;
import com.sina.sinablog.models.jsonui.media.MediaInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CropAvatarFragment extends ThemedFragment {

    public static final String KEY_DATA = "bundle_key_data";
    public static final String KEY_MULTIPLIER = "BUNDLE_MULTIPLIER";
    public static final String KEY_EVENT_TYPE = "BUNDLE_EVENT_TYPE";

    /**
     * 剪裁界面时的焦点窗口宽度
     */
    private int focusWidth = 360;
    /**
     * 剪裁界面时的焦点窗口高度
     */
    private int focusHeight = 360;

    private ImageView imageView;
    private CropImageView cropImageView;

    private ProgressDialog progressDialog;

    private MediaInfo mediaInfo;

    private RequestManager glideRequest;

    @Override
    protected void initData(Bundle bundle) {
        glideRequest = Glide.with(this);
        if (bundle != null) {//读取传入的数据
            mediaInfo = (MediaInfo) bundle.getSerializable(KEY_DATA);
            // getFloat yields 0 when the key is missing, so only a positive ratio changes the
            // height: with 1.5 the window becomes 360 by 540 dp, otherwise it stays square.
            float multiplier = bundle.getFloat(KEY_MULTIPLIER);
            if(multiplier > 0){
                focusHeight = (int) (focusWidth * multiplier);
            }
        }
        if (mediaInfo != null) {
            //数值转换,设置焦点窗口的尺寸大小
            focusWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, focusWidth, getResources().getDisplayMetrics());
            focusHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, focusHeight, getResources().getDisplayMetrics());
            cropImageView.setFocusWidthAndHeight(focusWidth, focusHeight);
            //显示加载框
            showProgressDialog();
            //glide加载图片
            glideRequest
                    .load(new File(mediaInfo.getFilePath()))
                    .listener(new RequestListener<File, GlideDrawable>() {
                        // Returning false from either callback lets Glide go on with its default
                        // handling, so imageView still receives the loaded image or the failure.
                        @Override
                        public boolean onException(Exception e, File file, Target<GlideDrawable> target, boolean isFirstResource) {
                            if (e != null) {
                                e.printStackTrace();
                            }
                            hideProgressDialog();
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, File file, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            cropImageView.setImageDrawable(resource.getCurrent());
                            hideProgressDialog();
                            return false;
                        }
                    })
                    .into(imageView);

        }
    }

    @Override
    protected void initView(View view) {
        imageView = view.findViewById(R.id.iv_tag);
        cropImageView = view.findViewById(R.id.cv_crop_image);
    }

    @Override
    public void onDestroy() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        super.onDestroy();
    }

    /**
     * Names are local time to the second, such as title_ plus 14 digits plus .png, so two saves
     * within one second get the same name and the later one replaces the earlier file.
     */
    public String generateFileName() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        return "title_" + sdf.format(new Date()) + ".png";
    }

    /**
     * Returns null when the file can't be created or the crop view yields no bitmap. Otherwise it
     * updates and returns the MediaInfo received in initData, so initData must have set it first.
     */
    public MediaInfo cropAndSave() {
        final String IMAGE_DIR = getImageDirectory();
        final String FILE_NAME = generateFileName();
        File saveDir = new File(IMAGE_DIR, FILE_NAME);
        if (saveDir.exists()) {
            saveDir.delete();
        }
        try {
            saveDir.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (!saveDir.exists()) {
            return null;
        }
        Bitmap bitmap = cropImageView.getCropBitmap(focusWidth, focusHeight, true);
        if (bitmap == null) {
            return null;
        }
        OutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(saveDir);
            // PNG is lossless, so Android ignores the quality value 96 here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 96, outputStream);
            mediaInfo.setFilePath(IMAGE_DIR + File.separator + FILE_NAME);
            mediaInfo.setWidth(bitmap.getWidth());
            mediaInfo.setHeight(bitmap.getHeight());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            try {
                if (outputStream != null) outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The bitmap is recycled on every path after it was obtained, so its width and height
            // must be copied into mediaInfo before this point.
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
        return mediaInfo;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_crop_image;
    }

    @Override
    protected void applyTheme(int mode) {

    }

    public static String getImageDirectory() {
        String IMAGE_DIR = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                + File.separator + "SinaBlog" + File.separator + "Image";
        File img = new File(IMAGE_DIR);
        img.mkdirs();
        return IMAGE_DIR;
    }

    /**
     * 显示加载框
     */
    protected final void showProgressDialog() {
        // One dialog is kept and reused, and show is skipped while it is visible, so repeated
        // calls don't stack dialogs.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getContext());
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * 隐藏加载框
     */
    protected final void hideProgressDialog() {
        if (getActivity() != null && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}

/*
 * Crops a stored image to a fixed 360 by 168 dp window and saves the result as a PNG. initData
 * runs after initView, so both views exist when it converts the window to pixels, shows a progress
 * dialog and has Glide load the image path. The decoded drawable is handed to the crop view and to
 * the plain image view. When the host calls cropAndSave, the crop is written under
 * DCIM/SinaBlog/Image and the MediaInfo from the bundle is updated in place with the new path,
 * name and size.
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

public class CropImageFragment extends ThemedFragment {

    /**
     * Bundle key for the serializable MediaInfo of the image to crop; unlike the avatar variant,
     * no key changes the window size here.
     */
    public static final String KEY_DATA = "bundle_key_data";

    /**
     * 剪裁界面时的焦点窗口宽度
     */
    private int focusWidth = 360;
    /**
     * 剪裁界面时的焦点窗口高度
     */
    private int focusHeight = 168;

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
        }
        // Nothing loads without a MediaInfo. At density 3 the window converts to 1080 by 504 px,
        // which is also the bitmap size cropAndSave requests.
        if (mediaInfo != null) {
            //数值转换,设置焦点窗口的尺寸大小
            focusWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, focusWidth, getResources().getDisplayMetrics());
            focusHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, focusHeight, getResources().getDisplayMetrics());
            cropImageView.setFocusWidthAndHeight(focusWidth, focusHeight);
            //显示加载框
            showProgressDialog();
            //glide加载图片
            glideRequest
                    .load(mediaInfo.getFilePath())
                    .listener(new RequestListener<String, GlideDrawable>() {
                        // Returning false keeps Glide's default handling, so imageView still shows
                        // the image or the failure.
                        @Override
                        public boolean onException(Exception e, String s, Target<GlideDrawable> target, boolean isFirstResource) {
                            if (e != null) {
                                e.printStackTrace();
                            }
                            hideProgressDialog();
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable glideDrawable, String s, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            cropImageView.setImageDrawable(glideDrawable.getCurrent());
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

    public String generateFileName() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        return "title_" + sdf.format(new Date()) + ".png";
    }

    /**
     * Returns null if the file can't be created or no crop bitmap is produced. Otherwise it
     * returns the same MediaInfo, now pointing at the new file, and it expects initData to have
     * set mediaInfo.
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
        // createNewFile errors are only printed, so this existence check decides whether to go on.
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
            bitmap.compress(Bitmap.CompressFormat.PNG, 96, outputStream);
            mediaInfo.setFilePath(IMAGE_DIR + File.separator + FILE_NAME);
            // The name holds only the file part, such as title_ plus 14 digits plus .png, while
            // the path above is the full location.
            mediaInfo.setName(FILE_NAME);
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
            // Recycled on every exit once obtained, which is why width and height were copied into
            // mediaInfo before this.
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
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getContext());
        }
        if (!progressDialog.isShowing()) {
            // An exception from show is printed and swallowed, so initData still goes on to start
            // the Glide load.
            try {
                progressDialog.show();
            }catch (Exception e){
                e.printStackTrace();
            }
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

/*
 * Lets the user rotate or crop one image and returns the result as a saved PNG. The image model
 * comes from the saved-instance bundle and is loaded into the crop view with Glide. The button
 * handlers use their selected states as shared edit flags: rotate and crop select the done button,
 * restore clears every flag, and editDone acts only while done is selected. Saving writes the crop
 * view's bitmap under the public DCIM folder, updates the same image model with the new path and
 * size, and posts it on EventBus before the activity closes. The replace menu item opens image
 * replacement instead.
 */
package com.sina.sinablog.ui.article.writemodule;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import androidx.fragment.app.Fragment;
import androidx.appcompat.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sina.sinablog.R;
import com.sina.sinablog.models.event.EventType;
import com.sina.sinablog.models.event.ModuleEvent;
import com.sina.sinablog.ui.ArticleLauncher;
import com.sina.sinablog.ui.base.BaseActivity;
import com.sina.sinablog.writemodule.models.ImageModel;
import com.sina.sinablog.writemodule.views.CropImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import de.greenrobot.event.EventBus;

public class ImageEditActivity extends BaseActivity {
    /**
     * Bundle key for the done button's selected state, which initData restores.
     */
    public static final String IMG_REPLACE_EDIT_KEY="img_replace_edit";
    private View bottomBar;
    private CropImageView cropView;
    private TextView restoreButton;
    private TextView doneButton;
    private ImageView rotateButton;
    private ImageView cropButton;
    private ImageModel imageModel;

    /**
     * 获取图片存放地址
     *
     * @return 地址
     */
    public static String getImageSavePath() {
        // Builds DCIM/SinaBlog/Image under the public external storage directory and creates any
        // missing folders before returning the path, so callers can write into it directly.
        String filePath = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM).getPath()
                + File.separator
                + "SinaBlog"
                + File.separator
                + "Image";
        File file = new File(filePath);
        file.mkdirs();
        return filePath;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_image_edit;
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
    }

    @Override
    protected void findViewById() {
        bottomBar = findViewById(R.id.bottom_function);
        cropView = (CropImageView) findViewById(R.id.image_edit);
        restoreButton = (TextView) findViewById(R.id.edit_restore);
        doneButton = (TextView) findViewById(R.id.edit_done);
        rotateButton = (ImageView) findViewById(R.id.edit_rotate);
        cropButton = (ImageView) findViewById(R.id.edit_crop);

        // The crop view starts with rotation gestures off and the focus rectangle hidden; editCrop
        // toggles the rectangle.
        cropView.setGestureRotateEnabled(false);
        cropView.setFocusRectMovable(true);
        cropView.setDrawFocusRect(false);
    }

    @Override
    protected void initToolbar(Toolbar toolbar) {
        toolbar.setTitle("");
    }

    @Override
    protected void initCenterTitle(TextView titleView) {
        titleView.setText(R.string.edit_image_title);
    }

    @Override
    protected void applyTheme(int theme) {
        super.applyTheme(theme);
        // Theme 0 uses a white bottom bar and theme 1 a dark grey one, each with matching text
        // colours for restore and done. Other values change nothing.
        switch (theme) {
            case 0:
                bottomBar.setBackgroundColor(Color.WHITE);
                restoreButton.setTextColor(getResources().getColorStateList(R.color.image_execute_text_color));
                doneButton.setTextColor(getResources().getColorStateList(R.color.image_execute_text_color));
                break;
            case 1:
                bottomBar.setBackgroundColor(0xff191919);
                restoreButton.setTextColor(getResources().getColorStateList(R.color.image_execute_text_color_night));
                doneButton.setTextColor(getResources().getColorStateList(R.color.image_execute_text_color_night));
                break;
            default:
                break;
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The model and the done flag come only from the saved bundle; without a model, nothing is
        // loaded into the crop view.
        if (savedInstanceState != null) {
            imageModel = (ImageModel) savedInstanceState.getSerializable("bundle_key_data");
            doneButton.setSelected(savedInstanceState.getBoolean(IMG_REPLACE_EDIT_KEY,false));
        }
        if (imageModel != null) {
            Glide.with(this).load(imageModel.getFilePath()).into(cropView);
        }
    }

    public void editRestore(View view) {
        cropView.restore();
        restoreButton.setSelected(false);
        cropButton.setSelected(false);
        doneButton.setSelected(false);
        rotateButton.setSelected(false);
    }

    public void editRotate(View view) {
        // Each tap turns the image 90 degrees and marks it as edited by selecting restore and
        // done.
        cropView.rotate(90);
        rotateButton.setSelected(true);
        restoreButton.setSelected(true);
        doneButton.setSelected(true);
    }

    public void editCrop(View view) {
        // Tapping crop flips both the rectangle's visibility and the button state, so a second tap
        // hides the rectangle again. Either way the image counts as edited.
        boolean selected = cropButton.isSelected();
        cropView.setDrawFocusRect(!selected);
        cropButton.setSelected(!selected);
        restoreButton.setSelected(true);
        doneButton.setSelected(true);
    }

    public void editDone(View view) {
        // With no edit made, the tap is ignored and the activity stays open.
        if (doneButton.isSelected()) {
            // saveCroppedImage runs first, so the event carries either the updated model or null
            // when nothing was written.
            ModuleEvent event = new ModuleEvent(EventType.TYPE_MODULE_EXECUTE_IMAGE, saveCroppedImage());
            EventBus.getDefault().post(event);
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_image_edit_replace, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.menu_item_replace:{
                // Opening the replacement screen and finishing this one drops the current edits.
                ArticleLauncher.startReplaceImage(this,0);
                finish();
                break;
            }
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public String generateFileName() {
        // The timestamp is to the second, so two saves within the same second produce the same
        // name, and saveCroppedImage deletes the older file first.
        String format = "yyyyMMddHHmmss";
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        Date date = new Date();
        return "title_" + sdf.format(date) + ".png";
    }

    public ImageModel saveCroppedImage() {
        ImageModel data = null;
        String filePath = getImageSavePath();
        String fileName = generateFileName();
        File file = new File(filePath , fileName);
        // Any existing file with this name is removed so createNewFile starts empty. If creation
        // fails, the exists check below skips the write and null is returned.
        if (file.exists()) {
            file.delete();
        }
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (file.exists()) {
    		Bitmap croppedImage = cropView.getCropBitmap();
    		if (croppedImage != null){
                FileOutputStream fOut = null;
                try {
                    fOut = new FileOutputStream(file);
                    // PNG is lossless, so the quality value 96 has no effect on the output.
                    croppedImage.compress(Bitmap.CompressFormat.PNG, 96, fOut);
                    // The model is changed in place; its path, width and height now describe the
                    // cropped file rather than the source.
                    imageModel.setFilePath(filePath + File.separator + fileName);
                    imageModel.setWidth(croppedImage.getWidth());
                    imageModel.setHeight(croppedImage.getHeight());
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    if (fOut != null) {
                        try {
                            fOut.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // The bitmap is recycled after writing because it is not used again here.
                    if (croppedImage != null) {
                        croppedImage.recycle();
                    }
                }
                data = imageModel;
            }
        }
        return data;
    }

}

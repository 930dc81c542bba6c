package com.sina.sinablog.ui.media.photo.crop;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.sina.sinablog.R;
import com.sina.sinablog.models.event.BlogEvent;
import com.sina.sinablog.models.event.EventType;
import com.sina.sinablog.models.jsonui.media.MediaInfo;
import com.sina.sinablog.ui.base.BaseActivity;
import com.sina.sinablog.ui.media.CropAvatarFragment;
import com.sina.sinablog.utils.ToastUtils;

import de.greenrobot.event.EventBus;

/**
 * Crops the picked picture (ActivityNavigator.startCropPic*): hosts the CropAvatarFragment, which
 * reads the picture and the window's height multiplier from this intent. "Complete" saves the
 * cropped area and posts it as a BlogEvent of the given event type (TYPE_CHANGE_PIC when none was
 * given) to the screen that asked for it, then closes.
 */
public class CropPicActivity extends BaseActivity {

    private CropAvatarFragment cropFragment;

    @Override
    protected int getLayoutId() {
        return R.layout.ab_common_fragment_activity;
    }

    @Override
    protected void initToolbar(Toolbar toolbar) {
        toolbar.setTitle("");
    }

    @Override
    protected void initCenterTitle(TextView tvCenterTitle) {
        tvCenterTitle.setText(R.string.crop_pic_title);
    }

    @Override
    protected void findViewById() {
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        cropFragment = (CropAvatarFragment) getSupportFragmentManager().findFragmentById(R.id.common_list_content);
        if (cropFragment == null) {
            cropFragment = new CropAvatarFragment();
            replaceFragment(R.id.common_list_content, cropFragment);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_blogclass_complete, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_item_complete) {
            MediaInfo cropped = cropFragment == null ? null : cropFragment.cropAndSave();
            if (cropped == null) {
                ToastUtils.makeShortToast(this, R.string.crop_pic_failed);
                return true;
            }
            String eventType = getIntent().getStringExtra(CropAvatarFragment.KEY_EVENT_TYPE);
            EventBus.getDefault().post(new BlogEvent(
                    eventType == null ? EventType.TYPE_CHANGE_PIC : EventType.valueOf(eventType), cropped));
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

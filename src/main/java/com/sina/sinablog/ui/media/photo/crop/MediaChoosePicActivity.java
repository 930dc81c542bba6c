package com.sina.sinablog.ui.media.photo.crop;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.sina.sinablog.R;
import com.sina.sinablog.models.event.EventType;
import com.sina.sinablog.models.jsonui.media.MediaInfo;
import com.sina.sinablog.ui.ActivityNavigator;
import com.sina.sinablog.ui.base.BaseActivity;
import com.sina.sinablog.ui.media.MediaChooseAdapter;
import com.sina.sinablog.ui.media.MediaChooseFragment;

/**
 * Picks one picture for a cover or an avatar (ActivityNavigator.startChoosePic*): hosts the
 * MediaChooseFragment, which reads this intent's mode and theme. The picture tapped goes on to
 * the crop screen with the multiplier and event type this screen was given, and this one closes.
 */
public class MediaChoosePicActivity extends BaseActivity implements MediaChooseAdapter.OnItemSelectListener {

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
        tvCenterTitle.setText(R.string.photo_album);
    }

    @Override
    protected void findViewById() {
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        if (getSupportFragmentManager().findFragmentById(R.id.common_list_content) == null) {
            replaceFragment(R.id.common_list_content, new MediaChooseFragment());
        }
    }

    @Override
    public void onItemSelected(boolean isSelect, int position, MediaInfo info) {
        if (!isSelect || info == null) {
            return;
        }
        float multiplier = getIntent().getFloatExtra(MediaChooseFragment.KEY_MULTIPLIER, 1.0f);
        String eventType = getIntent().getStringExtra(MediaChooseFragment.KEY_EVENT_TYPE);
        ActivityNavigator.startCropPicWithType(this, info, multiplier,
                eventType == null ? null : EventType.valueOf(eventType));
        finish();
    }
}

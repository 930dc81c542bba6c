/*
 * Hosts QualityMineFragment in quality_mine_container under a centred title, with the toolbar's
 * own title blanked.
 */
package com.sina.sinablog.ui.quality;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.sina.sinablog.R;
import com.sina.sinablog.ui.base.BaseActivity;

public class QualityMineActivity extends BaseActivity {

    @Override
    protected void initToolbar(Toolbar toolbar) {
        // Cleared so that only the centred title set in initCenterTitle shows.
        toolbar.setTitle("");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_quality_mine;
    }

    @Override
    protected void findViewById() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // On recreation the FragmentManager may already have restored the fragment; adding only
        // when the container is empty avoids a second copy over it.
        if (getSupportFragmentManager().findFragmentById(R.id.quality_mine_container) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.quality_mine_container, new QualityMineFragment()).commit();
        }
    }

    @Override
    protected void initCenterTitle(TextView titleView) {
        titleView.setText("我的订阅");

    }
}

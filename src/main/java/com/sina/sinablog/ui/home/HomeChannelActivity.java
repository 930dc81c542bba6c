/*
 * Hosts a HomeChannelFragment under a toolbar with a centered channel title, and intercepts finish
 * so that an open sort popup closes first.
 */
package com.sina.sinablog.ui.home;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.sina.sinablog.R;
import com.sina.sinablog.ui.base.BaseActivity;
import com.sina.sinablog.ui.home.channel.HomeChannelFragment;

public class HomeChannelActivity extends BaseActivity {

    public static String channelIndexKey = "channel_index";
    private HomeChannelFragment channelFragment;

    /**
     * Places a fresh HomeChannelFragment into fragment_container and keeps a reference to it.
     * commitAllowingStateLoss lets the commit go through even after state has been saved.
     */
    @Override
    protected void findViewById() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, channelFragment = new HomeChannelFragment()).commitAllowingStateLoss();
    }

    @Override
    public void finish() {
        // channelFragment is assigned only in findViewById, so finish relies on that having run.
        // While the sort popup is showing, finish just hides it and the activity stays open, so a
        // second call is needed to close.
        if (channelFragment.isSortPopupShowing()) {
            channelFragment.hideSortPopup();
        } else {
            super.finish();
        }

    }

    @Override
    protected void initCenterTitle(TextView textView) {
        textView.setText(R.string.home_channels);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initToolbar(Toolbar toolbar) {
        // An empty toolbar title leaves the centered text view as the only visible title.
        toolbar.setTitle("");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home_channel;
    }
}
